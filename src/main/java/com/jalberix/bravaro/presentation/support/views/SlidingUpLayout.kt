package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import util.MerginChangeListener
import kotlin.math.abs

/**
 * Holds a panel that slides up over the rest of its content. Closed shows minClosedHeight of the
 * panel, Opened the openedStatePercent share of the layout's height, FullyOpened all of it. The
 * panel is dragged by touch and settles in the nearest state that is in use.
 */
class SlidingUpLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class State { Closed, Opened, FullyOpened }

    enum class PanelState { Closed, Opened, FullyOpened }

    var state: State = State.Closed
        private set

    private var panel: View? = null
    private var shadowView: View? = null
    private var listener: MerginChangeListener? = null
    private var openedStatePercent = 0.5f
    private var minClosedHeight = 0
    private var unusedState: State? = null
    private var lastMergin = -1

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downMergin = 0
    private var dragging = false

    /**
     * Makes view the sliding panel; without this the first child slides.
     */
    fun attach(view: View) {
        panel = view
        requestLayout()
    }

    fun setShadowView(view: View) {
        shadowView = view
        moveTo(mergin(state), state)
    }

    fun setMerginChangeListener(listener: MerginChangeListener) {
        this.listener = listener
    }

    fun setOpenedStatePercent(percent: Float) {
        openedStatePercent = percent
        moveTo(mergin(state), state)
    }

    fun setMinClosedHeight(height: Int) {
        minClosedHeight = height
        moveTo(mergin(state), state)
    }

    /**
     * A state the panel no longer settles in after a drag; null puts every state back in use.
     */
    fun setUnusedState(state: State?) {
        unusedState = state
    }

    fun setInitialState(state: State) {
        this.state = state
        moveTo(mergin(state), state)
    }

    private fun panelView(): View? = panel ?: getChildAt(0)

    private fun mergin(state: State): Int = when (state) {
        State.Closed -> (height - minClosedHeight).coerceAtLeast(0)
        State.Opened -> (height * (1 - openedStatePercent)).toInt()
        State.FullyOpened -> 0
    }

    private fun moveTo(mergin: Int, settled: State?) {
        val view = panelView() ?: return
        if (height == 0) return
        // The panel is laid out from the margin down, so that it holds its visible part only.
        if (view.measuredHeight != height - mergin) {
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - mergin, MeasureSpec.EXACTLY))
        }
        view.layout(0, mergin, width, height)
        shadowView?.let { it.translationY = mergin.toFloat() - it.height - it.top }
        if (mergin != lastMergin || settled != null) {
            lastMergin = mergin
            listener?.onChanged(mergin, settled)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!dragging) moveTo(mergin(state), if (changed) state else null)
    }

    private fun currentMergin(): Int {
        return panelView()?.top ?: 0
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downMergin = currentMergin()
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && downY >= downMergin && abs(event.y - downY) > touchSlop) {
                dragging = true
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return downY >= currentMergin()
            MotionEvent.ACTION_MOVE -> {
                dragging = true
                val mergin = (downMergin + (event.y - downY)).toInt().coerceIn(0, mergin(State.Closed))
                moveTo(mergin, null)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                settle()
            }
        }
        return true
    }

    /**
     * Goes to the state in use whose position is nearest to where the drag ended.
     */
    private fun settle() {
        val mergin = currentMergin()
        val target = State.values().filter { it != unusedState }.minByOrNull { abs(mergin(it) - mergin) } ?: state
        state = target
        moveTo(mergin(target), target)
    }
}
