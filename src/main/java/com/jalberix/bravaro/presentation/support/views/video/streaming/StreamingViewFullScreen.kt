/*
 * Subclass of StreamingView adding nothing; it passes context and attrs straight to its parent.
 */
package com.jalberix.bravaro.presentation.support.views.video.streaming

import android.content.Context
import android.util.AttributeSet

class StreamingViewFullScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StreamingView(context, attrs)
