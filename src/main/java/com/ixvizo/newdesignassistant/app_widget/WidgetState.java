/*
 * Pairs an app widget's id with a mutable loading flag that callers can set and clear.
 */
package com.ixvizo.newdesignassistant.app_widget;

/**
 * widgetId is fixed at construction; loading starts false.
 */
public class WidgetState {
    public final int widgetId;
    public boolean loading = false;

    public WidgetState(int widgetId) {
        this.widgetId = widgetId;
    }
}
