/*
 * Contract for building an activity's camera tab fragments around one selection listener.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.app.Activity;

import java.util.List;

public interface TabProvider {

    List<CameraTabFragment> createTabs(Activity activity, CameraTabFragment.OnTabSelectedListener listener);
}
