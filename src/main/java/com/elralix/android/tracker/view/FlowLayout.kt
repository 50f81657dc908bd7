/*
 * Places child views in rows from left to right, starting a new row when the next child would pass
 * the available width. onMeasure and onLayout walk the non-GONE children with the same wrapping
 * test on measured size plus margins, so onLayout relies on a measure pass having run first. The
 * params overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.elralix.android.tracker.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** Lays its children out left to right, wrapping to a new row when a child does not fit. */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width never wraps, so all children share one row; otherwise the limit is
        // the width inside the horizontal padding.
        val maxWidth = if (widthMode == View.MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var rowHeight = 0
        var height = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The x > 0 test lets a child wider than the limit take a row alone and overflow
            // rather than leave an empty row. With a limit of 100, children 60 and 50 wide give
            // two rows.
            if (x > 0 && x + childWidth > maxWidth) {
                height += rowHeight
                x = 0
                rowHeight = 0
            }
            x += childWidth
            width = Math.max(width, x)
            rowHeight = Math.max(rowHeight, childHeight)
        }
        // Closes the last row, which the loop leaves open.
        height += rowHeight
        setMeasuredDimension(
            View.resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            View.resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // As x starts at paddingLeft, this wraps at the same children as onMeasure whenever the
        // laid-out width equals the measured one.
        val maxWidth = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > paddingLeft && x + childWidth > maxWidth) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += childWidth
            rowHeight = Math.max(rowHeight, childHeight)
        }
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is MarginLayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams = MarginLayoutParams(p)
}
