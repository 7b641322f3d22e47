package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

/**
 * Author of a post, like or comment; role 99 is an official account.
 */
class PostCreator : BaseModel() {
    /**
     * Stays 0 when the reply has no author id.
     */
    var id = 0
    var nickname = ""
    var avatar = ""
    var role = 0
}
