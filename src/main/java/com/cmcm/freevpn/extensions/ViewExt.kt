/*
 * View helpers that set the visibility to VISIBLE or GONE, plus a TextView helper that delegates
 * text scaling to DensityUtils.
 */
package com.cmcm.freevpn.extensions

import android.view.View
import android.widget.TextView
import com.cmcm.freevpn.util.DensityUtils

/**
 * Show in [View.VISIBLE]
 */
fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Hide in [View.GONE]
 */
fun View.hide() {
    visibility = View.GONE
}

fun TextView.applyTextStyle() {
    DensityUtils.scaleText(this)
}
