/*
 * Shows a fragment page inside a start-side drawer that slides open on resume and ends the
 * activity once it closes. onCreate builds the drawer, loads the fragment with a page index taken
 * from the launch intent, and registers a local broadcast receiver; onDestroy unregisters it and
 * detaches the drawer listener. Closing happens through the close icon or a quick double tap on
 * the background areas, and onDrawerClosed then calls finish. A token-expiry broadcast carrying a
 * true result sends the user to the auth screen and finishes this screen.
 */
package cn.seltazo.assis.apresent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.receiver.PresentPackListenerReceiver
import cn.seltazo.assis.apresent.receiver.PresentPackReceiver
import cn.seltazo.assis.apresent.receiver.PresentPackReceiver.Companion.GIFT_BAG_V2_RESULT
import cn.seltazo.assis.apresent.receiver.PresentPackReceiver.Companion.USER_INFO_OUT_TOKEN
import cn.seltazo.assis.apresent.sub_page.PresentPackFrameFragmentJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.des.panel.utils.hideSoftInput
import com.blankj.utilcode.util.KeyboardUtils

/** 礼物包独立Activity */
class PresentPackActivityJin : JinBaseActivityJin(), DrawerLayout.DrawerListener, View.OnClickListener,
    PresentPackListenerReceiver {
    /**
     * Time of the previous tap on the background areas, used for the 1000 ms double-tap check in
     * onClick.
     */
    private var lastClickTime: Long = 0
    private var mRootContainer : DrawerLayout? = null
    /**
     * Compared by id in onDrawerClosed; only closing this view's drawer finishes the activity.
     */
    private var mMenusFrame: View? = null
    /**
     * Kept so the same receiver can be unregistered; null while none is registered.
     */
    private var mPresentPackReceiver : PresentPackReceiver? = null
    companion object {
        @JvmStatic
        fun entry(mContext: Context) {
            mContext.startActivity(Intent(mContext, PresentPackActivityJin::class.java))
        }
        @JvmStatic
        fun entryUserCenter(mContext: Context) = entryPage(mContext,4)
        @JvmStatic
        fun entryService(mContext: Context) = entryPage(mContext,2)
        /**
         * Stores the index under "mPageIndex", which onCreate reads; entry and entryForResult set
         * no index, so those launches fall back to 1.
         */
        private fun entryPage(mContext: Context,mPageIndex : Int) {
            val intent = Intent(mContext, PresentPackActivityJin::class.java).apply {
                putExtra("mPageIndex",mPageIndex)
            }
            mContext.startActivity(intent)
        }

        //跳转（带数据返回）
        @JvmStatic
        fun entryForResult(activity: Activity, requestCode:Int) {
            activity.startActivityForResult(Intent(activity,PresentPackActivityJin::class.java),requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById<View>(R.id.mMenusFrame)

        // Defaults to 1 when the extra is absent.
        val mPageIndex = intent.getIntExtra("mPageIndex",1)
        loadRootFragment(R.id.mRootGiftContainer, PresentPackFrameFragmentJin.newInstance(mPageIndex))

        // The user cannot swipe the drawer open or shut; onResume and onClick drive it in code
        // instead.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Transparent shadows and scrim keep the content behind the drawer from being dimmed.
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.START)
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.END)
        mRootContainer?.setElevation(0f)
        // Needed for onDrawerClosed, which is what ends the activity.
        mRootContainer?.addDrawerListener(this)

        arrayOf(R.id.mCloseBackIcon,R.id.mainLayout,R.id.emptyLayout).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

        onRegisterBroadcast()
    }

    private fun onRegisterBroadcast() {
        // Drops an earlier registration first so two receivers never forward the same broadcast.
        if(mPresentPackReceiver != null){
            onUnRegisterBroadcast()
        }
        val mReceiver = PresentPackReceiver().apply {
            setListenerReceiver(this@PresentPackActivityJin)
        }
        mPresentPackReceiver = mReceiver
        // Uses the manager from ArenTry.getContext(); onUnRegisterBroadcast gets it the same way
        // so the unregister call matches.
        val localBroadcastManager = LocalBroadcastManager.getInstance(ArenTry.getContext())
        localBroadcastManager.registerReceiver(mReceiver,PresentPackReceiver.getIntentFilter())
    }

    private fun onUnRegisterBroadcast() {
        // Returns early when nothing is registered, so repeated calls do nothing.
        val mReceiver = mPresentPackReceiver ?:return
        //反注册事件
        mReceiver.setListenerReceiver(null)
        val localBroadcastManager = LocalBroadcastManager.getInstance(ArenTry.getContext())
        localBroadcastManager.unregisterReceiver(mReceiver)
        mPresentPackReceiver = null
    }


    /**
     * Only the token-expiry action is handled; a false or missing GIFT_BAG_V2_RESULT leaves the
     * screen open.
     */
    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        val action = intent?.action?:return
        when(action){
            USER_INFO_OUT_TOKEN ->{
                val result = intent.getBooleanExtra(GIFT_BAG_V2_RESULT,false)
                if(result){
                    AuthActivityJin.outTokenEntry(this)
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, animating the drawer open only when it is closed, so the first
        // display slides in.
        if(mRootContainer != null && mRootContainer?.isDrawerOpen(GravityCompat.START) == false){
            mRootContainer?.openDrawer(GravityCompat.START,true)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    override fun onDrawerOpened(drawerView: View) {}
    /**
     * Any close path (icon, double tap) ends up here and finishes the activity.
     */
    override fun onDrawerClosed(drawerView: View) {
        if (mMenusFrame?.id == drawerView.id) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销事件
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.emptyLayout,R.id.mainLayout ->{
                val mCurrentTime = System.currentTimeMillis()
                // Only a second tap within 1000 ms acts, e.g. taps at 5000 and 5600 differ by 600.
                // It hides the keyboard if it is showing, otherwise it closes the drawer; abs also
                // covers the clock moving backwards.
                if (Math.abs(mCurrentTime - lastClickTime) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        hideSoftInput(this)
                    } else {
                        mRootContainer?.closeDrawer(GravityCompat.START, true)
                    }
                }
                // Updated on every tap, so a third quick tap is measured against the second.
                lastClickTime = mCurrentTime
            }
            R.id.mCloseBackIcon ->{
                mRootContainer?.closeDrawer(GravityCompat.START, true)
            }
        }
    }

}
