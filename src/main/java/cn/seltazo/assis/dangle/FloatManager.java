/*
 * Shows and hides a floating icon over the top game activity, using a singleton whose state is
 * touched from the main looper's handler. onCreate checks config, the top activity and login
 * through cannotShowFloat. If those pass, it builds a 50dp centred KKIconFloatView and hands it to
 * FloatViewHelper. When blocked it calls onDestroy, which removes the icon and reschedules a poll
 * that retries every 555 ms until the icon is shown. Once shown, hintUserInfo toasts the user's
 * tips once per mHintUserInfo flag and may add a notice float that clears itself when closed.
 */
package cn.seltazo.assis.dangle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.seltazo.assis.apresent.PresentPackActivityJin;
import cn.seltazo.assis.arentry.ArenTry;
import cn.seltazo.assis.basic.JinBaseActivityJin;
import cn.seltazo.assis.basic.data_clzz.AuthInfo;
import cn.seltazo.assis.basic.data_clzz.AuthUser;
import cn.seltazo.assis.basic.utils.ToastView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import cn.seltazo.assis.floats.FloatViewHelper;
import cn.seltazo.assis.floats.KKIconFloatView;
import cn.seltazo.assis.floats.KKNoticeFloating;
import cn.seltazo.assis.workground.WorkGroundKt;

import kotlin.Unit;

/**
 * 浮窗单例类
 */
public class FloatManager {

    /**
     * The icon built by the latest onCreate; set to null by onDestroy.
     */
    private KKIconFloatView mIconFloatView;

    /**
     * 通知内容
     */
    private String mNotice = "";

