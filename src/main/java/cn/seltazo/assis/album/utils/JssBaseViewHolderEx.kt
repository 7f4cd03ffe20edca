/*
 * Adapters that find an ImageView in a JinBaseViewHolder by id and pass it to the matching
 * ImageView loader, returning the holder for chaining.
 */
package cn.seltazo.assis.album.utils

import android.view.View
import android.widget.ImageView
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder

/**
 * A null path becomes empty, which the loader treats as nothing to load.
 */
fun JinBaseViewHolder?.setImageLocalUrl(viewId: Int, path: String?): JinBaseViewHolder? {
    (this?.getView<View>(viewId) as ImageView?)?.localUrl(path?:"")
    return this
}

fun JinBaseViewHolder?.setVideoLocalUrl(viewId: Int, path: String?): JinBaseViewHolder? {
    (this?.getView<View>(viewId) as ImageView?)?.videoLocalUrl(path ?: "")
    return this
}

fun JinBaseViewHolder?.setImageLocalUrlV2(viewId: Int, path: String?): JinBaseViewHolder? {
    (this?.getView<View>(viewId) as ImageView?)?.localUriV2(path ?: "")
    return this
}
