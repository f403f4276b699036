package util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

/** Inflates the layout for a child of this group, without attaching it. */
fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun setVisible(visible: Boolean, view: View) {
    if (visible) view.show() else view.hide()
}

fun Boolean.showOrHide(view: View) = setVisible(this, view)

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

fun Context.dimensionPixelSize(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

fun getImageSize(context: Context, dimenRes: Int): Int = context.dimensionPixelSize(dimenRes)

/**
 * True when the status bar draws dark icons for a light background.
 */
fun Window.isLightStatusBar(): Boolean = WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars

fun Window.setLightStatusBar(light: Boolean) {
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = light
}

fun Context.getCompatColor(colorRes: Int): Int = ImageSizing.getColor(this, colorRes)

/**
 * Fades the view in (shown) or out (then gone).
 */
fun Boolean.animateVisibility(view: View) {
    view.animate().cancel()
    if (this) {
        view.alpha = 0f
        view.show()
        view.animate().alpha(1f)
    } else {
        view.animate().alpha(0f).withEndAction { view.hide() }
    }
}
