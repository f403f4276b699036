/*
 * List view contract covering loading, content and empty states, plus range and count display.
 */
package app.ui

import mvp.BaseView

interface ListScreenView : BaseView {

    fun showLoading()

    fun showContent()

    fun hideContent()

    fun showEmpty()

    fun showRange(from: Int, to: Int)

    fun showCount(count: Int)
}
