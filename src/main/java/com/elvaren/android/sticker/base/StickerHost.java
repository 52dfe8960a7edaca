package com.elvaren.android.sticker.base;

/**
 * The screen that shows a sticker panel, told when the panel shows, hides and closes. Every
 * callback does nothing unless the screen overrides it.
 */
public abstract class StickerHost {

    public void onShow() {
    }

    public void onHideStart() {
    }

    public void onHideEnd() {
    }

    public void onHide() {
    }

    public void onCloseStarted() {
    }

    public void onCloseFinished() {
    }
}
