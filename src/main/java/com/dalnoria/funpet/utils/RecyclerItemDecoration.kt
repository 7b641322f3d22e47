/*
 * Splits each gap between items across both neighbours, so all columns keep equal width.
 */
package com.dalnoria.funpet.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid spacing: space between columns and between rows, none at the outer edges.
 */
class RecyclerItemDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // For example, with space 30 and spanCount 3, left and right are 0/20, 10/10 and 20/0, so
        // each gap sums to 30.
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        outRect.top = if (position >= spanCount) space else 0
    }
}
