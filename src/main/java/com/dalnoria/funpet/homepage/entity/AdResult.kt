package com.dalnoria.funpet.homepage.entity

/**
 * Reply of the ad server's get_ad_by_version / get_start_ad: the switch of each ad slot.
 */
class AdResult {
    var code = ""
    var msg = ""
    /**
     * Maps each ad slot's name to its setting; null unless the reply sets it.
     */
    var data: Map<String, AdType>? = null
}
