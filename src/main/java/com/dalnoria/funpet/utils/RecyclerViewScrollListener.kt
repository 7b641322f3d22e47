package com.dalnoria.funpet.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls the bottom listener when a downward scroll reaches the end of the list.
 */
class RecyclerViewScrollListener : RecyclerView.OnScrollListener() {

    private var bottomListener: OnBottomListener? = null

    fun setBottomListener(listener: OnBottomListener) {
        bottomListener = listener
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            bottomListener?.onScrollToBottom()
        }
    }
}
