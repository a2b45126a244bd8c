/*
 * An immutable value: all four fields are final and set only in the constructor, and it is
 * Serializable so it can travel as an Intent extra.
 */
package com.pridelor.libbase.bean;

import java.io.Serializable;

/**
 * Colours of a page's toolbar (colour resource ids), handed to the browser as the "toolbarStyle" extra.
 * Dark means dark status-bar icons on a light toolbar.
 */
public class ToolbarStyle implements Serializable {

    private final int backgroundColorResId;
    private final int titleTextColorResId;
    /**
     * Stored and returned unchanged like the two colour ids; nothing here says whether it holds a
     * resource id or a colour value.
     */
    private final int bottomLineColor;
    private final boolean dark;

    public ToolbarStyle(int backgroundColorResId, int titleTextColorResId, int bottomLineColor, boolean dark) {
        this.backgroundColorResId = backgroundColorResId;
        this.titleTextColorResId = titleTextColorResId;
        this.bottomLineColor = bottomLineColor;
        this.dark = dark;
    }

    public int getBackgroundColorResId() {
        return backgroundColorResId;
    }

    public int getTitleTextColorResId() {
        return titleTextColorResId;
    }

    public int getBottomLineColor() {
        return bottomLineColor;
    }

    public boolean isDark() {
        return dark;
    }
}
