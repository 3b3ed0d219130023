/*
 * One status in a filter list: the code and name are fixed, and only the selected flag can change
 * after construction, through setSelected.
 */
package com.ixvizo.newdesignassistant.orders;

/**
 * An order status (code and name) with its checked state in a status filter list.
 */
public class StatusModel {
    /**
     * Also public final, so the code can be read directly as well as through getCode.
     */
    public final String code;
    private final String name;
    private boolean selected;

    public StatusModel(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
