package com.bridato.makeup.plus.camera.photo.editor.model;

import android.graphics.drawable.Drawable;

/**
 * Pairs a title with a drawable. Both start null.
 */
public class Thumbnail {

    private String title;
    private Drawable icon;

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Only drops the reference. The drawable is not recycled or otherwise released here.
     */
    public void clearIcon() {
        if (null != this.icon) {
            this.icon = null;
        }
    }
}
