// Host stand-in for the hidden framework interface com.android.internal.util.Predicate, which
// Fresco 1.3.0 needs and the SDK 35 host lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
