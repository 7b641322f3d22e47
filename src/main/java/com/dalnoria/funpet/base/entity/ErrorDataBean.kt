/*
 * Holds a parsed error message, empty by default, serializable through BaseModel.
 */
package com.dalnoria.funpet.base.entity

/**
 * 功能：解析“data”
 */

class ErrorDataBean: BaseModel() {

    var message: String = ""
}
