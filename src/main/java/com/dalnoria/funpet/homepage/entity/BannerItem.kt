package com.dalnoria.funpet.homepage.entity

/**
 * One banner of the ad server: its image and the page it opens.
 */
class BannerItem {
    /**
     * Every field starts as 0 or empty until the reply fills it.
     */
    var id = 0
    var imageUrl = ""
    var url = ""
    var title = ""
}