    /**
     * A null notice is ignored so the previous text is kept; an empty string clears it and keeps
     * the notice float from showing.
     */
    public void setNotice(String notice) {
        if (notice == null) {
            return;
        }
        this.mNotice = notice;
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * which makes creation thread-safe without locks.
     */
    private static final class ManagerHolder {
        private static final FloatManager HOLDER = new FloatManager();
    }

    private FloatManager() {
    }

    public static FloatManager getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * 是否显示浮标
     */
    private boolean isShowFloating = false;

    /**
     * 运行时机
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Poll loop: each run tries onCreate and reposts itself after 555 ms while isShowFloating is
     * still false.
     */
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            onCreate();

            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555L);
            } else {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };

    /**
     * 显示浮标
     */
    public void onCreate() {
        if (cannotShowFloat()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        if (isShowFloating) return;
        // Closes any icon from an earlier attempt before mIconFloatView is overwritten.
        close();

        AuthUser authUser = AuthInfo.getLogInUser();
        Activity activity = ActivityUtils.getTopActivity();

        mIconFloatView = new KKIconFloatView(activity);
        mIconFloatView.setIcon(authUser.getVipIndex(), authUser.getMYz(), false, true);
        onRead();

        // A tap hides the unread mark. A logged-out user has the icon removed. Otherwise the icon
        // is refreshed and the gift pack screen opens, with DebouncingUtils dropping rapid repeat
        // taps.
        mIconFloatView.setClickFloat(() -> {
            mIconFloatView.readIcon().setVisibility(View.GONE);
            if (ArenTry.userEvent().isLogOut()) {
                onDestroy(null);
                return;
            }
            mIconFloatView.setIcon(authUser.getVipIndex(), authUser.getMYz(), false, true);
            if (DebouncingUtils.isValid(mIconFloatView)) {
                PresentPackActivityJin.entry(ActivityUtils.getTopActivity());
            }
        });

        int iconSize = SizeUtils.dp2px(50f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        mIconFloatView.setLayoutParams(layoutParams);
        // Gravity is set on the same params object already attached to the view, so it still
        // applies when FloatViewHelper adds it.
        layoutParams.gravity = Gravity.CENTER;

        // isShowFloating turns true only when FloatViewHelper reports the view was added; on
        // false, a call made from the poll loop is posted again.
        isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, layoutParams);
        if (isShowFloating) {
            mHandler.removeCallbacks(mFloatingRun);
            // Shown over a game screen: the sign-in's hint and notice, the user centre's unread
            // tabs (/menuRed) and the update prompt.
            hintUserInfo();
            WorkGroundKt.msgReadCount();
            ArenTry.updateEvent().showDialog();
        }
    }

    /**
     * 关闭浮标
     */
    public void onDestroy(Activity activity) {
        // Both paths end by rescheduling, so the float comes back when cannotShowFloat turns false.
        if (isShowFloating || mIconFloatView != null) {
            close();
            mIconFloatView = null;
            isShowFloating = false;

            // Removing before posting keeps one pending run instead of stacking several.
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555L);
            return;
        }

        mHandler.removeCallbacks(mFloatingRun);
        mHandler.postDelayed(mFloatingRun, 555L);

    }

    /**
     * 关闭
     */
    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }

    /**
     * 未登录时去登录，否则打开用户中心
     *
     * @param activity 上下文
     */
    public void floatClick(Activity activity, String dangerousCode) {
        if (AuthInfo.isLoginOut()) {
            ArenTry.userEvent().onLogin(activity, null);
            return;
        }

        ArenTry.userEvent().enterUserCenter(activity);

    }

    /**
     * 更新浮标图标
     */
    public void setFloat(int vipIndex, int mYz) {
        // While no icon exists the update is dropped; the next onCreate reads the values from the
        // logged-in AuthUser instead.
        if (mIconFloatView != null) {
            mIconFloatView.setIcon(vipIndex, mYz, false, true);
        }
    }

    /**
     * 当前是否不能显示浮标
     */
    private boolean cannotShowFloat() {
        // The icon is blocked until config is ready and the game config exists. The top activity
        // must be present and not an SDK screen, and a user must be logged in.
        if (!ArenTry.getConfigurator().isReady()) {
            return true;
        }
        if (ArenTry.getConfigurator().getGameConfig() == null) {
            return true;
        }

        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof JinBaseActivityJin) {
            return true;
        }
        if (isShowFloating) {
            return true;
        }
        return ArenTry.userEvent().isLogOut();
    }

    /**
     * 当前是否不能显示用户信息提示
     */
    private boolean cannotHintUserInfo() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof JinBaseActivityJin) {
            return true;
        }
        // The hint shows only while mHintUserInfo is true, and hintUserInfo clears the flag after
        // toasting.
        if (!mHintUserInfo) {
            return true;
        }
        return ArenTry.userEvent().isLogOut();
    }

    private void onRead() {
    }

    /**
     * true 每次登录后显示一次提示， 显示后置为false
     */
    public boolean mHintUserInfo = false;

    /**
     * The notice float on screen, or null; the close callback and a failed add both reset it, so
     * at most one exists at a time.
     */
    private KKNoticeFloating mNoticeFloating = null;

    /**
     * 弹出用户信息提示与通知
     */
    public void hintUserInfo() {
        if (cannotHintUserInfo()) return;
        final Activity activity = ActivityUtils.getTopActivity();
        AuthUser authUser = ArenTry.userEvent().loginUserInfo();
        boolean isLogOut = ArenTry.userEvent().isLogOut();
        if (isLogOut || authUser == null) {
            return;
        }

        String tips = authUser.getTips();
        int vipIndex = authUser.getVipIndex();
        int mYz = authUser.getMYz();
        if (vipIndex != 0 || mYz != 0) {
            ToastView.toastUserInfo(activity, tips);
        } else {
            ToastView.toastUserInfo(activity, tips);
        }

        // Cleared right after the toast so later calls, such as the next successful onCreate, skip
        // the hint until the flag is set to true again.
        mHintUserInfo = false;
        // The notice comes from the same AuthUser; if that user has none, setNotice keeps the
        // earlier text.
        setNotice(authUser.getNotice());

        //  显示通知
        if (mNoticeFloating != null || "".equals(mNotice) || mNotice == null) {
            return;
        }

        mNoticeFloating = new KKNoticeFloating(activity);
        mNoticeFloating.setContent(mNotice);
        // Closing removes the float and empties mNotice, so a later call shows a notice only if
        // setNotice supplies new text; Unit.INSTANCE is returned because the callback is a Kotlin
        // function.
        mNoticeFloating.onCloseView(() -> {
            FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            return Unit.INSTANCE;
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // If adding fails the reference is dropped while mNotice is kept, so a later call with
        // mHintUserInfo true again can retry.
        if (!FloatViewHelper.getInstance().createFloatView(mNoticeFloating, layoutParams)) {
            mNoticeFloating = null;
        }
    }

}
