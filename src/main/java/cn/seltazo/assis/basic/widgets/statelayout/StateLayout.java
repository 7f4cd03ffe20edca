/*
 * Switches a frame between its content children and a loading, error or empty view that is built
 * in code on first use and kept as an extra child. show() records the state and makes the matching
 * state view visible and on top. It either hides the visible content children while listing them
 * in mHiddenContent, or restores exactly the listed ones. Each state view gets the backdrop chosen
 * by mNoBackground, both when it is created and whenever setNoBackground changes it.
 */
package cn.seltazo.assis.basic.widgets.statelayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seltazo.assis.R;
import cn.seltazo.assis.basic.widgets.LoadingIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame that shows its own children (the content) or, on top of them, a loading, error (tap to
 * retry) or empty view, following {@link State}. While a state view shows, the content children
 * are hidden; showContent() brings back the ones it hid. State views have a dimmed backdrop
 * unless setNoBackground(true) makes them transparent.
 */
public class StateLayout extends FrameLayout {

    private static final int TEXT_COLOR = 0xFFAAAAAA;
    private static final int BACKDROP_COLOR = 0x99000000;

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private TextView mErrorTextView;
    private TextView mEmptyTextView;

    private String mErrorText;
    private String mEmptyText;
    private Runnable mRetryAction;
    /**
     * Read by applyBackdrop both for views that exist when it changes and for views built later in
     * addStateView.
     */
    private boolean mNoBackground = false;

    private State mState = State.None;
    /**
     * Holds only children that show() itself hid, so showContent() leaves alone children the
     * caller had hidden.
     */
    private final List<View> mHiddenContent = new ArrayList<>();

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mErrorText = context.getString(R.string.g_base_str_not_network);
        // The empty text is set only here; the empty view copies it once, when first built.
        mEmptyText = context.getString(R.string.g_base_state_layout_no_data);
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

    public void setErrorText(String text) {
        mErrorText = text;
        if (mErrorTextView != null) mErrorTextView.setText(text);
    }

    public void setErrorTextEx(String text) {
        setErrorText(text);
    }

    /**
     * Runs when the error view is tapped.
     */
    public void setMRetryAction(Runnable action) {
        // Looked up at tap time, so it may be set before or after the error view exists; null
        // makes the tap do nothing.
        mRetryAction = action;
    }

    public boolean isNoBackground() {
        return mNoBackground;
    }

    /**
     * True makes the state views transparent, so what lies behind this layout stays visible.
     */
    public void setNoBackground(boolean noBackground) {
        mNoBackground = noBackground;
        // Views not built yet are null and skipped; they pick up the setting in addStateView.
        applyBackdrop(mLoadingView);
        applyBackdrop(mErrorView);
        applyBackdrop(mEmptyView);
    }

    private void show(State state) {
        mState = state;
        switch (state) {
            case Loading:
                if (mLoadingView == null) mLoadingView = createLoadingView();
                break;
            case Error:
                if (mErrorView == null) mErrorView = createTextStateView(true);
                break;
            case Empty:
                if (mEmptyView == null) mEmptyView = createTextStateView(false);
                break;
            default:
                break;
        }
        setStateVisible(mLoadingView, state == State.Loading);
        setStateVisible(mErrorView, state == State.Error);
        setStateVisible(mEmptyView, state == State.Empty);
        // None, the start value, restores content just as Content does.
        if (state == State.Content || state == State.None) {
            for (View child : mHiddenContent) {
                child.setVisibility(VISIBLE);
            }
            mHiddenContent.clear();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Skipping state views and children not VISIBLE means a second non-content show()
                // adds no duplicates to mHiddenContent and does not capture children the caller
                // hid.
                if (child == mLoadingView || child == mErrorView || child == mEmptyView
                        || child.getVisibility() != VISIBLE) continue;
                child.setVisibility(GONE);
                mHiddenContent.add(child);
            }
        }
    }

    private static void setStateVisible(View view, boolean visible) {
        if (view == null) return;
        view.setVisibility(visible ? VISIBLE : GONE);
        // bringToFront moves the view to the end of the child list, so it draws above the content
        // and gets touches first.
        if (visible) view.bringToFront();
    }

    private void applyBackdrop(View view) {
        if (view != null) view.setBackgroundColor(mNoBackground ? Color.TRANSPARENT : BACKDROP_COLOR);
    }

    private View createLoadingView() {
        FrameLayout frame = new FrameLayout(getContext());
        int size = dp(36);
        frame.addView(new LoadingIcon(getContext()), new LayoutParams(size, size, Gravity.CENTER));
        // Clickable with no action: the full-size frame swallows taps so they do not reach views
        // beneath it.
        frame.setClickable(true);
        addStateView(frame);
        return frame;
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
            // The whole box retries on tap, not only the icon.
            box.setOnClickListener(v -> {
                if (mRetryAction != null) mRetryAction.run();
            });
        } else {
            mEmptyTextView = text;
            text.setText(mEmptyText);
            box.setClickable(true);
        }
        addStateView(box);
        return box;
    }

    private void addStateView(View view) {
        view.setVisibility(GONE);
        // The backdrop is set before the view is added, so it never appears without one.
        applyBackdrop(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // The cast truncates toward zero: dp(16) is 24 pixels at density 1.5 and 42 at density
        // 2.625.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
