/*
 * Extends Function with an arity property giving its parameter count.
 */
package kotlin.jvm.internal


public interface o_2<out R> : Function<R> {
    public val arity: Int
}
