// Stand-in for the platform interface com.android.internal.util.Predicate, which Android no longer
// ships (it is absent at SDK 35). ACRA 4.9.2, the crash reporter MainApp starts, still refers to it
// when it reads the process name and the log.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
