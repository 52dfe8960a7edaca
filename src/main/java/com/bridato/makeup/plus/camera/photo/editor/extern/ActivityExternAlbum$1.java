/*
 * An RxJava observer tied to an ActivityExternAlbum that logs the subscribe, error and completion
 * events of a remote-data stream. Each subscription starts a new ConcurrentHashMap in remoteCache,
 * and onNext takes no action on the items it gets.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import com.elvaren.base.util.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

class ActivityExternAlbum$1 implements Observer {
    ConcurrentHashMap<String, String> remoteCache;
    final ActivityExternAlbum album;

    ActivityExternAlbum$1(ActivityExternAlbum album) {
        this.album = album;
    }

    @Override
    public void onSubscribe(final Disposable d) {
        Logger.d("getRemoteData onSubscribe");
        // Replaced on each subscribe, so a resubscription starts from an empty map.
        this.remoteCache = new ConcurrentHashMap<>();
    }

    @Override
    public void onError(final Throwable e) {
        Logger.e("getRemoteData onError : " + e);
    }

    @Override
    public void onComplete() {
        Logger.d("getRemoteData onComplete");
    }

    @Override
    public void onNext(final Object s) {
    }
}
