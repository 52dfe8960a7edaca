/*
 * Holds a section header's row, handing the view, adapter and header flag to FlexibleViewHolder,
 * which forwards clicks and long presses.
 */
package com.elvaren.base.ui.flexibleadapter.viewholders;

import android.view.View;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;

/**
 * The holder of a section's header row.
 */
public class SectionHeaderViewHolder extends FlexibleViewHolder {

    public SectionHeaderViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
