/*
 * Pages a caller-supplied list of camera tab fragments and holds one selection, an index plus a
 * selected flag. That selection is pushed into a tab whenever the pager fetches it through getItem
 * or asks for its position, and into every tab on setSelection, so all tabs stay in step.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import androidx.fragment.app.Fragment;

import java.util.List;

public class CameraPresenter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<CameraTabFragment> tabs;
    private int selectedIndex = 0;
    private boolean selected = false;

    public CameraPresenter(androidx.fragment.app.FragmentManager fm, List<CameraTabFragment> tabs) {
        super(fm);
        // The list is kept as given, so getCount and getItem follow later changes the caller makes
        // to it.
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int index) {
        CameraTabFragment fragment = tabs.get(index);
        fragment.setIndex(index);
        fragment.updateSelectionState(selectedIndex, selected);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        CameraTabFragment fragment = (CameraTabFragment) object;
        if (fragment != null) {
            fragment.updateSelectionState(selectedIndex, selected);
        }

        // The base result leaves existing fragments in place; the call only refreshes their
        // selection.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * State is stored before the loop so tabs handed out later by getItem(int) get the same selection.
     */
    public void setSelection(int selectedIndex, boolean selected) {
        this.selected = selected;
        this.selectedIndex = selectedIndex;
        for (CameraTabFragment tab : tabs) {
            tab.updateSelectionState(this.selectedIndex, selected);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
