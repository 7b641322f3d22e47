/*
 * Carries a status, a url, an ActivityBean and an ad flag.
 */
package com.dalnoria.funpet.homepage.entity

class UpgradeBean {
    var status: Int = 0
    var url = ""
    var activity = ActivityBean()
    var ad_open: Boolean = false
}
