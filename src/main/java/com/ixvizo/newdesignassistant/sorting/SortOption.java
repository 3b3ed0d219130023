/*
 * Holds one sort choice as a mutable title, request key and direction; SortAdapter creates a new
 * one on each tap, with the direction set.
 */
package com.ixvizo.newdesignassistant.sorting;

/**
 * A sort field (the "sort_by" key sent to the store) with its title and direction.
 */
public class SortOption {
    private String title;
    private String key;
    private boolean ascending;

    /**
     * Without a direction the option is descending, because ascending is passed as false.
     */
    public SortOption(String title, String key) {
        this(title, key, false);
    }

    public SortOption(String title, String key, boolean ascending) {
        this.title = title;
        this.key = key;
        this.ascending = ascending;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
