/*
 * Holds a post's counts, display flags, cover, creator, text, images and comments. isCreator
 * compares the creator's id with the id of the current App user.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.App
import com.dalnoria.funpet.base.entity.BaseModel
import com.dalnoria.funpet.post.entity.CommentBean
import com.dalnoria.funpet.sql.ImageBean

class PostBean : BaseModel() {
    var id = 0
    var like_count = 0
    var comment_count = 0
    var is_liked = false
    var isExtended = false
    var showShareDialog = false
    var cover = CoverBean()
    var creator = PostCreator()
    var content = ""
    var create_at = ""
    var images: MutableList<ImageBean> = ArrayList()
    var view_tag = ""
    var comments: MutableList<CommentBean> = ArrayList()
    /**
     * Returns false when no user is set (id treated as 0) or ids differ. For example, user 7 and
     * creator 7 give true.
     */
    fun isCreator(): Boolean {
        val id = if (App.instance.userBean!=null) App.instance.userBean!!.id else 0
        if (id != 0 && id == creator.id) {
            return true
        }
        return false
    }

    fun setIs_liked(is_liked: Boolean) {
        this.is_liked = is_liked
    }
}
