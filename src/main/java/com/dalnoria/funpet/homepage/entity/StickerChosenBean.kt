/*
 * Holds size, image and thumbnail urls and a StickerBean list. Its menu_id is an Int, unlike
 * StickerBean's string.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class StickerChosenBean : BaseModel() {
    var id = 0
    var menu_id = 0
    var width = 0
    var height = 0
    var image_url = ""
    var thumbnail = ""
    var stickers: MutableList<StickerBean> = ArrayList()
}
