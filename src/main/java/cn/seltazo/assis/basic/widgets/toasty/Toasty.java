/*
 * Builds toasts whose view is made in code: a rounded background in the chosen colour, an optional
 * icon tinted like the text, and the message. Each public factory ends in custom(), which reads
 * the static settings that Config.apply() writes. A change therefore affects only toasts built
 * afterwards. When queueing is off, custom() cancels the previous toast it built before returning
 * the new one.
 */
package cn.seltazo.assis.basic.widgets.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Styled toasts: a rounded pill with an optional icon and the message. The returned Toast is not
 * shown yet; callers call show(). Colours and behaviour come from {@link Config}, set once at
 * start-up.
 */
public class Toasty {

    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int INFO_BG_COLOR = 0xFF3F51B5;
    private static final int NORMAL_BG_COLOR = 0xFF353A3E;

    /**
     * These statics are written only by Config.apply() and are read in custom() each time a toast
     * is built.
     */
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL = false;
    /**
     * A value of 0 means no colour resource is set; resolve() then uses the built-in colour.
     */
    @ColorRes
    private static int infoTextColorRes = 0;
    @ColorRes
    private static int infoBgColorRes = 0;

    /**
     * Updated only while queueing is off, so it holds the toast built most recently under that
     * setting.
     */
    private static Toast lastToast;

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT, true);
    }

    private static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        // Without the icon flag no drawable is loaded, and custom() adds no ImageView.
        return custom(context, message, withIcon ? ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info) : null,
                resolve(context, infoTextColorRes, DEFAULT_TEXT_COLOR),
                resolve(context, infoBgColorRes, INFO_BG_COLOR), duration);
    }

    /**
     * Info toast placed with the given gravity and offsets (pixels).
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon,
                             int gravity, int xOffset, int yOffset) {
        Toast toast = info(context, message, duration, withIcon);
        // Gravity is set after custom() returns, so it replaces the toast's default placement.
        toast.setGravity(gravity, xOffset, yOffset);
        return toast;
    }

    public static Toast normal(Context context, CharSequence message) {
        return custom(context, message, null, DEFAULT_TEXT_COLOR, NORMAL_BG_COLOR, Toast.LENGTH_SHORT);
    }

    private static int resolve(Context context, @ColorRes int res, int fallback) {
        // Resource id 0 selects the fallback, so colours from Config apply only once they are set.
        return res == 0 ? fallback : ContextCompat.getColor(context, res);
    }

    private static Toast custom(Context context, CharSequence message, Drawable icon,
                                int textColor, int bgColor, int duration) {
        // The Toast holds the application context when there is one, while the views below use the
        // given context for their resources.
        Toast toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // With RTL the icon moves to the right of the text, and its end margin follows the layout
        // direction, so the gap stays between icon and text.
        layout.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        int padH = dp(context, 24);
        int padV = dp(context, 12);
        layout.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        background.setCornerRadius(dp(context, 24));
        layout.setBackground(background);

        if (icon != null) {
            ImageView iconView = new ImageView(context);
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            Drawable drawable = icon.mutate();
            if (tintIcon) {
                // SRC_IN keeps the icon's shape but fills its pixels with the text colour.
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
            iconView.setImageDrawable(drawable);
            int size = dp(context, 20);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.setMarginEnd(dp(context, 8));
            layout.addView(iconView, iconParams);
        }

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextDirection(isRTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        layout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        toast.setView(layout);
        toast.setDuration(duration);

        // Without queueing, a new toast replaces the one still on screen.
        if (!allowQueue) {
            if (lastToast != null) {
                // The cancel happens when the next toast is built, not when it is shown.
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Toasty.Config.getInstance().tintIcon(false).allowQueue(true).setRTL(true)
     * .setInfoTextColor(R.color.white).setInfoBgColor(R.color.cs_line).apply();
     * Nothing changes until apply().
     */
    public static class Config {
        /**
         * Each Config starts from the current statics, so apply() writes back unchanged any
         * setting the chain did not touch.
         */
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;
        @ColorRes
        private int infoTextColorRes = Toasty.infoTextColorRes;
        @ColorRes
        private int infoBgColorRes = Toasty.infoBgColorRes;

        private Config() {
        }

        public static Config getInstance() {
            // Each call makes a new builder, and nothing reaches Toasty until apply() runs.
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(@ColorRes int colorRes) {
            this.infoTextColorRes = colorRes;
            return this;
        }

        public Config setInfoBgColor(@ColorRes int colorRes) {
            this.infoBgColorRes = colorRes;
            return this;
        }

        public void apply() {
            // All five settings are written together; toasts built before this keep the settings
            // they were built with.
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
            Toasty.infoTextColorRes = infoTextColorRes;
            Toasty.infoBgColorRes = infoBgColorRes;
        }
    }
}
