/*
 * Checks the array helpers against Estimated, whose reported size differs from the number of items
 * its iterator yields, and against plain lists with a given target array.
 */
package kotlin.jvm.internal

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionToArrayTest {
    /** A collection whose size is only an estimate of what its iterator yields. */
    private class Estimated(private val items: List<String>, override val size: Int) : AbstractCollection<String>() {
        override fun iterator() = items.iterator()
    }

    @Test
    fun arrayCopiesFollowTheIteratorAndMarkTheEnd() {
        // Reported sizes against iterator contents: 3 over none, 2 over four, 3 over one.
        assertSame(a(emptyList<Any>()), a(Estimated(emptyList(), 3)))
        assertArrayEquals(arrayOf("a", "b", "c", "d"), a(Estimated(listOf("a", "b", "c", "d"), 2)))
        assertArrayEquals(arrayOf("a"), a(Estimated(listOf("a"), 3)))

        // A three-slot target given one element; afterwards slot 1 must be null and slot 2 must
        // still hold "z".
        val target = arrayOf<Any?>("x", "y", "z")
        assertSame(target, b(listOf("a"), target))
        assertArrayEquals(arrayOf("a", null, "z"), target)
        assertNull(b(emptyList<Any>(), target)[0])
        // A zero-length String array is too small for two elements; the result must still have
        // String as its component type.
        val grown = b(listOf("a", "b"), arrayOfNulls<String>(0) as Array<Any?>)
        assertEquals(String::class.java, grown.javaClass.componentType)
        assertArrayEquals(arrayOf("a", "b"), grown)
    }
}
