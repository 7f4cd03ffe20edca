/*
 * A frame layout that loads a background image from the game config once that config exists. Both
 * finishing inflation and attaching try the load. If the config is still null, the view joins a
 * shared waiting set and a callback under TAG, and a true result retries every waiting view.
 * Detaching removes the view from the set and drops the callback once the set is empty. The load
 * flags stop further attempts after one success or one failure.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.GameConfigHolder
import cn.seltazo.assis.basic.utils.ImgLoaderCallback
import cn.seltazo.assis.basic.utils.inflate
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.basic.utils.callback.CallbackManager

open class JinBeiJinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    protected val mLoadingIcon: LoadingIcon

    companion object {
        const val TAG = "BgView"

        /** The attached views waiting for the config; the one TAG callback retries them all. */
        private val waiting = LinkedHashSet<JinBeiJinView>()
    }

    /**
     * Set by the image loader callback; either flag makes gameBackgroundImage return early from
     * then on.
     */
    protected var mIsErrorImg = false
    protected var mIsLoadImg = false

    init {

        // mLoadingIcon is non-null, so this layout must contain the mLoadingIcon id.
        inflate(R.layout.g_base_july_bg_layout, true)

        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // No config lookup or network load runs in the layout editor preview.
        if (!isInEditMode)
            gameBackgroundImage()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {

            addCall()
            gameBackgroundImage()

        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()

    }


    private fun addCall() {
        //判断是否已有配置
        val sdkConfigData =
            GameConfigHolder.instance.config
        // Registered under the shared TAG key, which removeCall drops once no view waits.
        if (sdkConfigData == null) {
            // A set, so a view that attaches again before it detaches is listed only once.
            waiting.add(this)
            //等待配置就绪的回调
            CallbackManager.getInstance().addCallback(
                TAG
            ) { result ->
                val ready = result as? Boolean ?: return@addCallback
                if (ready) {
                    // Iterates over a copy, so the set may change during the loop without breaking
                    // the iteration.
                    waiting.toList().forEach { it.gameBackgroundImage() }
                }
            }
        }
    }

    private fun removeCall() {
        waiting.remove(this)
        if (waiting.isEmpty()) CallbackManager.getInstance().removeCallback(TAG)
    }

    private fun gameBackgroundImage() {
        if (mIsLoadImg) {
            //已经加载成功了则不再继续
            return
        }

        if (mIsErrorImg) {
            //已经加载失败了则不再继续
            return
        }

        onGameBackground()
    }

    protected open fun onGameBackground() {

        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)

        // Shown before the config check, so it stays visible while the view waits for the config.
        mLoadingIcon.visibility = View.VISIBLE

        val sdkConfigData =
            GameConfigHolder.instance.config
                ?: //配置尚未获取，等待回调后重试
                return


        mLoadingIcon.visibility = View.GONE

        mBgImageView?.run {
            // A null URL is passed as an empty string.
            netUrl(
                url = sdkConfigData.gameBackground ?: "",
                callback = object : ImgLoaderCallback {
                    override fun onSuccess() {
                        mIsLoadImg = true
                    }

                    override fun onError(e: Exception) {
                        mIsErrorImg = true
                    }

                }
            )
        }
    }


}
