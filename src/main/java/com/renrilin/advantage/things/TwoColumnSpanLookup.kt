/*
 * Makes every grid item span two columns, whatever its position.
 */
package com.renrilin.advantage.things

import androidx.recyclerview.widget.GridLayoutManager

class TwoColumnSpanLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = 2
}
