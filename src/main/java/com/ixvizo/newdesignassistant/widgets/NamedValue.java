/*
 * Pairs a display label with a string value. toString returns the label, so adapters that render
 * items through toString show it, while callers read getValue.
 */
package com.ixvizo.newdesignassistant.widgets;

/**
 * A label shown in a list or spinner, paired with the value it stands for.
 */
public class NamedValue {
    private final String label;
    private final String value;

    public NamedValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * An int value is kept as its decimal text, so 5 becomes "5".
     */
    public NamedValue(String label, int value) {
        this(label, String.valueOf(value));
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
