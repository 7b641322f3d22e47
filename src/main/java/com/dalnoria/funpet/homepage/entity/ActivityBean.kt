/*
 * Holds a url and an image string, each defaulting to empty.
 */
package com.dalnoria.funpet.homepage.entity

class ActivityBean {
    var url = ""
    var image = ""
}
