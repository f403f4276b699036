package kotlin.jvm.internal

import dt.i_2

/**
 * Adds arity, the parameter count of the represented function.
 */
public interface o_2<out R> : i_2<R> {
    public val arity: Int
}
