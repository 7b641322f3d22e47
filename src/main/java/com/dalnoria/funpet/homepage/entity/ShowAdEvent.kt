/*
 * Carries one mutable isTranslate flag, given when the instance is built.
 */
package com.dalnoria.funpet.homepage.entity

class ShowAdEvent(
    var isTranslate: Boolean
)
