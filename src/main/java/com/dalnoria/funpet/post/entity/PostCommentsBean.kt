/*
 * Holds one page of a post's comments along with the total count.
 */
package com.dalnoria.funpet.post.entity

class PostCommentsBean {
    var total: Int = 0
    var list: MutableList<CommentBean> = ArrayList()
}
