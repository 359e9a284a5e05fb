/*
 * Immutable holder tying a name to a value of any type; both are fixed at construction and only
 * read back.
 */
package com.jaldetor.lib.remote.type;

public class NamedValue<T> {
    private static final String TAG = "Value<?>";

    private static final boolean DEBUG_ENABLED = true;

    private final String name;

    private final T value;

    public NamedValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
