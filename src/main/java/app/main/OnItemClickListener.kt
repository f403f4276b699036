/*
 * Callback receiving a position and the MenuItem of a clicked menu entry.
 */
package app.main

import app.model.MenuItem

interface OnItemClickListener {

    fun onItemClick(position: Int, item: MenuItem)
}
