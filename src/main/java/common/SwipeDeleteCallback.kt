/*
 * Connects RecyclerView swipe gestures to a listener. The callback allows only left swipes and no
 * drags, paints a coloured strip with an icon behind the moving row, and reports the swiped row's
 * adapter position.
 */
package common

import android.app.Activity
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Told which row the user swiped away.
 */
interface SwipeActionListener {
    fun onItemSwiped(position: Int)
}

/**
 * Lets rows be swiped to the left; while a row moves, the uncovered part shows the background colour
 * with the icon at its end.
 */
class SwipeDeleteCallback(
    activity: Activity,
    private val listener: SwipeActionListener,
    colorRes: Int,
    drawableRes: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val background = ColorDrawable(ContextCompat.getColor(activity, colorRes))
    private val icon = ContextCompat.getDrawable(activity, drawableRes)

    /**
     * The zero drag flags already rule out dragging, so returning false simply refuses any move.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is passed on as it is, including NO_POSITION (-1) if the row left the
        // adapter during the swipe.
        listener.onItemSwiped(viewHolder.bindingAdapterPosition)
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val row = viewHolder.itemView
        // Only leftward offsets are painted. Because dX is negative, right + dX is the strip's
        // left edge, e.g. a 1080 px row swiped 300 px gets a strip from 780 to 1080.
        if (dX < 0) {
            background.setBounds(row.right + dX.toInt(), row.top, row.right, row.bottom)
            background.draw(canvas)
            icon?.let {
                // The same gap is used above, below and to the right of the icon, e.g. a 48 px
                // icon in a 72 px row gets a margin of 12.
                val margin = (row.height - it.intrinsicHeight) / 2
                it.setBounds(row.right - margin - it.intrinsicWidth, row.top + margin, row.right - margin, row.bottom - margin)
                it.draw(canvas)
            }
        }
        // Called last so the translated row is drawn over the background.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
