package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

/**
 * Image view for item icons loaded from the server, shown square at the size asked for.
 */
class IconImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Loads url at sizePx; placeholderRes shows while it loads and when there is no url or it fails.
     */
    fun loadIcon(url: String?, placeholderRes: Int, sizePx: Int) {
        Glide.with(this)
            .load(url)
            .placeholder(placeholderRes)
            .error(placeholderRes)
            .override(sizePx)
            .into(this)
    }

    /**
     * An icon of its own (url), with iconRes standing in until and unless it loads.
     */
    fun setIcon(icon: String?, iconRes: Int, sizePx: Int) = loadIcon(icon, iconRes, sizePx)
}
