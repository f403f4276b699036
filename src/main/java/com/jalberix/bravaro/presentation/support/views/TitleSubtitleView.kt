/*
 * A LinearLayout subclass with no added behavior, only the inflation constructors.
 */
package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class TitleSubtitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)
