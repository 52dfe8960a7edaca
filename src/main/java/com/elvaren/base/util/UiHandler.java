package com.elvaren.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main thread that hands each message to its listener, held weakly so that a
 * pending message does not keep a closed screen alive. Without a listener, subclasses override
 * handleMessage.
 */
public class UiHandler extends Handler {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageListener> listener;

    public UiHandler() {
        this(null);
    }

    public UiHandler(MessageListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener target = listener.get();
        if (target != null)
            target.handleMessage(msg);
    }
}
