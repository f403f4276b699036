@file:JvmName("j_2")

package kotlin.jvm.internal

import java.lang.reflect.Array as JArray

/**
 * Shared zero-length array returned for every empty input, so callers never get a new instance in
 * that case.
 */
private val EMPTY = arrayOfNulls<Any>(0)

private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

/**
 * Copies the elements into a new array. The size is only an estimate: the array grows if the
 * iterator yields more elements and is trimmed if it yields fewer.
 */
internal fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY
    var i = 0
    var result = arrayOfNulls<Any>(size)
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // the size estimate is wrong; we have more elements than anticipated; grow the array to the next nice size
            var newSize = 3 * i + 1 ushr 1 // newSize = (3 * i + 1) / 2, or MAX_ARRAY_SIZE on overflow
            if (newSize <= i) {
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                newSize = MAX_ARRAY_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The iterator ran out early, so the result is trimmed to exactly i elements.
            return result.copyOf(i)
        }
    }
}

/**
 * Fills the caller's array when it is large enough. Otherwise it allocates a new array with the
 * same component type.
 */
@Suppress("UNCHECKED_CAST")
internal fun b(
    collection: Collection<*>,
    array: Array<Any?>
): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // For an empty collection, the first slot is nulled to mark the end, as
        // Collection.toArray(T[]) requires.
        if (array.size > 0) array[0] = null
        return array
    }

    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }

    var i = 0
    // Reflection keeps the runtime component type, so a String[] argument yields a String[].
    var result = if (size <= array.size) array else JArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // the size estimate is wrong; we have more elements than anticipated; grow the array to the next nice size
            var newSize = 3 * i + 1 ushr 1 // newSize = (3 * i + 1) / 2, or MAX_ARRAY_SIZE on overflow
            if (newSize <= i) {
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                newSize = MAX_ARRAY_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // An in-place write leaves stale slots after i, so a null marks the end. Here i <
            // array.size, so the index is in range.
            if (result === array) {
                array[i] = null // null-terminate
                return array
            } else {
                return result.copyOf(i)
            }
        }
    }
}
