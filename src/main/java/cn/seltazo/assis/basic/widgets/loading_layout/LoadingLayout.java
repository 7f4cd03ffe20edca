/*
 * Switches a frame between its content children and three state views (loading, error, empty). The
 * state views are built on first use and kept as extra children. Each showX call stores the state
 * in mState and runs refresh(). refresh() puts the matching state view on top, and either hides
 * every visible content child, listing it in mHiddenContent, or makes visible again exactly the
 * listed ones. setLoading and setEmpty swap in inflated layouts, and the texts are kept in fields,
 * so they reach views built later as well as views already built.
 */
package cn.seltazo.assis.basic.widgets.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import cn.seltazo.assis.R;
import cn.seltazo.assis.basic.widgets.LoadingIcon;
import cn.seltazo.assis.basic.widgets.statelayout.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame that shows either its own children (the content) or one of three state views on top of
 * them: loading, error (tap to retry) or empty. While a state view shows, the content children
 * are hidden; showContent() brings back the ones it hid. The state views are built in code;
 * setLoading/setEmpty replace the loading or empty view with a layout.
 */
public class LoadingLayout extends FrameLayout {

    private static final int TEXT_COLOR = 0xFFAAAAAA;

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private TextView mErrorTextView;
    private TextView mEmptyTextView;

    private String mErrorText;
    private String mEmptyText;
    private OnClickListener mRetryListener;

    /**
     * None, the start value, is treated like Content by refresh(), so the content shows until a
     * state is chosen.
     */
    private State mState = State.None;
    /**
     * Holds only content children that refresh() itself set to GONE, so a child the caller hid on
     * its own stays hidden after showContent().
     */
    private final List<View> mHiddenContent = new ArrayList<>();

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default texts are read here, so a state view built before any setter is called still has
        // words.
        mErrorText = context.getString(R.string.g_base_str_not_network);
        mEmptyText = context.getString(R.string.g_base_no_msg);
    }

    public State getState() {
        return mState;
    }

    public void showLoading() {
        show(State.Loading);
    }

    public void showContent() {
        show(State.Content);
    }

    public void showError() {
        show(State.Error);
    }

    public void showEmpty() {
        show(State.Empty);
    }

    public String getErrorText() {
        return mErrorText;
    }

    public void setErrorText(String text) {
        mErrorText = text;
        if (mErrorTextView != null) mErrorTextView.setText(text);
    }

    public String getMErrorText() {
        return getErrorText();
    }

    public void setMErrorText(String text) {
        setErrorText(text);
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        if (mEmptyTextView != null) mEmptyTextView.setText(text);
    }

    public void setMEmptyText(String text) {
        setEmptyText(text);
    }

    /**
     * Runs when the error view is tapped.
     */
    public void setRetryListener(OnClickListener listener) {
        // Read only when the tap happens, so a listener set after the error view exists still
        // runs; null makes the tap do nothing.
        mRetryListener = listener;
    }

    public void setMRetryListener(OnClickListener listener) {
        setRetryListener(listener);
    }

    /**
     * Uses the given layout as the loading view.
     */
    public void setLoading(@LayoutRes int layoutId) {
        // The old view leaves the frame before the new one is added, so only one loading view is
        // ever a child; refresh() shows the new one at once if the state is already Loading.
        removeStateView(mLoadingView);
        mLoadingView = inflateStateView(layoutId);
        refresh();
    }

    /**
     * Uses the given layout as the empty view; the empty text goes to its first TextView, if any.
     */
    public void setEmpty(@LayoutRes int layoutId) {
        removeStateView(mEmptyView);
        mEmptyView = inflateStateView(layoutId);
        // findTextView searches depth-first in child order and returns the first match; a Button
        // also counts, since it extends TextView.
        mEmptyTextView = findTextView(mEmptyView);
        if (mEmptyTextView != null && mEmptyText != null) mEmptyTextView.setText(mEmptyText);
        refresh();
    }

    private void show(State state) {
        mState = state;
        switch (state) {
            case Loading:
                // State views are made on first use only, so a layout that never shows a state
                // adds no extra children.
                if (mLoadingView == null) mLoadingView = createLoadingView();
                break;
            case Error:
                if (mErrorView == null) mErrorView = createErrorView();
                break;
            case Empty:
                // An empty view set through setEmpty is kept; the built-in text view is made only
                // when none exists.
                if (mEmptyView == null) {
                    mEmptyView = createTextStateView(false);
                }
                break;
            default:
                break;
        }
        refresh();
    }

    private void refresh() {
        setStateVisible(mLoadingView, mState == State.Loading);
        setStateVisible(mErrorView, mState == State.Error);
        setStateVisible(mEmptyView, mState == State.Empty);
        boolean contentShown = mState == State.Content || mState == State.None;
        if (contentShown) {
            for (View child : mHiddenContent) {
                child.setVisibility(VISIBLE);
            }
            mHiddenContent.clear();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Skipping children that are not VISIBLE keeps mHiddenContent free of duplicates
                // when a state is shown twice in a row, and leaves children the caller hid or made
                // INVISIBLE untouched. A content child added while a state view shows stays
                // visible until the next show or refresh.
                if (isStateView(child) || child.getVisibility() != VISIBLE) continue;
                child.setVisibility(GONE);
                mHiddenContent.add(child);
            }
        }
    }

    private boolean isStateView(View view) {
        return view != null && (view == mLoadingView || view == mErrorView || view == mEmptyView);
    }

    private static void setStateVisible(View view, boolean visible) {
        if (view == null) return;
        view.setVisibility(visible ? VISIBLE : GONE);
        // bringToFront moves the view to the end of the child list, so it draws above the other
        // children and gets touches before them.
        if (visible) view.bringToFront();
    }

    private void removeStateView(View view) {
        if (view != null) removeView(view);
    }

    private View inflateStateView(@LayoutRes int layoutId) {
        // Inflating against this frame with attachToRoot false gives the view layout params from
        // its layout's root attributes; it starts GONE until refresh() decides.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private View createLoadingView() {
        FrameLayout frame = new FrameLayout(getContext());
        LoadingIcon icon = new LoadingIcon(getContext());
        int size = dp(36);
        frame.addView(icon, new LayoutParams(size, size, Gravity.CENTER));
        // A clickable full-size frame consumes the touches it gets, so taps do not reach views
        // beneath it while loading shows.
        frame.setClickable(true);
        addStateView(frame);
        return frame;
    }

    private View createErrorView() {
        return createTextStateView(true);
    }

    private View createTextStateView(boolean error) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        if (error) {
            ImageView retry = new ImageView(getContext());
            retry.setImageResource(android.R.drawable.ic_menu_rotate);
            retry.setAlpha(0.6f);
            box.addView(retry, new LinearLayout.LayoutParams(dp(32), dp(32)));
        }
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(TEXT_COLOR);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(8);
        box.addView(text, textParams);
        if (error) {
            mErrorTextView = text;
            text.setText(mErrorText);
            // The whole box, not only the icon, takes the tap.
            box.setOnClickListener(v -> {
                if (mRetryListener != null) mRetryListener.onClick(v);
            });
        } else {
            mEmptyTextView = text;
            text.setText(mEmptyText);
            // Clickable with no action, so taps on the empty view are swallowed as well.
            box.setClickable(true);
        }
        addStateView(box);
        return box;
    }

    private void addStateView(View view) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private int dp(float value) {
        // The cast truncates: at density 2.625, dp(36) is 94.5 and becomes 94 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
