package com.dalnoria.funpet.homepage.entity

/**
 * Reply of the ad server's get_banner.
 */
class BannerResult {
    var code = ""
    var msg = ""
    /**
     * Starts as an empty list, so a reply without data gives no banners.
     */
    var data: MutableList<BannerItem> = ArrayList()
}
