/*
 * Contract for grid items carrying a selection index, section header and label.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

public interface SelectableItem {
    void setSelectionIndex(int selectionIndex);

    void setHeader(HeaderItem header);

    int getSelectionIndex();

    String getLabel();

    boolean isSelectable();
}
