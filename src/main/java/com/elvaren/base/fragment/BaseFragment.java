package com.elvaren.base.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's fragments: hands clicks on to {@link #onClickView(View)} and can take itself
 * off its fragment manager.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClickView(v);
    }

    protected void onClickView(View v) {
    }

    /** Removes this fragment from the manager that holds it. */
    public void detachFragment() {
        if (!isAdded())
            return;
        FragmentManager manager = getParentFragmentManager();
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
