package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

/**
 * Cover image of a post with its pixel size (0 when unknown).
 */
class CoverBean : BaseModel() {
    var image_url = ""
    /**
     * Check for 0 before dividing by width or height.
     */
    var width = 0
    var height = 0
}
