/*
 * Data holder for one comment, its creator, the creator it replies to, and its nested replies.
 */
package com.dalnoria.funpet.post.entity

class CommentBean {
    var id: Int = 0
    var creator_id: Int = 0
    var parent_id: Int = 0
    var comment_count: Int = 0
    var comment: String = ""
    var create_at: String = ""
    var creator: CommentCreatorBean = CommentCreatorBean()
    var parent_creator: CommentCreatorBean = CommentCreatorBean()
    var comment_detail_list: MutableList<CommentBean> = ArrayList()

    /**
     * Returns true only for a reply aimed at another reply: root_id 7 with parent_id 9 gives true,
     * while parent_id 7 or 0 gives false.
     */
    fun isAtComment(root_id: Int): Boolean {
        if (parent_id != 0 && parent_id != root_id) return true
        return false
    }
}
