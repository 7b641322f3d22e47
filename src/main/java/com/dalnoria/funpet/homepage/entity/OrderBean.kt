package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

/**
 * A sticker-pack order; amount is in fen.
 */
class OrderBean : BaseModel() {
    var id = ""
    /**
     * In fen, so 1999 means 19.99 yuan.
     */
    var amount: Long = 0
}
