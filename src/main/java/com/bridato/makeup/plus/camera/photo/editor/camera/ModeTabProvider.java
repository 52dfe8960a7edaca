/*
 * Supplies the camera's shot-mode tabs, photo then video, both enabled, titled from string
 * resources and sharing one selection listener. Each call builds a fresh list of fresh fragments;
 * list order sets pager order when fed to CameraPresenter, so photo sits at index 0.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.app.Activity;

import com.bridato.makeup.plus.camera.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

public class ModeTabProvider implements TabProvider {

    @Override
    public List<CameraTabFragment> createTabs(Activity activity, CameraTabFragment.OnTabSelectedListener listener) {
        List<CameraTabFragment> tabs = new ArrayList<>();

        TabItem item = new TabItem();
        item.setTitle(activity.getString(R.string.camera_shot_mode_photo));
        item.setEnabled(true);
        CameraTabFragment tab = CameraTabFragment.newInstance(item);
        tab.setListener(listener);
        tabs.add(tab);

        item = new TabItem();
        item.setTitle(activity.getString(R.string.camera_shot_mode_video));
        item.setEnabled(true);
        tab = CameraTabFragment.newInstance(item);
        tab.setListener(listener);
        tabs.add(tab);

        return tabs;
    }
}
