/*
 * Plain holder for a tab's title and its checked and enabled flags, read and written through
 * getters and setters.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

public class TabItem {

    private String title;
    private boolean checked;
    /**
     * Starts false, so a tab stays disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Whether the tab carries the "new" badge; no tab does yet. */
    public boolean isNew() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
