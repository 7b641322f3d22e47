package com.dalnoria.funpet.utils

/**
 * Told when a list has been scrolled to its end, to load the next page.
 */
interface OnBottomListener {
    fun onScrollToBottom()
}
