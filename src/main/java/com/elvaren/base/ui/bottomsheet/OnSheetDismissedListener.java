package com.elvaren.base.ui.bottomsheet;

/**
 * Told when a BottomSheetLayout's sheet has closed.
 */
public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
