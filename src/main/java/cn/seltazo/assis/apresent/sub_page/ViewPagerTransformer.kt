/*
 * Tilts each pager page about its bottom centre in proportion to its offset, at 18.75 degrees per
 * page width. Position 1 is rotated 18.75 degrees clockwise, -0.5 is rotated 9.375 degrees the
 * other way, and 0 stays upright.
 */
package cn.seltazo.assis.apresent.sub_page

import android.content.Context
import android.view.View

import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer(private val context: Context) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val pageW = page.width.toFloat()
        val pageH = page.height.toFloat()

        // rotate around the bottom centre of the page
        page.pivotX = pageW * 0.5f
        page.pivotY = pageH
        val rotation = position * -15 * -1.25f
        page.rotation = rotation
    }
}
