/*
 * Supplies a section header row for a FlexibleAdapter list of settings, showing one title string.
 * createViewHolder inflates the header layout and builds a HeaderViewHolder, which sets the
 * title's typeface and size and, on scaled layouts, its height and top margin. bindViewHolder then
 * only sets the title text. Headers compare equal by title, so the list can match a header by its
 * text.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractHeaderItem;
import com.elvaren.base.ui.flexibleadapter.items.IHeader;
import com.elvaren.base.ui.flexibleadapter.viewholders.SectionHeaderViewHolder;
import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

import java.util.List;

public class HeaderAdapter extends AbstractHeaderItem
        implements IHeader {

    /**
     * Null unless the title constructor runs; a null title never makes this header equal to
     * another.
     */
    private String headerTitle = null;

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                    ViewGroup parent) {
        return createItemViewHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder,
                               int position, List payloads) {
        // The cast holds because createViewHolder always returns a HeaderViewHolder.
        bindItem(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public HeaderAdapter() {
        super();
        // Every header is built here, including through the title constructor, so none can be
        // dragged or swiped and all are disabled.
        setDraggable(false);
        setEnabled(false);
        setSwipeable(false);
    }

    public HeaderAdapter(String title) {
        this();
        headerTitle = title;
    }

    public HeaderViewHolder createItemViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                 ViewGroup parent) {
        // The passed inflater goes unused; the parent's context inflates the layout without
        // attaching it, as RecyclerView requires.
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false),
                adapter);
    }

    public void bindItem(FlexibleAdapter adapter, HeaderViewHolder holder,
                         int position, List payloads) {
        holder.titleView.setText(headerTitle);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.line_setting_header;
    }

    public class HeaderViewHolder extends SectionHeaderViewHolder {
        protected TextView titleView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            // The title is looked up inside the header container, so the layout must nest
            // tv_navi_head_title under ly_navigation_header.
            RelativeLayout lyHeader = (RelativeLayout) view.findViewById(R.id.ly_navigation_header);
            titleView = (TextView) lyHeader.findViewById(R.id.tv_navi_head_title);

            CameraLayoutManager layoutMgr = CameraLayoutManager.getInstance2(view.getContext());
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()),
                    R.dimen.main_page_setting_header_font_size, new TextView[]{titleView});
            // Runs after applyTypeface so the title ends up in the default typeface with the bold
            // style, whatever style that call set.
            titleView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), Typeface.BOLD);
            // Height and top margin change only on a scaled layout; otherwise the XML values
            // stand.
            if (layoutMgr.isScaled()) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
                lp.height = (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_setting_header_height);
                lp.topMargin = (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_navigation_header_margin_top);
                titleView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject != null && inObject instanceof HeaderAdapter) {
            HeaderAdapter comparing = (HeaderAdapter) inObject;
            // Only the other header's title is null-checked, so two untitled headers are never
            // equal.
            if (comparing.headerTitle != null && comparing.headerTitle.equals(headerTitle)) {
                return true;
            }
        }
        return false;
    }
}
