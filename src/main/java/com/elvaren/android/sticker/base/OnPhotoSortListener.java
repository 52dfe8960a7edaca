package com.elvaren.android.sticker.base;

/**
 * Taps on the sticker canvas: a sticker was selected (open), the selection was dropped (close), or
 * empty space was tapped with nothing selected (toggle).
 */
public interface OnPhotoSortListener {
    void onToggle();

    void onOpen();

    void onClose();
}
