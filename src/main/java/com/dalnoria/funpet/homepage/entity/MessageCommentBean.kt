/*
 * Holds a comment's text, user, read flag, type, parent and root ids, defaulting to zero, false or
 * empty.
 */
package com.dalnoria.funpet.homepage.entity

class MessageCommentBean {
    var comment_type = 0
    var parent_id = 0
    var root_id = 0
    var id = 0
    var is_readed = false
    var create_at = ""
    var comment = ""
    var comment_user = PostCreator()

    fun setIs_readed(is_readed: Boolean) {
        this.is_readed = is_readed
    }
}
