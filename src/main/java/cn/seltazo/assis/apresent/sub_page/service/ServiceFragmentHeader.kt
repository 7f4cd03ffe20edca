/*
 * Inflates a header layout with one banner image and shows or hides it based on a remote image
 * load. onShowImg fades the banner out when given a null URL. Otherwise it starts loading the URL,
 * then fades the banner in on success or out on failure.
 */
package cn.seltazo.assis.apresent.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.ImgLoaderCallback
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.basic.utils.visibleAlphaAnimation

class ServiceFragmentHeader
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {


    private lateinit var mBanner : ImageView
    // Inflating before findViewById makes sure mBanner is set before any call to onShowImg.
    init{
        inflate(context,R.layout.main_service_fragment_header, this)
        mBanner = findViewById(R.id.mBanner)
    }
    // An empty string is not treated like null and is passed to netUrl.
    fun onShowImg(banner: String?){
        if(banner == null){
            mBanner.goneAlphaAnimation()
            return
        }
        Log.d(TAG, "onShowImg: banner $banner")
        mBanner.netUrl(banner,object : ImgLoaderCallback {
            override fun onSuccess() {
                mBanner.visibleAlphaAnimation()
            }
            override fun onError(e: Exception) {
                mBanner.goneAlphaAnimation()
            }
        })
    }
    companion object{
        private const val TAG = "ServiceFragmentHeader"
    }


}
