/*
 * Holds four strings: key id, secret, expiration and security token.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class STSBean : BaseModel() {
    var accessKeyId = ""
    var accessKeySecret = ""
    var expiration = ""
    var securityToken = ""
}
