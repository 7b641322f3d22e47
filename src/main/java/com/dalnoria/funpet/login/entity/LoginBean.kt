/*
 * Holds a login result: a token string, a UserBean and a new-user flag that defaults to true.
 */
package com.dalnoria.funpet.login.entity

import com.dalnoria.funpet.base.entity.BaseModel
import com.dalnoria.funpet.homepage.entity.UserBean

class LoginBean: BaseModel() {
    var token=""
    var user=UserBean()
    var is_new_user=true

    fun setIs_new_user(value:Boolean){
        is_new_user=value
    }

}
