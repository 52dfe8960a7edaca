/*
 * Consumer that keeps a reference to an ActivityExternAlbum and ignores every value passed to
 * accept, so subscribing with it only consumes emissions.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import io.reactivex.functions.Consumer;

public final class ActivityExternAlbumLambda implements Consumer {
    private final ActivityExternAlbum activity;

    @Override
    public void accept(Object obj) {
        // No action is taken on the emitted value.
    }

    public ActivityExternAlbumLambda(ActivityExternAlbum activityExternAlbum) {
        this.activity = activityExternAlbum;
    }
}
