/*
 * Stores cluster items by their projected point so that a box query only visits nodes whose bounds
 * meet the box. Inserting fills a leaf until it overflows, and then the leaf hands its items down
 * to four quarters. A search walks down the tree and filters the leaf items by the box. Only the
 * root can be built from outside, because split makes the children, so the root's lock covers the
 * whole tree.
 */
package map.cluster

/**
 * A point quad tree over the given box. A node holds up to 50 items and then splits into four,
 * down to depth 40; items outside the box are not stored. Calls are synchronized, because the
 * tree is filled and searched from different coroutines.
 */
class QuadTree<T : ClusterItem> private constructor(
    private val bounds: BoundingBox,
    private val depth: Int
) {
    constructor(minX: Double, maxX: Double, minY: Double, maxY: Double) :
        this(BoundingBox(minX, maxX, minY, maxY), 0)

    /**
     * Holds items only while this node is a leaf; split empties it.
     */
    private var items: MutableList<T> = ArrayList()
    /**
     * Null marks a leaf; otherwise there are exactly four quarters, in the order that childFor
     * indexes.
     */
    private var children: List<QuadTree<T>>? = null

    @Synchronized
    fun clear() {
        items = ArrayList()
        children = null
    }

    @Synchronized
    fun insert(item: T) {
        val point = item.point
        // A point outside the root box is dropped without notice.
        if (bounds.contains(point)) add(point, item)
    }

    @Synchronized
    fun search(range: BoundingBox): Collection<T> {
        val found = ArrayList<T>()
        collect(range, found)
        return found
    }

    private fun add(point: LatLng2D, item: T) {
        val nodes = children
        if (nodes != null) {
            childFor(nodes, point).add(point, item)
            return
        }
        items.add(item)
        // The 51st item of a leaf splits it; at depth 40 a leaf keeps growing without limit.
        if (items.size > MAX_ITEMS && depth < MAX_DEPTH) split()
    }

    private fun split() {
        val midX = (bounds.minX + bounds.maxX) / 2
        val midY = (bounds.minY + bounds.maxY) / 2
        val nodes = listOf(
            QuadTree<T>(BoundingBox(bounds.minX, midX, bounds.minY, midY), depth + 1),
            QuadTree<T>(BoundingBox(midX, bounds.maxX, bounds.minY, midY), depth + 1),
            QuadTree<T>(BoundingBox(bounds.minX, midX, midY, bounds.maxY), depth + 1),
            QuadTree<T>(BoundingBox(midX, bounds.maxX, midY, bounds.maxY), depth + 1)
        )
        children = nodes
        val moved = items
        items = ArrayList()
        // The moved items can all land in one quarter, which then splits again.
        moved.forEach { childFor(nodes, it.point).add(it.point, it) }
    }

    private fun childFor(nodes: List<QuadTree<T>>, point: LatLng2D): QuadTree<T> {
        val midX = (bounds.minX + bounds.maxX) / 2
        val midY = (bounds.minY + bounds.maxY) / 2
        // Points on a middle line go to the right or lower quarter. Example: over 0..1, the point
        // (0.3, 0.7) gives column 0 and row 2, so index 2, which is the box 0..0.5 by 0.5..1.
        val column = if (point.x < midX) 0 else 1
        val row = if (point.y < midY) 0 else 2
        return nodes[row + column]
    }

    private fun collect(range: BoundingBox, found: MutableList<T>) {
        // Subtrees whose box misses the range are skipped, and touching edges count as meeting.
        if (!bounds.intersects(range)) return
        val nodes = children
        if (nodes != null) {
            nodes.forEach { it.collect(range, found) }
        } else {
            items.filterTo(found) { range.contains(it.point) }
        }
    }

    private companion object {
        const val MAX_ITEMS = 50
        const val MAX_DEPTH = 40
    }
}
