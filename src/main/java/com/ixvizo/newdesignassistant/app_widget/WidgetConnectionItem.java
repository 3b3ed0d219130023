package com.ixvizo.newdesignassistant.app_widget;

/**
 * type is fixed at construction; selected starts false.
 */
public class WidgetConnectionItem {
    public final int type;
    public boolean selected = false;

    public WidgetConnectionItem(int type) {
        this.type = type;
    }
}
