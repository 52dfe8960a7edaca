/*
 * Full-screen consent fragment from the base library, created with a click listener for the agree
 * action and an empty setupViews override, so no extra view setup runs.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.view.View;

import com.elvaren.base.eugdpr.EUGDPRFUllFragment;

public class CandyEUGDPRFragment extends EUGDPRFUllFragment {
    public static final String TAG = CandyEUGDPRFragment.class.getSimpleName();

    public static CandyEUGDPRFragment newInstance(View.OnClickListener agreeListener) {
        CandyEUGDPRFragment fragment = new CandyEUGDPRFragment();
        fragment.setAgreeListener(agreeListener);
        return fragment;
    }

    @Override
    protected void setupViews() {

    }
}
