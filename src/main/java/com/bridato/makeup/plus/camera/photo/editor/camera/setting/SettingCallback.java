/*
 * Callbacks that report an expand or collapse change and a primary action.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

public interface SettingCallback {
    void onStateChanged(boolean isExpanded);

    void onPrimaryAction();
}
