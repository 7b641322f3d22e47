package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class BannerBean() : BaseModel() {
    var id: String = "0"
    var banner_url = ""
    var banner_image_url: String = ""
    /**
     * Read from banner_url each time, so a url assigned after the object is built counts.
     */
    val isLocal: Boolean get() = banner_url.startsWith(
        "res://"
    )
    var title: String = ""

    /**
     * Sets only the image; the other fields keep their defaults.
     */
    constructor(url: String) : this() {
        banner_image_url = url
    }
}
