package com.dalnoria.funpet.homepage.entity

/**
 * Reply of get_audio_ad_v2: data is how many translations go between two reward ads.
 */
class AudioAdResult {
    var code = ""
    var msg = ""
    /**
     * Stays 0 unless the reply carries a count.
     */
    var data = 0
}
