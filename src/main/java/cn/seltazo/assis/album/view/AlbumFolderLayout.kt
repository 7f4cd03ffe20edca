/*
 * Shows a folder popup menu and a dimming mask together, with drop and fade animations, and keeps
 * the open state in one flag. toggle switches between show and hide, and a tap on the mask hides
 * the menu. Each change is reported to the optional listener through onToggle. The popup view can
 * be read from outside but is set only here.
 */
package cn.seltazo.assis.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.view.animation.AnimationUtils

import cn.seltazo.assis.R

class AlbumFolderLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var isShowing = false
    private lateinit var albumFolderMaskView: View
    lateinit var albumFolderPopupMenuViews: View
        private set

    /**
     * Nullable so that show and hide can run before setToggleListener is called; a later call
     * replaces the earlier listener.
     */
    private var toggleListener: AlbumFolderLayoutToggleListener? = null

    fun setToggleListener(toggle: AlbumFolderLayoutToggleListener) {
        toggleListener = toggle
    }

    /**
     * isShowing is updated before onToggle, so a listener reading isOpen sees the new state.
     */
    private fun show() {
        albumFolderPopupMenuViews.visibility = View.VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_drop_in)
        albumFolderMaskView.visibility = View.VISIBLE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_in)
        isShowing = true
        toggleListener?.onToggle()
    }

    private fun hide() {
        albumFolderPopupMenuViews.visibility = View.GONE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_drop_out)
        albumFolderMaskView.visibility = View.GONE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.dd_mask_out)
        isShowing = false
        toggleListener?.onToggle()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    /**
     * Runs after the primary constructor, so both secondary constructors reach it too. hide()
     * starts the layout closed, and because no listener can be set yet, no onToggle fires here.
     */
    init {
        inflate(context, R.layout.album_folder_layout, this)
        albumFolderMaskView = findViewById(R.id.albumFolderMaskView)
        albumFolderPopupMenuViews = findViewById(R.id.albumFolderPopupMenuViews)


        hide()
        // Tapping the dimmed area outside the menu closes it.
        albumFolderMaskView.setOnClickListener { hide() }
    }

    fun toggle() {
        if (isShowing) {
            hide()
        } else {
            show()
        }
    }

    val isOpen: Boolean
        get() = isShowing

}
