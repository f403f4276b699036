/*
 * Lets the user swipe unit rows left or right to remove them through UnitsAdapter, and paints a
 * coloured strip with an icon under the row as it slides. Dragging to reorder is off, and rows the
 * adapter reports as not swipeable get no swipe directions.
 */
package app.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.monitoring.UnitsAdapter

/**
 * Swiping a unit row sideways removes the unit from the list (and from monitoring); while it
 * moves, the row's background shows colorRes with the delete icon.
 */
class SwipeToDeleteCallback(
    context: Context,
    private val adapter: UnitsAdapter,
    colorRes: Int,
    drawableRes: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val background = ColorDrawable(ContextCompat.getColor(context, colorRes))
    private val icon = ContextCompat.getDrawable(context, drawableRes)

    /**
     * Returning 0 disables swiping for that row; otherwise the LEFT and RIGHT directions from the
     * constructor apply.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (adapter.isSwipeable(viewHolder.bindingAdapterPosition)) super.getSwipeDirs(recyclerView, viewHolder) else 0

    /**
     * No drag directions were given, so moves are not started; false reports that nothing moved.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.removeAt(viewHolder.bindingAdapterPosition)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val row = viewHolder.itemView
        // The background covers only the uncovered strip: a right swipe with dX = 120 fills
        // row.left to row.left + 120, and a left swipe with dX = -120 fills row.right - 120 to
        // row.right.
        val left = if (dX > 0) row.left else row.right + dX.toInt()
        val right = if (dX > 0) row.left + dX.toInt() else row.right
        background.setBounds(left, row.top, right, row.bottom)
        background.draw(c)
        icon?.let {
            // Centres the icon vertically and uses the same gap as its inset from the row edge; a
            // row 72 high with a 24 high icon gives a margin of 24.
            val margin = (row.height - it.intrinsicHeight) / 2
            val iconLeft = if (dX > 0) row.left + margin else row.right - margin - it.intrinsicWidth
            it.setBounds(iconLeft, row.top + margin, iconLeft + it.intrinsicWidth, row.top + margin + it.intrinsicHeight)
            // The icon is drawn only once the strip is wider than the icon plus its margin, so it
            // does not show outside the coloured strip.
            if (right - left > it.intrinsicWidth + margin) it.draw(c)
        }
        // super applies the translation that slides the row itself by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
