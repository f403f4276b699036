package app.common

/**
 * A view holder that shows one item of its adapter.
 */
interface EventBindable<T> {
    fun bind(item: T, position: Int)
}
