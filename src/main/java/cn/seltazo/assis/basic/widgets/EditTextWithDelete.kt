/*
 * An edit text that shows a clear icon at its end while it holds text, and empties itself when
 * that icon area is tapped. The constructor builds the four compound drawables from XML attributes
 * and from those already set, then scales and tints them once. setIconEnd then swaps the end slot
 * in and out on each text change, driven by the text watcher that is registered between attach and
 * detach. Focus changes also toggle the selected state of a view found among the ancestors by
 * target_id.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import cn.seltazo.assis.R

class EditTextWithDelete : AppCompatEditText, TextWatcher {

    /**
     * Reused on each ACTION_UP for the hit test, so no rectangle is allocated per touch.
     */
    private val deleteRect = Rect()
    /**
     * Cached result of searchById; it stays null while no view is found, so the search repeats on
     * each focus change.
     */
    private var targetIdView: View? = null

    private var iconColor: Int
    private var iconColorFilter: ColorFilter? = null

    /**
     * Slots follow compoundDrawablesRelative: 0 start, 1 top, 2 end (the delete icon), 3 bottom.
     */
    private var mDrawableArray: Array<Drawable?> = arrayOf(null, null, null, null)

    private var callback: (() -> Unit)? = null

    /**
     * 图标的大小
     */
    private var mEditIconSize = 20F

    /**
     * 图标一
     */
    private var mEditIconStart = 0

    /**
     * 图标二
     */
    private var mEditIconEnd = 0

    /**
     * -1 means no target_id attribute was given, and searchById then returns null at once.
     */
    private var targetId = -1;

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {

        val iconColorTransparent =
            ContextCompat.getColor(context, android.R.color.transparent)

        val a =
            context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDeleteV2)
        // Stored in pixels as a float; the 20 dp default becomes 60 px at density 3 (20 × 3 + 0.5
        // = 60.5, truncated).
        mEditIconSize = a.getDimensionPixelSize(
            R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
            dp2px(context, mEditIconSize)
        ) * 1F

        mEditIconStart =
            a.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)

        mEditIconEnd = a.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)

        iconColor =
            a.getColor(R.styleable.EditTextWithDeleteV2_g_edit_icon_color, iconColorTransparent)

        targetId = a.getResourceId(R.styleable.EditTextWithDeleteV2_target_id, -1)

        a.recycle()

        // Only a non-transparent color tints; the default leaves each drawable's own colors.
        if (iconColor != iconColorTransparent) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        this.run {
            // Lets a touch take focus, so the focus listener below also runs on a tap.
            isFocusableInTouchMode = true
        }

        // Starts from the drawables already set in XML, so the top and bottom slots, and any start
        // or end slot that the icon attributes do not override, are kept.
        mDrawableArray = compoundDrawablesRelative

        if (mEditIconStart != 0) {
            mDrawableArray[0] =
                ContextCompat.getDrawable(context, mEditIconStart)
        }

        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }

        // Bounds must be set here because setCompoundDrawables uses the drawables' bounds as they
        // are; the tint reaches all four slots, the XML ones included.
        for (i in 0..mDrawableArray.size - 1) {
            val size = scaledSize(mDrawableArray[i])
            val mDrawable = mDrawableArray[i]
            mDrawableArray[i] = if (mDrawable == null) {
                //do nothing
                null
            } else {
                mDrawable.setBounds(0, 0, size.width, size.height)
                if (iconColorFilter != null) {
                    mDrawable.colorFilter = iconColorFilter
                    mDrawable
                } else {
                    mDrawable
                }
            }
        }
        // Applies the initial slots; with empty text the end icon is left out.
        setIconEnd()

        // Assigning this listener replaces any earlier one, and a later setOnFocusChangeListener
        // call would replace it in turn.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetIdView : ${targetIdView == null}")
            if (targetIdView == null) {
                targetIdView = searchById(parent)
            }
            targetIdView?.isSelected = hasFocus
        }

    }

    companion object {
        private const val TAG = "EditTextWithDelete"
    }

    /**
     * Runs after every text change while attached, after the end icon has been updated.
     */
    fun setOnAfterTextChanged(callback: () -> Unit) {
        this.callback = callback
    }

    //window启动
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered here and removed on detach, so reattaching adds the watcher only once and a
        // detached view gets no text callbacks.
        addTextChangedListener(this)
    }

    //window销毁
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }

    fun getEditor(): EditTextWithDelete {
        return this
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without an end drawable there is no delete area, so touches go straight to the default
        // handling.
        if (mDrawableArray[2] == null) return super.onTouchEvent(event)
        var isTouched = false
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                val touchX = event.rawX.toInt()
                val touchY = event.rawY.toInt()

                deleteRect.setEmpty()
                // Raw coordinates are screen-based, so the hit area uses the global visible rect.
                // The total end padding includes the icon: with right 1000 and a total end padding
                // of 108, the strip is 892..1000.
                getGlobalVisibleRect(deleteRect)
                // The larger of the two paddings is used; the strip is always anchored at the
                // visible rect's right edge and spans its full height.
                val padding = totalPaddingRight.coerceAtLeast(totalPaddingEnd)
                deleteRect.left = deleteRect.right - padding

                if (deleteRect.contains(touchX, touchY)) {
                    // Clearing fires afterTextChanged while the watcher is registered, which hides
                    // the icon and invokes the callback.
                    setText("")
                    isTouched = true
                }
            }
            else -> {
                // do nothing
            }
        }
        // A hit consumes the ACTION_UP without passing it to the base class.
        return if (!isTouched) {
            super.onTouchEvent(event)
        } else {
            true
        }
    }

    /**
     * Scales uniformly so the smaller side equals mEditIconSize: a 30×40 drawable with size 60
     * gets scale max(2, 1.5) = 2 and becomes 60×80. A null drawable yields 0×0.
     */
    private fun scaledSize(drawable: Drawable?): Size {
        if (drawable == null) {
            return Size(0, 0)
        }
        val intrinsicWidth = drawable.intrinsicWidth * 1F
        val intrinsicHeight = drawable.intrinsicHeight * 1F

        val scale =
            (mEditIconSize / intrinsicWidth).coerceAtLeast(mEditIconSize / intrinsicHeight) * 1f

        val displayWidth = (intrinsicWidth * scale).toInt()
        val displayHeight = (intrinsicHeight * scale).toInt()
        return Size(displayWidth, displayHeight)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do nothing
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // do nothing
    }

    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.invoke()
    }

    /**
     * Slot 2 is passed only while there is text, so the clear icon disappears when the field is
     * empty; the other three slots are always set.
     */
    private fun setIconEnd() {
        if (length() == 0) {
            setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                null,
                mDrawableArray[3]
            )
        } else {
            setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                mDrawableArray[2],
                mDrawableArray[3]
            )
        }
    }

    /**
     * Walks up the ancestors and calls findViewById on each, so the nearest ancestor whose subtree
     * holds targetId wins; it stops with null at the first parent that is not a View.
     */
    private fun searchById(mView: ViewParent?): View? {
        if (targetId == -1) {
            return null
        }

        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $mView")
        Log.d(TAG, "searchById mView type: ${mView is View}")

        val mParent = mView?.parent

        return if (mView is View) {
            (mView as View).findViewById(targetId) ?: searchById(mParent)
        } else {
            null
        }
    }

    /**
     * An empty string when text is null, never null itself.
     */
    val textString: String
        get() = text?.toString() ?: ""

    /**
     * A String overload that forwards to the base setText(CharSequence).
     */
    fun setText(mText: String) {
        super.setText(mText)
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adds 0.5 to round to the nearest pixel before truncation: 20 dp at density 2.625 gives
        // 52.5 + 0.5 = 53.
        return (dpValue * scale + 0.5f).toInt()
    }
}
