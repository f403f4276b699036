/*
 * Wraps a Java Class; equality and hashing depend only on that class, and toString appends a note
 * that Kotlin reflection is not available.
 */
package kotlin.jvm.internal

public class z_2(
    private val jClass: Class<*>,
    private val moduleName: String
) : h_2 {
    override fun a(): Class<*> = jClass

    override fun equals(other: Any?): Boolean =
        other is z_2 && a() == other.a()

    override fun hashCode(): Int =
        a().hashCode()

    override fun toString(): String =
        a().toString() + " (Kotlin reflection is not available)"
}
