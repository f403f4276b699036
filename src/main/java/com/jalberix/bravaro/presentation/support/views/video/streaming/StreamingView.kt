/*
 * Open FrameLayout subclass with no behavior of its own; StreamingViewFullScreen extends it.
 */
package com.jalberix.bravaro.presentation.support.views.video.streaming

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class StreamingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
