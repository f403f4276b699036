package kotlin.jvm.internal

/**
 * A declaration container backed by a Java class; `a()` returns that class.
 */
public interface h_2 {
    public fun a(): Class<*>
}
