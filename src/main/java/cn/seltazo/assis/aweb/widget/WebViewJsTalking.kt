/*
 * Object exposed to page scripts, which can call only its @JavascriptInterface methods, such as
 * notify_2.
 */
package cn.seltazo.assis.aweb.widget

import android.app.Activity
import android.webkit.JavascriptInterface

open class WebViewJsTalking(activity: Activity) {

    private val mActivity: Activity = activity

    @JavascriptInterface
    fun notify_2(): String {
        return ""
    }
}
