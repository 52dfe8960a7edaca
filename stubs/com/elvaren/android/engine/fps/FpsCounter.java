// Stand-in for the render/camera engine (not available here): counts the preview's frames per
// second. Without GL no frame is drawn, so the callback never fires.
package com.elvaren.android.engine.fps;

public class FpsCounter {

    public interface Callback {
        void onFps(int fps);
    }

    private final Callback callback;

    public FpsCounter(Callback callback) {
        this.callback = callback;
    }
}
