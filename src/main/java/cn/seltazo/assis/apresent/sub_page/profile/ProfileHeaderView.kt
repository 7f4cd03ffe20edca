/*
 * Renders the profile header, a framed view that inflates its own layout and fills it from a
 * UserProfileBean passed to upData, which can be called again to refresh. Each call stores the
 * bean, loads three image URLs, rebuilds the message badge and sets the wage, nick and uid text.
 * Tapping the notify icon forwards to the mIntoSysMsg callback. Tapping the account switch clears
 * the user, finishes the hosting activity and notifies the exit listener.
 */
package cn.seltazo.assis.apresent.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.JssSpannableString
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.basic.widgets.badge_view.Badge
import cn.seltazo.assis.basic.widgets.badge_view.QBadgeView
import com.blankj.utilcode.util.ActivityUtils

/**
 * description: 我的界面 个人信息头部
 **/
class ProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the bean from the latest upData call. It is null until then, or after a null is
     * passed.
     */
    private var mProfileBean: UserProfileBean? = null
    /**
     * These lookups resolve on first access, so the layout must already be inflated; init inflates
     * before it touches any of them.
     */
    private val mUserAvatar by lazy<ImageView> { findViewById(R.id.mUserAvatar) }
    private val mInfoWage by lazy<TextView> { findViewById(R.id.mInfoWage) }
    private val mInfoUserName by lazy<TextView> { findViewById(R.id.mInfoUserName) }
    private val mInfoUserAccount by lazy<TextView> { findViewById(R.id.mInfoUserAccount) }
    private val mNotify by lazy<ImageView> { findViewById(R.id.mNotify) }
    private val mProfileBag by lazy<ImageView> { findViewById(R.id.mProfileBag) }
    private val mAccountSwitch by lazy<TextView> { findViewById(R.id.mAccountSwitch) }

    /**
     * This is the badge from an earlier upData call. It is hidden at the start of each refresh, so
     * a count that falls to zero leaves no stale number.
     */
    private var mBadge: Badge? = null



    /**
     * This callback is read at tap time, so it can be set after construction; if it is null, the
     * tap does nothing.
     */
    var mIntoSysMsg: (() -> Unit)? = null

    init {
        inflate(context, R.layout.main_july_profile_header_view, this)
        mNotify.setOnClickListener {
            mIntoSysMsg?.invoke()
        }
        mAccountSwitch.setOnClickListener {
            lastLogIn()
        }
    }
    /**
     * A null response is allowed: each image gets an empty URL, each text goes empty, money
     * becomes "0.00" and no badge is made.
     */
    fun upData(response: UserProfileBean?) {
        mProfileBean = response
       mUserAvatar.netUrl(mProfileBean?.userAvatarImages ?: "")
       mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
       mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
        mBadge?.hide(false)
        // A badge is made only for positive counts. For example, messageNum 3 puts "3" at the
        // top-start of mNotifyFrame, while 0 shows nothing.
        if ((mProfileBean?.messageNum ?: 0) > 0) {
            mBadge = QBadgeView(context).setBadgeNumber(mProfileBean?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f, 0f, true)
                .setBadgePadding(4f, true)
                .setBadgeGravity(Gravity.START or Gravity.TOP)
                .setBadgeBackgroundColor(ContextCompat.getColor(ArenTry.getContext(),R.color.cs_FF0000))
                .bindTarget(findViewById(R.id.mNotifyFrame))
        }
        // Money falls back to "0.00" both in the built text and in the part passed to first, so
        // the two strings stay the same. For example, money "12.50" and currency "USD" give the
        // label followed by "12.50USD".
        mInfoWage.text = JssSpannableString(context,
            ArenTry.getContext().getString(R.string.m_user_wage) + (mProfileBean?.money ?: "0.00") + (mProfileBean?.currency ?: "")
        ).first(mProfileBean?.money ?: "0.00").bold()
        mInfoUserName.text = mProfileBean?.nick ?: ""
        mInfoUserAccount.text = mProfileBean?.uid ?: ""
    }

    //注销登录
    private fun lastLogIn() {
        // The context must be an Activity, or this cast throws on tap. The user is cleared (without
        // its own exit call) before the activity is finished and the exit listener runs once.
        ArenTry.userEvent().userClear(context as Activity, false)
        ActivityUtils.finishActivity(context as Activity)
        ArenTry.userEvent().userLoginExit?.onLoginExit()
    }
}
