package util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.request.RequestOptions

/**
 * View and resource helpers for callers that use them through one object.
 */
object ImageSizing {
    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    fun setVisible(visible: Boolean, view: View) = util.setVisible(visible, view)

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    fun getDrawable(context: Context, drawableRes: Int): Bitmap =
        ContextCompat.getDrawable(context, drawableRes)!!.toBitmap()

    /**
     * Density-independent pixels to pixels, kept fractional (for text sizes).
     */
    fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

    fun formatCount(count: Int): String = util.formatCount(count)

    /**
     * Glide options that load an image at size dp (square).
     */
    fun fixed(size: Float): RequestOptions = RequestOptions().override(dp(size).toInt())
}
