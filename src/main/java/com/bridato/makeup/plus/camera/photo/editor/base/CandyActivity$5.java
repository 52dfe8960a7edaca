/*
 * Listens to a stream only to log when it starts, completes or fails, and ignores every item it
 * receives. Each new subscription replaces `cache` with a fresh empty map, so nothing stored there
 * survives a resubscribe.
 */
package com.bridato.makeup.plus.camera.photo.editor.base;

import com.elvaren.base.util.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

class CandyActivity$5 implements Observer {
final CandyActivity this$0;
ConcurrentHashMap<String, String> cache;

CandyActivity$5(CandyActivity this$1)
{
    super();
    this$0 = this$1;
}

@Override
public void onComplete()
{
    Logger.e("************** getRemoteData onComplete **************");
}

@Override
public void onError(Throwable throwable)
{
    Logger.e("************** getRemoteData onError : " + throwable + " **************");
}

@Override
public void onNext(Object object2)
{
}

@Override
public void onSubscribe(Disposable disposable2)
{
    Logger.e(" ************** getRemoteData onSubscribe **************");
    cache = new ConcurrentHashMap<>();
}
}
