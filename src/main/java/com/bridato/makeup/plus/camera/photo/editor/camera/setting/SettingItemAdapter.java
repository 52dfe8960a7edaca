/*
 * Turns one settings entry into a list row for a FlexibleAdapter, choosing layout and view holder
 * from the entry's type code: 1 checkbox, 2 switch, 3 row with a consent button, 4 timestamp logo
 * picker, 5 version line, and anything else a plain row. createViewHolder builds the holder, and
 * bindItem copies the entry into it and stores the entry on the holder so its click handlers can
 * call back into the entry. bindItem also records the row's context, which the consent click, the
 * logo picker and resizeToResource read later. The logo row reads and writes the shared
 * AppSettings.selectedFilterId and isNightMode and keeps its shown drawable in this adapter.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.eugdpr.GdprConsent;
import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.ui.RippleConstraintLayout;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.TextDrawableFactory;
import com.elvaren.base.ui.TextDrawableFactory.TextDrawable;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractFlexibleItem;
import com.elvaren.base.ui.flexibleadapter.items.IHeader;
import com.elvaren.base.ui.flexibleadapter.items.ISectionable;
import com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder;
import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoAdapter;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.SwitchButton;

import java.util.List;

public class SettingItemAdapter extends AbstractFlexibleItem
        implements ISectionable {

    /**
     * The wrapped entry; equals compares it by identity, and every bind copies it onto the holder.
     */
    private FragmentSetting.SettingItem settingItem;
    private IHeader subItemListener;
    /**
     * Set by bindItem from the bound row's view; null before the first bind.
     */
    private Context context;
    /**
     * Drawable last shown by the logo row; kept across binds, so a bind that finds no drawable at
     * the saved index shows the previous one again.
     */
    private TextDrawable logoDrawable;

    public SettingItemAdapter(FragmentSetting.SettingItem item) {
        settingItem = item;
    }

    public FragmentSetting.SettingItem getSettingItem() {
        return settingItem;
    }

    @Override
    public int getLayoutRes() {
        // A null entry falls back to the plain item layout, matching the null branch of
        // createItemViewHolder.
        if (settingItem == null) return R.layout.line_setting_item;
        // item types: 1 check box, 2 switch, 3 button, 4 logo, 5 version
        switch (settingItem.getType()) {
            case 1:
                return R.layout.line_setting_item;
            case 2:
                return R.layout.line_setting_item;
            case 3:
                return R.layout.line_setting_item_button;
            case 4:
                return R.layout.line_setting_item_logo;
            case 5:
                return R.layout.line_setting_item_version;
            default:
                return R.layout.line_setting_item;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                    ViewGroup parent) {
        return createItemViewHolder(adapter, inflater, parent);
    }

    public FlexibleViewHolder createItemViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                                   ViewGroup parent) {
        if (settingItem == null) {
            return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
        }
        // Each case must inflate the layout that getLayoutRes picks for the same type, because the
        // holder constructors look up that layout's view ids; for example type 4 inflates
        // line_setting_item_logo, where LogoViewHolder finds btn_select_date and tv_date.
        switch (settingItem.getType()) {
            case 1:
                return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
            case 2:
                return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
            case 3:
                return new WithdrawViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
            case 4:
                return new LogoViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
            case 5:
                return new VersionViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
            default:
                return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false), adapter);
        }
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder,
                               int position, List payloads) {
        // The cast holds because createViewHolder only returns FlexibleViewHolder subclasses.
        bindItem(adapter, (FlexibleViewHolder) holder, position, payloads);
    }

    public void bindItem(FlexibleAdapter adapter, FlexibleViewHolder holder,
                         int position, List payloads) {
        if (holder != null && holder.getContentView() != null) {
            // Overwritten on each bind; a holder without a content view leaves the earlier context
            // in place.
            context = holder.getContentView().getContext();
        }
        if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder _holder = (SwitchViewHolder) holder;
            _holder.settingItem = settingItem;

            // A summary, when present, replaces the title.
            if (settingItem.getSummary() == null) {
                _holder.titleView.setText(settingItem.getTitle());
            } else {
                _holder.titleView.setText(settingItem.getSummary());
            }

            // Both branches set visibility because holders are reused across rows and could
            // otherwise keep another row's hint.
            if (settingItem.getDisplayValue() != null) {
                _holder.hintView.setVisibility(View.VISIBLE);
                _holder.hintView.setText(settingItem.getDisplayValue());
            } else _holder.hintView.setVisibility(View.GONE);

            if (settingItem.getIcon() != null) {
                _holder.hintIcon.setImageDrawable(settingItem.getIcon());
                _holder.hintIcon.setVisibility(View.VISIBLE);
            } else {
                _holder.hintIcon.setImageDrawable(null);
                _holder.hintIcon.setVisibility(View.GONE);
            }

            // Locked rows are dimmed to 20% opacity and their container and title disabled;
            // unlocked rows get both back.
            if (settingItem.isLocked()) {
                _holder.rippleContainer.setAlpha(0.2f);
                _holder.rippleContainer.setEnabled(false);
                _holder.titleView.setEnabled(false);
            } else {
                _holder.rippleContainer.setAlpha(1.0f);
                _holder.rippleContainer.setEnabled(true);
                _holder.titleView.setEnabled(true);
            }

            switch (settingItem.getType()) {
                case 1:
                    // Type 1 shows only the checkbox, checked when the entry matches the current
                    // state.
                    _holder.checkBox.setButtonDrawable(R.drawable.draw_cb_setting);
                    _holder.checkBox.setVisibility(View.VISIBLE);
                    _holder.switchButton.setVisibility(View.GONE);

                    _holder.checkBox.setChecked(settingItem.matchesCurrentState());
                    break;
                case 2:
                    _holder.checkBox.setVisibility(View.GONE);
                    _holder.switchButton.setVisibility(View.VISIBLE);
                    // The switch shows the inverse of the stored toggle value: checked means
                    // readToggleValue returned false, and the click handler keeps the same
                    // inversion.
                    _holder.switchButton.setCheckedNotAnimation(!settingItem.readToggleValue());

                    _holder.switchButton.setDrawableResIds(
                            R.drawable.setting_switch_frame,
                            R.drawable.setting_switch_state_normal,
                            R.drawable.setting_switch_state_mask,
                            R.drawable.setting_selector_switch_slider);
                    break;
                default:
                    _holder.checkBox.setVisibility(View.GONE);
                    _holder.switchButton.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof WithdrawViewHolder) {
            WithdrawViewHolder _holder = (WithdrawViewHolder) holder;
            _holder.settingItem = settingItem;
            if (settingItem.getSummary() == null) {
                _holder.titleView.setText(settingItem.getTitle());
            } else {
                _holder.titleView.setText(settingItem.getSummary());
            }

            if (settingItem.getDisplayValue() != null) {
                _holder.hintView.setVisibility(View.VISIBLE);
                _holder.hintView.setText(settingItem.getDisplayValue());
            } else
                _holder.hintView.setVisibility(View.GONE);

            // Only the row whose key is privacy, ignoring case, can show the consent button, and
            // only when GdprConsent reports that consent is required; any other key hides it.
            if (settingItem.getKey().equalsIgnoreCase("privacy")) {
                if (GdprConsent.isRequired()) {
                    _holder.withdrawButton.setVisibility(View.VISIBLE);
                    // The lambda hands the bound holder to onWithdrawClick so it can restyle that
                    // row's button.
                    _holder.withdrawButton.setOnClickListener(view -> onWithdrawClick(holder, view));
                }
            } else _holder.withdrawButton.setVisibility(View.GONE);

            if (settingItem.getIcon() != null) {
                _holder.hintIcon.setImageDrawable(settingItem.getIcon());
                _holder.hintIcon.setVisibility(View.VISIBLE);
            } else {
                _holder.hintIcon.setImageDrawable(null);
                _holder.hintIcon.setVisibility(View.GONE);
            }
            if (settingItem.isLocked()) {
                _holder.rippleContainer.setAlpha(0.2f);
                _holder.rippleContainer.setEnabled(false);
                _holder.titleView.setEnabled(false);
            } else {
                _holder.rippleContainer.setAlpha(1.0f);
                _holder.rippleContainer.setEnabled(true);
                _holder.titleView.setEnabled(true);
            }
        } else if (holder instanceof LogoViewHolder) {
            LogoDataManager dataManager;
            LogoViewHolder _holder = (LogoViewHolder) holder;
            _holder.settingItem = settingItem;

            _holder.logoView.setVisibility(View.VISIBLE);

            // The localized label needs the context captured above; without it a fixed English
            // label is used.
            if (context != null) {
                _holder.titleView.setText(context.getResources().getString(R.string.watermark_date));
            } else {
                _holder.titleView.setText("Timestamp");
            }

            dataManager = _holder.settingItem.getLogoManager();
            // A selectedFilterId of -1 means no timestamp is chosen and shows the placeholder
            // image with the label; 0 or more indexes the manager's date drawables.
            if (AppSettings.selectedFilterId > -1) {
                // The size check keeps the index in range; with no manager, no list or too short a
                // list, logoDrawable is left as it was.
                if (dataManager != null && dataManager.getDateDrawables() != null
                        && dataManager.getDateDrawables().size() > AppSettings.selectedFilterId) {
                    this.logoDrawable = (TextDrawable) dataManager.getDateDrawables().get(AppSettings.selectedFilterId);
                }

                if (logoDrawable != null) {

                    // The color filter is cleared before display, and the logo view is resized to
                    // the drawable's content size.
                    logoDrawable.clearColorFilter();
                    _holder.logoView.setImageDrawable(logoDrawable);
                    resizeToDrawable(_holder.logoView, logoDrawable);
                }
                _holder.titleView.setVisibility(View.GONE);
            } else {
                _holder.logoView.setImageResource(R.drawable.setting_logo_none);
                _holder.titleView.setVisibility(View.VISIBLE);
            }

            // A new listener is handed to the entry on every bind and captures this holder, so
            // picks update the holder bound last.
            _holder.settingItem.setLogoType(new LogoAdapter.OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int id) {
                    // the panel may make its manager after this row was bound
                    LogoDataManager dataManager = _holder.settingItem.getLogoManager();
                    // Picker position 0 means none; position n selects date drawable n-1. For
                    // example, picking 3 shows drawable index 2 and stores selectedFilterId 2,
                    // which the next bind reads back at index 2.
                    if (id == 0) {
                        AppSettings.isNightMode = false;
                        AppSettings.selectedFilterId = -1;
                        // Restores the placeholder image and sizes the view to that resource's
                        // intrinsic size.
                        _holder.logoView.setImageResource(R.drawable.setting_logo_none);
                        _holder.titleView.setVisibility(View.VISIBLE);
                        resizeToResource(_holder.logoView, R.drawable.setting_logo_none);
                    } else {
                        AppSettings.isNightMode = true;

                        if (dataManager != null && dataManager.getDateDrawables() != null
                                && dataManager.getDateDrawables().size() > id - 1) {
                            TextDrawable dateDrawable = (TextDrawable) dataManager.getDateDrawables().get(id - 1);

                            if (dateDrawable != null) {
                                // The shown drawable is built by the factory from the chosen
                                // drawable's text with the DATE type and a factor of 0.3, and it
                                // becomes the adapter's logoDrawable.
                                logoDrawable = new TextDrawableFactory(context).createDrawable(dateDrawable.getText(),
                                        TextDrawableFactory.Type.DATE, 0.3f);
                                if (logoDrawable != null) {
                                    logoDrawable.clearColorFilter();
                                    _holder.logoView.setImageDrawable(logoDrawable);
                                    resizeToDrawable(_holder.logoView, logoDrawable);
                                }
                            }


                        }
                        // Stored even when the list had no drawable for that position; a later
                        // bind then finds the index out of range and keeps the old drawable.
                        AppSettings.selectedFilterId = id - 1;
                        _holder.titleView.setVisibility(View.GONE);
                    }
                    // The choice is stored, the data manager refreshed and the list hidden after both
                    // none and a real choice.
                    if (dataManager != null) {
                        // Refresh and save run only when a manager exists; hideLogoList runs in
                        // every case.
                        dataManager.refreshAllDates();
                        dataManager.saveTimestampPrefs();
                    }
                    _holder.settingItem.hideLogoList();
                }
            });
        } else if (holder instanceof VersionViewHolder) {
            VersionViewHolder _holder = (VersionViewHolder) holder;
            // The version text is a fixed string, not read from the entry.
            _holder.versionView.setText("Lastest Version");
        }
    }

    private void onWithdrawClick(FlexibleViewHolder holder, View view) {
        // toggle flips consent and returns the new accepted state, using the context captured in
        // bindItem.
        boolean isAccepted = GdprConsent.toggle(context);

        WithdrawViewHolder _holder = (WithdrawViewHolder) holder;
        _holder.updateWithdrawState(isAccepted);

        // The same accepted state goes to the entry's animateLogoList after the button is
        // restyled.
        settingItem.animateLogoList(isAccepted);
    }

    @Override
    public boolean equals(Object inObject) {
        // Equal only when both wrap the very same entry object; entries with equal contents in
        // different objects do not match.
        return inObject instanceof SettingItemAdapter
                && ((SettingItemAdapter) inObject).settingItem == this.settingItem;
    }

    @Override
    public IHeader getHeader() {
        // Null until setHeader stores a header.
        return subItemListener;
    }

    @Override
    public void setHeader(IHeader subItemListener) {
        this.subItemListener = subItemListener;
    }

    public class SwitchViewHolder extends FlexibleViewHolder {
        /**
         * The entry bound last; null until the first bind, so the click handler checks it.
         */
        private FragmentSetting.SettingItem settingItem = null;
        private ConstraintLayout container;
        private RippleConstraintLayout rippleContainer;
        private TextView titleView;
        private TextView hintView;
        private ImageView hintIcon;
        private SwitchButton switchButton;
        private CheckBox checkBox;

        public SwitchViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            rippleContainer = (RippleConstraintLayout) itemView.findViewById(R.id.btn_item);
            rippleContainer.setRippleDelayClick(false);
            rippleContainer.setRippleColor(0x903C3C3C);
            titleView = (TextView) itemView.findViewById(R.id.tv_setting_item_title);
            hintView = (TextView) itemView.findViewById(R.id.tv_setting_item_hint);
            hintIcon = (ImageView) itemView.findViewById(R.id.iv_setting_hint);
            switchButton = (SwitchButton) itemView.findViewById(R.id.btn_setting_switch);
            checkBox = (CheckBox) itemView.findViewById(R.id.btn_setting_check);

            titleView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));
            hintView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));

            // Both controls are disabled so they take no touches themselves; only the row's ripple
            // click changes them, through the handler below.
            switchButton.setEnabled(false);
            checkBox.setEnabled(false);

            rippleContainer.setOnClickRippleListener(new OnClickRippleListener() {

                @Override
                public void onClickRipple(View view) {
                    // The entry's button action runs first on every click, before any checkbox or
                    // switch update.
                    if (settingItem != null) {
                        settingItem.performButtonAction();
                    }
                    if (checkBox != null && checkBox.getVisibility() == View.VISIBLE && settingItem != null) {
                        // The entry decides the new checkbox state: applyValue gets the current
                        // checked state, and its result is shown.
                        checkBox.setChecked(settingItem.applyValue(checkBox.isChecked()));
                    }
                    if (switchButton != null && switchButton.getVisibility() == View.VISIBLE) {
                        // The switch flips only if applyToggle returns true. applyToggle gets the
                        // old checked state, which under the inverted display is the new stored
                        // value: stored true shows unchecked, a tap makes newStatus true,
                        // applyToggle(false) runs, and on success the switch shows checked.
                        boolean newStatus = !switchButton.isChecked();
                        if (settingItem != null) {
                            if (settingItem.applyToggle(!newStatus)) {
                                switchButton.setChecked(newStatus);
                            }
                        } else {
                            // Without an entry the switch flips with no check.
                            switchButton.setChecked(newStatus);
                        }
                    }
                }
            });

            CameraLayoutManager layoutMgr = CameraLayoutManager.getInstance2(view.getContext());
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), R.dimen.main_page_setting_element_header_font_size, new TextView[]{titleView});
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), R.dimen.main_page_setting_element_hint_font_size, new TextView[]{hintView});
            // Row height, icon top padding, row left padding and checkbox right padding take
            // scaled values only on a scaled layout; otherwise the XML values stand.
            if (layoutMgr.isScaled()) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                lp.height = (int) layoutMgr.dimenToScaledPx(R.dimen.setting_item_height);
                container.setLayoutParams(lp);
                hintIcon.setPadding(hintIcon.getPaddingLeft(),
                        (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_setting_element_top_hint_image_padding_top),
                        hintIcon.getPaddingRight(),
                        hintIcon.getPaddingBottom());
                rippleContainer.setPadding(
                        (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_navigation_content_lpadding),
                        rippleContainer.getPaddingTop(), rippleContainer.getPaddingRight(),
                        rippleContainer.getPaddingBottom());
                checkBox.setPadding(checkBox.getPaddingLeft(),
                        checkBox.getPaddingTop(),
                        (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_setting_element_padding_right),
                        checkBox.getPaddingBottom());
            }
        }
    }

    public class WithdrawViewHolder extends FlexibleViewHolder {
        private FragmentSetting.SettingItem settingItem = null;
        private ConstraintLayout container;
        private RippleConstraintLayout rippleContainer;
        private TextView titleView;
        private TextView hintView;
        private ImageView hintIcon;
        private ScaleTextView withdrawButton;

        public WithdrawViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            rippleContainer = (RippleConstraintLayout) itemView.findViewById(R.id.btn_item);
            rippleContainer.setRippleColor(0x903C3C3C);
            titleView = (TextView) itemView.findViewById(R.id.tv_setting_item_title);
            hintView = (TextView) itemView.findViewById(R.id.tv_setting_item_hint);
            hintIcon = (ImageView) itemView.findViewById(R.id.iv_setting_hint);
            withdrawButton = (ScaleTextView) itemView.findViewById(R.id.btn_withdraw);

            withdrawButton.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));
            // Starts from the stored consent state; onWithdrawClick updates it after each toggle.
            updateWithdrawState(GdprConsent.isAccepted(view.getContext()));
            titleView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));
            hintView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));

            rippleContainer.setOnClickRippleListener(new OnClickRippleListener() {
                @Override
                public void onClickRipple(View view) {
                    // A row click runs only the entry's button action; the consent button gets its
                    // own listener in bindItem.
                    if (settingItem != null) {
                        settingItem.performButtonAction();
                    }
                }
            });

            CameraLayoutManager layoutMgr = CameraLayoutManager.getInstance2(view.getContext());
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), R.dimen.main_page_setting_element_header_font_size, new TextView[]{titleView});
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), R.dimen.main_page_setting_element_hint_font_size, new TextView[]{hintView});
            // Scaled layouts get the same height and padding overrides as the switch row, minus
            // the checkbox padding.
            if (layoutMgr.isScaled()) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                lp.height = (int) layoutMgr.dimenToScaledPx(R.dimen.setting_item_height);
                container.setLayoutParams(lp);
                hintIcon.setPadding(hintIcon.getPaddingLeft(),
                        (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_setting_element_top_hint_image_padding_top),
                        hintIcon.getPaddingRight(),
                        hintIcon.getPaddingBottom());
                rippleContainer.setPadding(
                        (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_navigation_content_lpadding),
                        rippleContainer.getPaddingTop(), rippleContainer.getPaddingRight(),
                        rippleContainer.getPaddingBottom());
            }
        }

        private void updateWithdrawState(boolean isAccepted) {
            // Accepted shows the withdraw label in grey at 30% opacity; not accepted shows the
            // accept label in the app's primary color at full opacity.
            withdrawButton.setText(isAccepted ? R.string.eugdpr_withdraw : R.string.eugdpr_accept);
            withdrawButton.setTextColor(isAccepted ? Color.parseColor("#757575") : AppSettings.primaryColor);
            withdrawButton.setAlpha(isAccepted ? 0.3f : 1.0f);
        }
    }

    public class LogoViewHolder extends FlexibleViewHolder {
        /**
         * Set on each bind; the click listener ignores clicks until then.
         */
        private FragmentSetting.SettingItem settingItem = null;
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Masking drops the pointer index bits, so multi-touch events still match the
                // plain action constants.
                final int MASKED_ACTION = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                switch (MASKED_ACTION) {
                    case MotionEvent.ACTION_DOWN:
                        if (logoView != null) {
                            // Pressing shrinks the logo and label to 80%; up or cancel restores
                            // full size.
                            logoView.setScaleX(0.8f);
                            logoView.setScaleY(0.8f);
                        }
                        if (titleView != null) {
                            titleView.setScaleX(0.8f);
                            titleView.setScaleY(0.8f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (logoView != null) {
                            logoView.setScaleX(1f);
                            logoView.setScaleY(1f);
                        }
                        if (titleView != null) {
                            titleView.setScaleX(1f);
                            titleView.setScaleY(1f);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the container's click listener
                // still fires.
                return false;
            }
        };
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingItem != null) {
                    // Any tap on the row sends action code 1 to the entry.
                    settingItem.onLogoAction(1);
                }
            }
        };
        private ConstraintLayout container;
        private ImageView logoView;
        private TextView titleView;

        public LogoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            logoView = (ImageView) itemView.findViewById(R.id.btn_select_date);

            titleView = (TextView) itemView.findViewById(R.id.tv_date);


            CameraLayoutManager layoutMgr = CameraLayoutManager.getInstance2(view.getContext());
            // Below a scale of 1 the font size is scaled; at 1 or above the unscaled resource size
            // is used.
            float logoFontSize = (layoutMgr.getScale() < 1.0f) ?
                    layoutMgr.dimenToScaledPx(R.dimen.main_page_setting_element_logo_font_size) :
                    view.getResources().getDimension(R.dimen.main_page_setting_element_logo_font_size);
            titleView.setTypeface(DeviceUtil.getLogoTypeface(view.getContext()));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, logoFontSize);
            container.setOnTouchListener(touchListener);
            container.setOnClickListener(clickListener);

            // On scaled layouts the row height is scaled, and the logo gets one scaled value for
            // all four margins.
            if (layoutMgr.isScaled()) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                lp.height = (int) layoutMgr.dimenToScaledPx(R.dimen.setting_item_height);
                container.setLayoutParams(lp);

                int padding = (int) layoutMgr.dimenToScaledPx(R.dimen.main_page_setting_element_functional_logo_padding_tb);

                lp = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
                lp.setMargins(padding, padding, padding, padding);
                logoView.setLayoutParams(lp);
            }
        }
    }

    public class VersionViewHolder extends FlexibleViewHolder {
        private TextView titleView;
        private TextView versionView;

        public VersionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            titleView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));

            versionView = (TextView) itemView.findViewById(R.id.tv_version);
            versionView.setTypeface(DeviceUtil.getDefaultTypeface(view.getContext()));

            CameraLayoutManager layoutMgr = CameraLayoutManager.getInstance2(view.getContext());
            // Title and version text both use the header font size.
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), R.dimen.main_page_setting_element_header_font_size, new TextView[]{titleView});
            layoutMgr.applyTypeface(DeviceUtil.getDefaultTypeface(view.getContext()), R.dimen.main_page_setting_element_header_font_size, new TextView[]{versionView});
        }
    }

    /**
     * The view is resized to the drawable's own size: getContentWidth/getContentHeight for a TextDrawable,
     * intrinsic size otherwise. Fractions are truncated to whole pixels.
     */
    private void resizeToDrawable(View v, Drawable resource) {
        // The cast requires the view to sit directly in a ConstraintLayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        if (resource instanceof TextDrawable) {
            TextDrawable textDrawable = (TextDrawable) resource;
            lp.width = (int) textDrawable.getContentWidth();
            lp.height = (int) textDrawable.getContentHeight();
        } else {
            lp.width = resource.getIntrinsicWidth();
            lp.height = resource.getIntrinsicHeight();
        }
        v.setLayoutParams(lp);
    }

    private void resizeToResource(View v, int resId) {
        // Does nothing until bindItem has captured a context, since the drawable cannot be loaded
        // without one.
        if (context != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            Drawable resource = ResourcesCompat.getDrawable(context.getResources(), resId, null);
            // The view takes the resource drawable's intrinsic width and height.
            lp.width = resource.getIntrinsicWidth();
            lp.height = resource.getIntrinsicHeight();
            v.setLayoutParams(lp);
        }
    }
}
