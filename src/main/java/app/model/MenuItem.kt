package app.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * An entry of the main navigation menu: the tab it opens (id), its title and icon, and whether it
 * is left out of the menu.
 */
class MenuItem(
    val id: Int,
    private val titleRes: Int,
    private val iconRes: Int,
    val isHidden: Boolean = false,
) {
    fun getTitle(context: Context): String = context.getString(titleRes)

    fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, iconRes)

    companion object {
        /**
         * The web address the profile entry (id 7) opens instead of its tab; empty while the app
         * has none.
         */
        var profileUrl: String = ""

        fun hasUrl(): Boolean = profileUrl.isNotEmpty()

        fun url(): String = profileUrl

        /**
         * True when the profile entry opens outside the menu's tabs (its web address).
         */
        fun opensSeparately(): Boolean = hasUrl()
    }
}
