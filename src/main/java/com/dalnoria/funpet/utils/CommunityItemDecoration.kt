package com.dalnoria.funpet.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing of the two-column post grid: space at the outer edges and on top, half of it between
 * the columns.
 */
class CommunityItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams
        // An even spanIndex is the left column. Items outside a staggered grid all get
        // right-column offsets.
        val left = params is StaggeredGridLayoutManager.LayoutParams && params.spanIndex % 2 == 0
        // With space 20, the left column gets 20/10 and the right column 10/20, so 20 lies between
        // the two columns.
        outRect.left = if (left) space else space / 2
        outRect.right = if (left) space / 2 else space
        outRect.top = space
    }
}
