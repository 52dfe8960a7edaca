// Stand-in for the render/camera engine (not available here): posted on the app's bus when the
// camera has been opened.
package com.elvaren.android.engine.view.event;

public class CameraOpenedEvent {
}
