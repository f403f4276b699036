package snackbar

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Shows message in a short snackbar at the bottom of this view's screen; colorRes, when given,
 * colours its background.
 */
fun View.showSnackbar(message: String, colorRes: Int? = null) {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT)
    colorRes?.let { snackbar.setBackgroundTint(ContextCompat.getColor(context, it)) }
    snackbar.show()
}
