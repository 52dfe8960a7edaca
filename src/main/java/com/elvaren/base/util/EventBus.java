package com.elvaren.base.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app-wide event bus: one subject that every screen posts to, and a subscription per event
 * class. Events reach the subscribers on the thread that posts them.
 */
public class EventBus {

    private static EventBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static synchronized EventBus getInstance() {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** Delivers each posted event of the given class (or a subclass of it) to the consumer. */
    public <T> Disposable subscribe(Class<T> type, Consumer<? super T> consumer) {
        return bus.ofType(type).subscribe(consumer);
    }
}
