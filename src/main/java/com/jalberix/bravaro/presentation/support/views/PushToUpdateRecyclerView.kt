/*
 * A RecyclerView subclass with no added behavior; @JvmOverloads supplies the constructors layout
 * inflation calls.
 */
package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class PushToUpdateRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
