/*
 * Consumer holding the CameraActivity passed to its constructor; accept takes any item and does
 * nothing with it or the activity.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import io.reactivex.functions.Consumer;

public final class _$$Lambda$CameraActivity$2jS_jG7Fo0_lHFVK7JzI2Blxdi4 implements Consumer {
    private final CameraActivity f$0;

    public _$$Lambda$CameraActivity$2jS_jG7Fo0_lHFVK7JzI2Blxdi4(CameraActivity cameraActivity) {
        this.f$0 = cameraActivity;
    }

    @Override
    public final void accept(Object obj) {
    }
}
