/*
 * Holds an id, a menu_id string and an image url.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class StickerBean : BaseModel() {
    var id = 0
    var menu_id = ""
    var image_url = ""
}
