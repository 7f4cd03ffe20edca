// Stand-in for XPopup's BasePopupView: a popup shown as a full-window overlay on top of its
// activity's decor view. The overlay paints the shadow (or blurred) background and blocks the
// screen below; the subclass layout (getImplLayoutId) is inflated into a content frame that
// CenterPopupView centres, BottomPopupView docks at the bottom and DrawerPopupView at one side.
// Back (when focus is in the popup) and a tap outside the content dismiss it unless the builder
// switched that off. Life cycle: onCreate (first show), onShow, onDismiss + SimpleCallback.onDismiss,
// onDestroy (isDestroyOnDismiss); the keyboard height is reported to onKeyboardHeightChange.
package cn.seltazo.assis.des.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.seltazo.assis.des.xpopup.util.XPopupUtils
import kotlin.math.max
import kotlin.math.min

abstract class BasePopupView(context: Context) : FrameLayout(context) {

    internal var popupInfo = PopupInfo()

    private val contentFrame = PopupContentFrame(context, this)
    private var statusBarShadow: View? = null
    private var created = false
    private var showing = false
    private var keyboardHeight = 0
    private var keyboardRoot: View? = null
    private var lifecycleOwner: LifecycleOwner? = null

    private val keyboardWatcher = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }
    private val lifecycleWatcher = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) dismiss()
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /** The activity this popup is shown over (its context unwrapped). */
    val activity: Activity?
        get() {
            var current: Context? = context
            while (current is ContextWrapper) {
                if (current is Activity) return current
                current = current.baseContext
            }
            return null
        }

    /** The window of [activity]. */
    val hostWindow: Window?
        get() = activity?.window

    /** The layout inflated as the popup's content. */
    protected open fun getImplLayoutId(): Int = 0

    /** Largest content width in px; 0 for the popup type's default. */
    protected open fun getMaxWidth(): Int = popupInfo.maxWidth

    /** Largest content height in px; 0 for no limit but the window. */
    protected open fun getMaxHeight(): Int = popupInfo.maxHeight

    /** Fixed content width in px; 0 lets the layout decide. */
    protected open fun getPopupWidth(): Int = 0

    /** Fixed content height in px; 0 lets the layout decide. */
    protected open fun getPopupHeight(): Int = popupInfo.popupHeight

    /** The content has been inflated (first show, or first show after a destroy). */
    protected open fun onCreate() {}

    /** The popup is on the screen. */
    protected open fun onShow() {}

    /** The popup has been taken off the screen. */
    protected open fun onDismiss() {}

    /** The content is released (dismiss with isDestroyOnDismiss). */
    protected open fun onDestroy() {}

    /** The soft keyboard height changed (0 when it closed). */
    protected open fun onKeyboardHeightChange(height: Int) {}

    /** Content built in code, for popups without a layout. */
    internal open fun createImplView(parent: ViewGroup): View? = null

    /** Where the content frame sits in the window. */
    internal open fun contentGravity(): Int = Gravity.CENTER

    /** Width cap used when getMaxWidth() is 0. */
    internal open fun defaultMaxWidth(windowWidth: Int): Int = windowWidth

    /** Whether the content fills the window height (drawers). */
    internal open fun fillsHeight(): Boolean = false

    internal fun maxWidthLimit(available: Int): Int {
        val max = getMaxWidth().takeIf { it > 0 } ?: defaultMaxWidth(available)
        return min(available, max)
    }

    internal fun maxHeightLimit(available: Int): Int {
        val max = getMaxHeight()
        return if (max > 0) min(available, max) else available
    }

    internal fun fixedWidth(): Int = getPopupWidth()

    internal fun fixedHeight(): Int = getPopupHeight()

    /** Puts the popup on its activity's window; nothing happens without a live activity. */
    open fun show(): BasePopupView {
        val host = activity ?: return this
        if (showing || host.isFinishing) return this
        val decor = host.window?.decorView as? ViewGroup ?: return this
        if (!created) {
            buildContent()
            created = true
            onCreate()
        }
        applyAppearance(decor)
        (parent as? ViewGroup)?.removeView(this)
        decor.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        showing = true
        requestFocus()
        // Again once laid out, in case the window took its first focus elsewhere meanwhile.
        post { if (showing && !hasFocus()) requestFocus() }
        keyboardRoot = decor
        decor.viewTreeObserver.addOnGlobalLayoutListener(keyboardWatcher)
        (host as? LifecycleOwner)?.let {
            lifecycleOwner = it
            it.lifecycle.addObserver(lifecycleWatcher)
        }
        onShow()
        if (popupInfo.autoOpenSoftInput) post { openSoftInput() }
        return this
    }

    /** Takes the popup off the screen and tells onDismiss and the SimpleCallback. */
    open fun dismiss() {
        if (!showing) return
        showing = false
        if (findFocus() != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(windowToken, 0)
        }
        keyboardRoot?.viewTreeObserver?.let { if (it.isAlive) it.removeOnGlobalLayoutListener(keyboardWatcher) }
        keyboardRoot = null
        keyboardHeight = 0
        contentFrame.translationY = 0f
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleWatcher)
        lifecycleOwner = null
        (parent as? ViewGroup)?.removeView(this)
        onDismiss()
        popupInfo.callback?.onDismiss(this)
        if (popupInfo.isDestroyOnDismiss) destroy()
    }

    private fun destroy() {
        onDestroy()
        contentFrame.removeAllViews()
        created = false
    }

    private fun buildContent() {
        if (contentFrame.parent == null) {
            addView(contentFrame, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentGravity()))
        } else {
            (contentFrame.layoutParams as LayoutParams).gravity = contentGravity()
        }
        contentFrame.removeAllViews()
        val layoutId = getImplLayoutId()
        val impl = if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, contentFrame, false)
        } else {
            createImplView(contentFrame)
        }
        if (impl != null) contentFrame.addView(impl)
    }

    private fun applyAppearance(decor: ViewGroup) {
        val info = popupInfo
        val shadow = if (info.hasShadowBg) ColorDrawable(info.shadowBgColor) else null
        val blur = if (info.hasBlurBg) blurredSnapshot(decor) else null
        background = when {
            blur != null && shadow != null -> LayerDrawable(arrayOf<Drawable>(blur, shadow))
            blur != null -> blur
            else -> shadow
        }
        if (info.hasStatusBarShadow) {
            val band = statusBarShadow ?: View(context).also {
                statusBarShadow = it
                addView(it, 0)
            }
            val height = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
            band.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP)
            band.setBackgroundColor(info.shadowBgColor)
        } else {
            statusBarShadow?.let { removeView(it) }
            statusBarShadow = null
        }
        var flags = 0
        if (!info.hasStatusBar) {
            @Suppress("DEPRECATION")
            flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        if (!info.hasNavigationBar) {
            @Suppress("DEPRECATION")
            flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        @Suppress("DEPRECATION")
        systemUiVisibility = flags
    }

    /** The window below, shrunk, blurred and stretched back (null when it has no size yet). */
    private fun blurredSnapshot(decor: View): Drawable? {
        val width = decor.width
        val height = decor.height
        if (width <= 0 || height <= 0) return null
        val smallWidth = max(1, width / BLUR_SCALE)
        val smallHeight = max(1, height / BLUR_SCALE)
        val bitmap = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(smallWidth.toFloat() / width, smallHeight.toFloat() / height)
        decor.draw(canvas)
        boxBlur(bitmap, BLUR_RADIUS)
        return BitmapDrawable(resources, bitmap).apply { isFilterBitmap = true }
    }

    private fun boxBlur(bitmap: Bitmap, radius: Int) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val pass = IntArray(w * h)
        blurLine(pixels, pass, w, h, radius, horizontal = true)
        blurLine(pass, pixels, w, h, radius, horizontal = false)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    private fun blurLine(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        for (line in 0 until lines) {
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                var count = 0
                for (k in max(0, i - radius)..min(length - 1, i + radius)) {
                    val p = src[if (horizontal) line * w + k else k * w + line]
                    a += p ushr 24
                    r += (p shr 16) and 0xFF
                    g += (p shr 8) and 0xFF
                    b += p and 0xFF
                    count++
                }
                dst[if (horizontal) line * w + i else i * w + line] =
                    ((a / count) shl 24) or ((r / count) shl 16) or ((g / count) shl 8) or (b / count)
            }
        }
    }

    private fun openSoftInput() {
        if (!showing) return
        val edit = findEditText(contentFrame) ?: return
        edit.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun findEditText(view: View): EditText? {
        if (view is EditText && view.isShown) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findEditText(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private fun checkKeyboard() {
        val root = keyboardRoot ?: return
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val full = root.rootView.height
        var height = full - frame.bottom
        // Smaller gaps are system bars, not a keyboard.
        if (height < full / KEYBOARD_MIN_PART) height = 0
        if (height == keyboardHeight) return
        keyboardHeight = height
        if (popupInfo.moveUpToKeyboard) {
            val overlap = contentFrame.bottom - (this.height - height)
            contentFrame.translationY = if (height > 0 && overlap > 0) -overlap.toFloat() else 0f
        }
        onKeyboardHeightChange(height)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (showing && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP && !event.isCanceled && popupInfo.dismissOnBackPressed) dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside && !isOnContent(event)) dismiss()
        // The overlay takes every touch, so nothing below it reacts while it is shown.
        return true
    }

    private fun isOnContent(event: MotionEvent): Boolean {
        val left = contentFrame.left + contentFrame.translationX
        val top = contentFrame.top + contentFrame.translationY
        return event.x >= left && event.x < left + contentFrame.width &&
            event.y >= top && event.y < top + contentFrame.height
    }

    private companion object {
        const val BLUR_SCALE = 8
        const val BLUR_RADIUS = 2
        const val KEYBOARD_MIN_PART = 6
    }
}

/**
 * Holds the popup content and sizes it: a fixed popup width/height wins, then the layout's own
 * size, always within the popup's max width/height and the window.
 */
internal class PopupContentFrame(context: Context, private val popup: BasePopupView) : FrameLayout(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = if (childCount > 0) getChildAt(0) else null
        if (child == null || child.visibility == View.GONE) {
            setMeasuredDimension(0, 0)
            return
        }
        val lp = child.layoutParams as MarginLayoutParams
        val marginsX = lp.leftMargin + lp.rightMargin
        val marginsY = lp.topMargin + lp.bottomMargin
        val limitWidth = popup.maxWidthLimit(MeasureSpec.getSize(widthMeasureSpec)) - marginsX
        val limitHeight = popup.maxHeightLimit(MeasureSpec.getSize(heightMeasureSpec)) - marginsY
        child.measure(
            childSpec(popup.fixedWidth(), lp.width, limitWidth, false),
            childSpec(popup.fixedHeight(), lp.height, limitHeight, popup.fillsHeight())
        )
        setMeasuredDimension(child.measuredWidth + marginsX, child.measuredHeight + marginsY)
    }

    private fun childSpec(fixed: Int, layoutSize: Int, limit: Int, fill: Boolean): Int {
        val size = max(0, limit)
        return when {
            fixed > 0 -> MeasureSpec.makeMeasureSpec(min(fixed, size), MeasureSpec.EXACTLY)
            fill || layoutSize == LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            layoutSize > 0 -> MeasureSpec.makeMeasureSpec(min(layoutSize, size), MeasureSpec.EXACTLY)
            else -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
        }
    }
}
