/*
 * Consumer that keeps a reference to an ActivityExternEditBase and ignores every value passed to
 * accept, so subscribing with it only consumes emissions.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import io.reactivex.functions.Consumer;

public final class ActivityExternEditBaseLambda implements Consumer {
    private final ActivityExternEditBase activity;

    @Override
    public void accept(Object obj) {
        // No action is taken on the emitted value.
    }

    public ActivityExternEditBaseLambda(ActivityExternEditBase activityExternEditBase) {
        this.activity = activityExternEditBase;
    }
}
