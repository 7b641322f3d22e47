package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

/**
 * The logged-in user; token is copied in from the login reply. role 99 is an official account.
 */
class UserBean : BaseModel() {
    /**
     * All fields stay 0 or empty until the login reply fills them.
     */
    var id = 0
    var nickname = ""
    var avatar = ""
    var token = ""
    var role = 0
}
