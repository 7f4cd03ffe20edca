/*
 * A background view variant that crops the image to fill the view and loads sdkBackGround instead
 * of gameBackground, reusing the parent's waiting and retry flow.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.GameConfigHolder
import cn.seltazo.assis.basic.utils.netUrl

class JinAuthBeiJinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : JinBeiJinView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "mLogInBgView"
    }

    override fun onGameBackground() {

        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mBgImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // Stays visible while the config is null; the parent's ready callback calls this again.
        mLoadingIcon.visibility = View.VISIBLE

        val sdkConfigData =
            GameConfigHolder.instance.config
                ?: //配置尚未获取，等待回调后重试
                return


        mLoadingIcon.visibility = View.GONE

        // No load callback is passed, so mIsLoadImg and mIsErrorImg stay false and each retry from
        // the parent loads the image again.
        mBgImageView?.run {
            netUrl(
                url = sdkConfigData.sdkBackGround ?: ""
            )
        }
    }
}
