/*
 * Section header for the album grid, in one of two forms chosen by sectionId. A sectionId of -1
 * gives a title bar with a navigation ripple button and a content-type switch. Any other id gives
 * a section label with a select-all button. getLayoutRes and createViewHolder both branch on
 * sectionId, and bindViewHolder branches on the holder type they produced. Clicks go out through
 * HeaderActionListener and SelectAllListener. The select-all text and the underline colour follow
 * FragmentGridAlbum.selectionMode together with allSelected, which is set through setAllSelected.
 * release drops both listeners.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.ui.RippleRelativeLayout;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractHeaderItem;
import com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HeaderItem extends AbstractHeaderItem<FlexibleViewHolder> {
    private int sectionId;
    /**
     * Initial checked state of the title header's switch, applied on every bind.
     */
    private boolean switchOn = true;
    /**
     * When false the switch is made INVISIBLE rather than GONE, so it still takes its space in the
     * title bar.
     */
    private boolean switchEnabled = true;
    private boolean allSelected = false;
    /**
     * Set by setAllSelected only when the value actually changes, and cleared after each bind of a
     * section header.
     */
    private boolean selectionChanged = false;
    private boolean showSelectAll = true;
    private String title;
    /**
     * Shown instead of title only when title equals today's dateText and this is non-empty.
     */
    private String customTitle;
    /**
     * Formatted once in the constructor with the default locale and time zone, so a header that
     * outlives the day keeps comparing against the day it was created.
     */
    private String dateText;
    /**
     * Last adapter position this item was bound at as a section header; title headers never update
     * it.
     */
    private int position;

    private HeaderActionListener headerListener;
    private SelectAllListener selectAllListener;
    private Context context;

    public HeaderItem(int sectionId, Context context) {
        this.sectionId = sectionId;
        this.context = context;
        // Headers start hidden; this item never unhides itself.
        setHidden(true);
        dateText = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) inObject;

            // Two headers are equal when their sectionId matches, whatever their titles.
            return this.getSectionId() == inItem.getSectionId();
        }
        return false;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPosition() {
        return position;
    }

    public void setShowSelectAll(boolean showSelectAll) {
        this.showSelectAll = showSelectAll;
    }

    @Override
    public int getLayoutRes() {
        // -1 is the id reserved for the top title bar; every other id uses the section header
        // layout.
        if (this.sectionId == -1)
            return R.layout.item_album_recycler_title_header;
        return R.layout.item_album_recycler_header;
    }

    static class SimpleHeaderViewHolder extends FlexibleViewHolder {
        public TextView header;
        public View underline;
        public TextView selectAllButton;

        public SimpleHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);

            underline = view.findViewById(R.id.underline);
            header = view.findViewById(R.id.header);
            selectAllButton = view.findViewById(R.id.btn_select_all);

            CameraLayoutManager cameraLayout = CameraLayoutManager.getInstance2(view.getContext());
            cameraLayout.setScaledTextSize(header, R.dimen.album_grid_content_header_font_size);
            cameraLayout.setScaledTextSize(selectAllButton, R.dimen.album_grid_content_header_font_size);

            // The label and the select-all button share this scaled height, which is the same
            // dimen the underline margin in bindViewHolder is computed from.
            CameraLayoutManager.setViewHeights((int) cameraLayout.dimenToScaledPx(R.dimen.album_grid_content_header_height), header, selectAllButton);
            cameraLayout.applyTypeface(DeviceUtil.getTypeface(view.getContext()), R.dimen.album_grid_content_header_font_size, new TextView[]{header});
            cameraLayout.applyTypeface(DeviceUtil.getTypeface(view.getContext()), R.dimen.album_grid_content_header_font_size, new TextView[]{selectAllButton});
        }
    }

    static class TitleHeaderViewHolder extends FlexibleViewHolder {
        public TextView navTitle;
        public View divider;
        public RippleRelativeLayout titleLayout;
        public SwitchButton switchButton;
        public TextView titleText;

        public TitleHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);

            // Forces the title bar to the full screen width from AppSettings, overriding the width
            // given by the inflated layout.
            view.getLayoutParams().width = AppSettings.screenSize.x;
            titleLayout = view.findViewById(R.id.btn_title_header);
            titleLayout.setRippleColor(AppSettings.primaryColor);
            titleText = titleLayout.findViewById(R.id.tv_title_header);
            navTitle = view.findViewById(R.id.tv_nav_title_header);
            divider = view.findViewById(R.id.iv_title_header_divider);
            switchButton = view.findViewById(R.id.switch_content_type);

            CameraLayoutManager cameraLayout = CameraLayoutManager.getInstance2(view.getContext());
            cameraLayout.setScaledTextSize(navTitle, R.dimen.album_grid_header_font_size);
            cameraLayout.setScaledTextSize(titleText, R.dimen.album_grid_header_font_size);

            CameraLayoutManager.setViewHeights((int) cameraLayout.dimenToScaledPx(R.dimen.album_grid_header_height), titleLayout);

            int drawablePadding = (int) cameraLayout.dimenToScaledPx(R.dimen.album_grid_header_drawable_padding);
            navTitle.setCompoundDrawablePadding(drawablePadding);
            titleText.setCompoundDrawablePadding(drawablePadding);

            // The cast requires the switch's parent in the layout to be a RelativeLayout; any
            // other parent throws a ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
            layoutParams.rightMargin = (int) cameraLayout.dimenToScaledPx(R.dimen.album_grid_header_switch_right_margin);
            switchButton.setLayoutParams(layoutParams);

            cameraLayout.applyTypeface(DeviceUtil.getTypeface(view.getContext()), R.dimen.album_grid_header_font_size, new TextView[]{titleText});
            cameraLayout.applyTypeface(DeviceUtil.getTypeface(view.getContext()), R.dimen.album_grid_header_font_size, new TextView[]{navTitle});
        }
    }

    @Override
    public FlexibleViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        if (this.sectionId == -1)
            return new TitleHeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);

        return new SimpleHeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        if (holder instanceof TitleHeaderViewHolder) {
            TitleHeaderViewHolder viewHolder = (TitleHeaderViewHolder) holder;

            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            // Listeners are replaced on every bind, so a recycled holder always calls this item's
            // headerListener.
            viewHolder.titleLayout.setOnClickRippleListener(new OnClickRippleListener() {
                @Override
                public void onClickRipple(View v) {
                    if (headerListener != null) headerListener.onNavClick();
                }
            });

            viewHolder.titleText.setText(title);
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.switchButton.setVisibility(switchEnabled ? View.VISIBLE : View.INVISIBLE);
            viewHolder.switchButton.setChecked(switchOn);
            viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (headerListener != null) headerListener.onSwitchChanged(isChecked);
                }
            });

        } else {
            // Any holder that is not a TitleHeaderViewHolder is taken to be a
            // SimpleHeaderViewHolder, which matches what createViewHolder builds for ids other
            // than -1.
            SimpleHeaderViewHolder viewHolder = (SimpleHeaderViewHolder) holder;

            viewHolder.header.setVisibility(View.VISIBLE);

            // For example, with today's date as title and customTitle set to a non-empty string,
            // the label shows customTitle. With any other title, or a null or empty customTitle,
            // it shows title, and a null title leaves the label empty.
            if (dateText != null && getTitle() != null && getTitle().equals(dateText) && customTitle != null && !customTitle.equals(""))
                viewHolder.header.setText(customTitle);
            else
                viewHolder.header.setText(getTitle());

            if (viewHolder.selectAllButton != null) {
                if (showSelectAll) {
                    viewHolder.selectAllButton.setVisibility(View.VISIBLE);
                    viewHolder.selectAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position here is the bindViewHolder parameter captured at bind time,
                            // not the field, and it is passed on as the section argument.
                            if (selectAllListener != null) selectAllListener.onSelectAllClick(position);
                        }
                    });
                } else {
                    viewHolder.selectAllButton.setVisibility(View.GONE);
                }
            }

            this.position = position;

            // Without a context the whole styling block is skipped, so a recycled holder keeps the
            // colours and text of its previous bind.
            if (context != null) {
                DisplayHelper d = DisplayHelper.getInstance(context);
                // The deselect style needs both conditions: the grid is in selection mode and
                // every item in this section is selected.
                if (FragmentGridAlbum.selectionMode && allSelected) {
                    Paint.FontMetrics metrics = viewHolder.selectAllButton.getPaint().getFontMetrics();
                    float textHeight = Math.abs(metrics.top - metrics.bottom);

                    // Pulls the underline up by half the spare height around the text, then down
                    // by 4 dp. For example, a 40 px header, 20 px text and 4 dp = 8 px give -(40 -
                    // 20) / 2 + 8 = -2 px top margin.
                    int marginVerticalPx = (int) -((d.dimenToScaledPx(R.dimen.album_grid_content_header_height) - textHeight) / 2) + d.dpIntToScaledPx(4);
                    DisplayHelper.setViewMargins(0, marginVerticalPx, 0, 0, viewHolder.underline);

                    viewHolder.underline.setBackgroundColor(AppSettings.primaryColor);

                    viewHolder.selectAllButton.setTextColor(AppSettings.primaryColor);
                    viewHolder.selectAllButton.setText(context.getString(R.string.album_deselect_all));
                } else {
                    // Leaving selection mode or rebinding without all items selected clears the
                    // flag directly, without setting selectionChanged.
                    allSelected = false;

                    Paint.FontMetrics metrics = viewHolder.selectAllButton.getPaint().getFontMetrics();
                    float textHeight = Math.abs(metrics.top - metrics.bottom);

                    int marginVerticalPx = (int) -((d.dimenToScaledPx(R.dimen.album_grid_content_header_height) - textHeight) / 2) + d.dpIntToScaledPx(4);
                    DisplayHelper.setViewMargins(0, marginVerticalPx, 0, 0, viewHolder.underline);
                    viewHolder.underline.setBackgroundColor(AppSettings.accentColor);

                    viewHolder.selectAllButton.setTextColor(AppSettings.accentColor);
                    viewHolder.selectAllButton.setText(context.getString(R.string.album_select_all));
                }
            }
            // Only section-header binds clear the flag; binding the title bar leaves it as it was.
            selectionChanged = false;
        }

        // Logs at error level on every bind of either header form.
        Logger.e("header " + position + " " + getTitle() + " " + getSectionId());
    }

    public void setAllSelected(boolean allSelected) {
        // Setting the same value again leaves selectionChanged untouched, so the flag reflects
        // only real transitions since the last section-header bind.
        if (this.allSelected != allSelected) {
            selectionChanged = true;
        }
        this.allSelected = allSelected;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    @Override
    public void release() {
        // Drops both listener references so this item no longer calls back into its owner.
        if (headerListener != null) {
            headerListener = null;
        }
        if (selectAllListener != null) {
            selectAllListener = null;
        }
    }

    public interface HeaderActionListener {
        void onNavClick();

        void onSwitchChanged(boolean isOn);
    }

    public interface SelectAllListener {
        /**
         * Receives the header's adapter position as captured at its last bind.
         */
        void onSelectAllClick(int section);
    }

    public void setSelectAllListener(SelectAllListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }
}
