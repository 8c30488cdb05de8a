/*
 * Gives RecyclerView items full spacing on the outer edges of the list and half spacing on every
 * inner side, so two neighbours together leave one full gap. The span count and orientation are
 * read from the layout manager during getItemOffsets and cached. Each item's span index and span
 * size are then looked up on every call and passed to the four edge tests in applyOffsets. Which
 * tests rely on the span index and which sum span sizes across positions swaps with orientation,
 * because rows run across in a vertical layout and down in a horizontal one.
 */
package com.renrilin.advantage.launcher.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpacingItemDecoration : RecyclerView.ItemDecoration {
    private val spacing: Int
    private val halfSpacing: Int
    /**
     * Holds the layout manager's orientation, as returned by getFirstVisiblePosition; -1 means not
     * read yet. LinearLayoutManager.VERTICAL is 1, so the edge tests compare it with DEFAULT_SPAN
     * to choose the vertical rules.
     */
    private var firstVisible = -1
    /**
     * Remains -1 for unsupported layout managers, and in that case it is queried again on every
     * call.
     */
    private var spanCount = -1

    /**
     * The dimension resource is resolved to whole pixels. halfSpacing uses integer division, so a
     * spacing of 15 px gives 7.
     */
    constructor(context: Context?, @DimenRes dimenRes: Int) : super() {
        spacing = context!!.resources.getDimensionPixelSize(dimenRes)
        halfSpacing = spacing / 2
    }

    constructor(spacing: Int) : super() {
        this.spacing = spacing
        halfSpacing = spacing / 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Both values are read once, on the first call, and reused for every later item.
        if (firstVisible == -1) {
            firstVisible = getFirstVisiblePosition(parent)
        }
        if (spanCount == -1) {
            spanCount = getSpanCount(parent)
        }
        val itemCount = parent.layoutManager!!.itemCount
        val itemPosition = parent.getChildAdapterPosition(view)
        val spanSize = getSpanSize(parent, itemPosition)
        val spanIndex = getSpanIndex(parent, itemPosition)

        // no offsets without a valid span count
        if (spanCount < DEFAULT_SPAN) {

            return
        }
        applyOffsets(outRect, parent, itemCount, itemPosition, spanSize, spanIndex)
    }

    /**
     * Grids ask their SpanSizeLookup. Staggered grids estimate the column as pos modulo spanCount,
     * and linear lists always use span 0.
     */
    protected fun getSpanIndex(parent: RecyclerView, pos: Int): Int {
        val layoutManager = parent.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.spanSizeLookup.getSpanIndex(pos, spanCount)
            }
            is StaggeredGridLayoutManager -> {
                pos % spanCount
            }
            is LinearLayoutManager -> {
                0
            }
            else -> {
                -1
            }
        }
    }

    protected fun getSpanSize(parent: RecyclerView, pos: Int): Int {
        val layoutManager = parent.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.spanSizeLookup.getSpanSize(pos)
            }
            is StaggeredGridLayoutManager -> {
                DEFAULT_SPAN
            }
            is LinearLayoutManager -> {
                DEFAULT_SPAN
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Returns the orientation for each of the three layout managers and DEFAULT_SPAN, which equals
     * VERTICAL, for any other.
     */
    protected fun getFirstVisiblePosition(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        return when (layoutManager) {
            is LinearLayoutManager -> {
                layoutManager.orientation
            }
            is GridLayoutManager -> {
                layoutManager.orientation
            }
            is StaggeredGridLayoutManager -> {
                layoutManager.orientation
            }
            else -> {
                DEFAULT_SPAN
            }
        }
    }

    /**
     * The GridLayoutManager branch must come before LinearLayoutManager, which grids extend;
     * otherwise every grid would report a single span.
     */
    protected fun getSpanCount(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.spanCount
            }
            is StaggeredGridLayoutManager -> {
                layoutManager.spanCount
            }
            is LinearLayoutManager -> {
                DEFAULT_SPAN
            }
            else -> {
                -1
            }
        }
    }

    protected fun isBottomEdge(parent: RecyclerView, itemCount: Int, pos: Int, spanSize: Int, spanIndex: Int): Boolean {
        // In a vertical layout, only the last spanCount positions can be on the bottom edge, and
        // fitsInRowRange confirms that the items from pos to the end fit in the spans left in this
        // row. With 10 items, 3 spans and size 1 each, pos 9 at index 0 sums 1 ≤ 3 and is on the
        // edge, while pos 7 at index 1 sums 3 > 2 and is not. In a horizontal layout, the bottom
        // edge is the item whose span reaches the last span.
        return if (firstVisible == DEFAULT_SPAN) {
            fitsInRowRange(pos >= itemCount - spanCount, parent, itemCount, pos, spanIndex)
        } else spanIndex + spanSize == spanCount
    }

    protected fun fitsInRow(edgeRow: Boolean, parent: RecyclerView, pos: Int): Boolean {
        // Sums the span sizes of pos and every earlier position. The result is true only if
        // edgeRow holds and that total fits in one row, which means the item lies in the first
        // row. With 3 spans of size 1, pos 2 sums to 3 and passes.
        var size = 0 // the amount of span used
        if (edgeRow) {
            for (i in pos downTo 0) {
                size += getSpanSize(parent, i)
            }
        }
        return edgeRow && size <= spanCount
    }

    /**
     * Sums the span sizes from start up to end - 1, where callers pass the item position and the
     * item count. It is true only if edgeRow holds and that total fits in the spans left from
     * spanIndex onward.
     */
    protected fun fitsInRowRange(edgeRow: Boolean, parent: RecyclerView, end: Int, start: Int, spanIndex: Int): Boolean {
        var size = 0
        if (edgeRow) {
            for (i in start until end) {
                size += getSpanSize(parent, i)
            }
        }
        return edgeRow && size <= spanCount - spanIndex
    }

    protected fun isLeftEdge(parent: RecyclerView, itemCount: Int, itemPosition: Int, spanSize: Int, spanIndex: Int): Boolean {
        // In a vertical layout, the left edge is span 0. In a horizontal layout, it is the first
        // column, so the same first-row test that isTopEdge uses for vertical layouts applies.
        return if (firstVisible == DEFAULT_SPAN) {
            spanIndex == 0
        } else itemPosition == 0 || fitsInRow(itemPosition < spanCount, parent, itemPosition)
    }

    protected fun isRightEdge(parent: RecyclerView, itemCount: Int, pos: Int, spanSize: Int, spanIndex: Int): Boolean {
        // This mirrors isBottomEdge with the axes swapped: the vertical right edge is the last
        // span, and the horizontal right edge is the final column.
        return if (firstVisible == DEFAULT_SPAN) {
            spanIndex + spanSize == spanCount
        } else fitsInRowRange(pos >= itemCount - spanCount, parent, itemCount, pos, spanIndex)
    }

    protected fun isTopEdge(parent: RecyclerView, itemCount: Int, itemPosition: Int, spanSize: Int, spanIndex: Int): Boolean {
        return if (firstVisible == DEFAULT_SPAN) {
            itemPosition == 0 || fitsInRow(itemPosition < spanCount, parent, itemPosition)
        } else spanIndex == 0
    }

    /**
     * Every side starts at half spacing, and sides on the outer edge are raised to full spacing.
     * With a spacing of 16, two adjacent items leave 8 + 8 = 16 px between them, matching the 16
     * px at the border.
     */
    protected fun applyOffsets(
        outRect: Rect,
        parent: RecyclerView,
        itemCount: Int,
        itemPosition: Int,
        spanSize: Int,
        spanIndex: Int
    ) {
        outRect.top = halfSpacing
        outRect.bottom = halfSpacing
        outRect.left = halfSpacing
        outRect.right = halfSpacing
        if (isTopEdge(parent, itemCount, itemPosition, spanSize, spanIndex)) {
            outRect.top = spacing
        }
        if (isLeftEdge(parent, itemCount, itemPosition, spanSize, spanIndex)) {
            outRect.left = spacing
        }
        if (isRightEdge(parent, itemCount, itemPosition, spanSize, spanIndex)) {
            outRect.right = spacing
        }
        if (isBottomEdge(parent, itemCount, itemPosition, spanSize, spanIndex)) {
            outRect.bottom = spacing
        }
    }

    companion object {
        /**
         * Also serves as the default span size and span count for linear lists, and, because
         * VERTICAL is 1, as the vertical orientation value in the edge tests.
         */
        private const val DEFAULT_SPAN = 1
    }
}
