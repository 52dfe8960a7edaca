package com.elvaren.base.ui.bottomsheet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * A fragment shown as the sheet of a BottomSheetLayout of its activity.
 */
public class BottomSheetFragment extends Fragment {

    private int bottomSheetLayoutId;
    private BottomSheetLayout bottomSheetLayout;

    /** Adds this fragment in the transaction and commits it; once started, its view shows as the layout's sheet. */
    public void attach(FragmentTransaction transaction, int bottomSheetLayoutId) {
        this.bottomSheetLayoutId = bottomSheetLayoutId;
        transaction.add(this, String.valueOf(bottomSheetLayoutId)).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bottomSheetLayout == null && getView() != null) {
            bottomSheetLayout = requireActivity().findViewById(bottomSheetLayoutId);
            bottomSheetLayout.addOnSheetDismissedListener(layout -> remove());
            bottomSheetLayout.showWithSheetView(getView());
        }
    }

    /** Closes the sheet; the fragment goes once the sheet is down. */
    public void dismiss() {
        if (bottomSheetLayout != null && bottomSheetLayout.getSheetView() == getView())
            bottomSheetLayout.dismissSheet();
        else
            remove();
    }

    private void remove() {
        bottomSheetLayout = null;
        if (isAdded())
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
