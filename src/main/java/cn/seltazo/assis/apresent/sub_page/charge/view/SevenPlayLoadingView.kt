/*
 * Footer view for pull-up loading. It inflates a layout holding one image and runs that image's
 * frame animation when the refresh layout calls startAnim. The pull, finish and reset callbacks
 * are empty, so pull progress changes nothing on screen.
 */
package cn.seltazo.assis.apresent.sub_page.charge.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import cn.seltazo.assis.R
import cn.seltazo.assis.des.refresh.IBottomView

class SevenPlayLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IBottomView {

    private val loadingView: ImageView

    init {
        inflate(context, R.layout.main_july_refresh_loading_view, this)
        loadingView = findViewById(R.id.iv_loading)
    }

    override fun getView(): View {
        return this
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        val drawable = loadingView.drawable
        // Only a frame-animation drawable can be started; any other image stays static.
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    override fun onFinish() {
    }

    override fun reset() {
    }
}
