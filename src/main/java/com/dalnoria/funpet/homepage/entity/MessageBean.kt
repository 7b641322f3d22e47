/*
 * Pairs a read flag and creation time with a PostBean and a PostCreator, each built fresh per
 * instance.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class MessageBean : BaseModel() {
    var id = 0
    var is_readed = false
    var create_at = ""
    var post = PostBean()
    var user = PostCreator()

    fun setIs_readed(is_readed: Boolean) {
        this.is_readed = is_readed
    }
}
