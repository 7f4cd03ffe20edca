package com.example.game

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The screen size the example and the tests run at: a landscape phone, as the SDK's design size. */
const val EXAMPLE_SCREEN = "w640dp-h360dp-land-mdpi"

/** The visible view of this activity whose text is [label]. */
fun Activity.findButton(label: String): View =
    find(window.decorView) { it is TextView && it.isShown && it.text.toString() == label }
        ?: error("no \"$label\" on ${javaClass.simpleName}")

fun find(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}
