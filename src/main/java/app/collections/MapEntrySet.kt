/*
 * Lets subclasses back a mutable set of map entries: contains and remove are final and route to
 * the abstract matchesEntry and removeEntry.
 */
package app.collections


abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    final override operator fun contains(element: E): Boolean = containsEntry(element)

    fun containsEntry(entry: E): Boolean =
        matchesEntry(entry)

    abstract fun matchesEntry(entry: Map.Entry<K, V>): Boolean


    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean



    final override fun remove(element: E): Boolean = removeEntry(element)
}
