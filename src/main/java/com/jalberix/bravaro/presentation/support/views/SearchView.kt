/*
 * Wraps a single-line AppCompatEditText that fills the frame's width and passes its text to one
 * query listener after every edit, including an edit that clears it.
 */
package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText

/**
 * A one-line search box: reports each change of the query and the focus of its input.
 */
class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnSearchQueryListener {
        fun onQueryChanged(query: String)
    }

    private val input = AppCompatEditText(context).apply { isSingleLine = true }
    private var queryListener: OnSearchQueryListener? = null

    init {
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported as an empty query, so the listener always gets a
                // non-null string; a new listener replaces the old one, and edits made before any
                // listener is set go unreported.
                queryListener?.onQueryChanged(s?.toString() ?: "")
            }
        })
    }

    fun setHint(hint: String) {
        input.hint = hint
    }

    fun setOnSearchQueryListener(listener: OnSearchQueryListener) {
        queryListener = listener
    }

    fun setOnSearchFocusChangeListener(listener: (View, Boolean) -> Unit) {
        // Replaces any focus listener already on the input; the view handed on is the inner
        // EditText, not this SearchView.
        input.setOnFocusChangeListener { view, hasFocus -> listener(view, hasFocus) }
    }
}
