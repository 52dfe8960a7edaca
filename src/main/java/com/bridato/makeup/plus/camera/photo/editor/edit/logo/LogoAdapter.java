/*
 * Lists date stamps in a RecyclerView: row 0 is a control that turns the stamp off, and each later
 * row n shows the drawable at index n-1 of the list that LogoDataManager owns, which the adapter
 * holds as the same list object. A click on a holder's container goes to positionListener, which
 * records the new selectedPosition, rebinds the old and new rows so their highlight moves, and
 * forwards the row to the outside selectionListener. Binding reads watermarkOff, scale and
 * selectedPosition, so their setters change what is shown only on the next bind of each row.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.logo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.TextDrawableFactory;
import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

import java.util.ArrayList;

public class LogoAdapter extends RecyclerView.Adapter {

    /**
     * These view type codes are only returned by getItemViewType; createLogoViewHolder inflates
     * the same layout whatever the type.
     */
    private final int viewTypeDefault = 1;
    private final int viewTypeDate = 2;
    private final int viewTypeWatermark = 3;

    private Context context;
    private ArrayList<TextDrawableFactory.TextDrawable> logoDrawables;
    private LogoDataManager dataManager;
    private int mode;
    /**
     * Adapter row index, not format index: 0 is the off control and row n is format n-1; -1 means
     * no row is highlighted.
     */
    private int selectedPosition = -1;
    private OnPositionSelectedListener selectionListener;
    private boolean enabled;
    private boolean watermarkOff = false;

    /**
     * Used only on the off control when watermarkOff is set, reduced by 0.2 there, so a scale of 1
     * gives 0.8.
     */
    private float scale = 1f;
    private int logoPadding;
    private boolean enabledOnLoad = false;

    /**
     * Starts as an empty non-null listener; every holder created later writes its own value back
     * into this field through setStateListener.
     */
    private LogoListenerHolder.LogoStateListener stateListener = new LogoListenerHolder.LogoStateListener() {
    };

    private FragmentLogo.SilentListener fragmentListener;

    public LogoAdapter(Context context, LogoDataManager dataManager) {
        this.context = context;
        this.dataManager = dataManager;
        // Same list object the manager clears and refills, so a later updateDateStamps changes
        // this adapter's rows once it is notified.
        logoDrawables = this.dataManager.getDateDrawables();
    }

    public LogoAdapter(Context context, LogoDataManager dataManager, boolean enableOnLoad) {
        this.context = context;
        this.dataManager = dataManager;
        logoDrawables = this.dataManager.getDateDrawables();
        this.enabledOnLoad = enableOnLoad;
    }

    public void setSelectionListener(OnPositionSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }

    /**
     * Takes a format index and turns it into a row: 2 becomes row 3, and -1 or any negative value
     * becomes row 0, the off control. It only tells selectionListener and does not notify the
     * adapter, so rows keep their old highlight until rebound.
     */
    public void selectPosition(int position) {
        if (position > -1) {
            selectedPosition = position + 1;
        } else {
            selectedPosition = 0;
        }

        if (selectionListener != null) {
            selectionListener.onPositionSelected(selectedPosition);
        }
    }

    public void setFragmentListener(FragmentLogo.SilentListener listener) {
        fragmentListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLogoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLogoViewHolder((LogoViewHolder) holder, position);
    }

    /**
     * Called for every view type alike; the holder gets this adapter's positionListener, which
     * already exists because field initializers run before any holder is made.
     */
    public LogoViewHolder createLogoViewHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_date_logo, parent, false);

        LogoViewHolder holder = new LogoViewHolder(parentView);
        // Same padding on all four sides, taken from setLogoSize; it must be set before holders
        // are created to affect them.
        parentView.setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
        holder.setPositionListener(positionListener);
        holder.setStateListener(stateListener);

        return holder;
    }

    /**
     * Row 0 is drawn from a resource icon; other rows take their drawable from the shared list;
     * the highlight step at the end applies to both.
     */
    public void bindLogoViewHolder(LogoViewHolder holder, int position) {

        if (position == 0) {
            // first item turns the watermark off

            BitmapDrawable defaultIcon = null;
            // With watermarkOff the control is shown as a plain image; otherwise it is a labelled
            // text with the icon above it.
            if (watermarkOff) {
                defaultIcon = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.setting_watermark_off, null);
            } else {
                defaultIcon = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.edit_btn_off, null);
            }

            if (defaultIcon != null) {
                if (watermarkOff) {
                    holder.logoImage.setImageDrawable(defaultIcon);
                    holder.logoImage.setVisibility(View.VISIBLE);
                    holder.logoText.setVisibility(View.GONE);
                    holder.logoImage.setScaleX(scale - 0.2f);
                    holder.logoImage.setScaleY(scale - 0.2f);
                } else {
                    // The resource icon gets a color filter when its row is not selected and none
                    // when it is, so the selected control shows the icon's own colors.
                    if (position == selectedPosition) {
                        defaultIcon.clearColorFilter();
                        holder.logoText.setTextColor(0xffc9c9c9);
                    } else {
                        defaultIcon.setColorFilter(0xffc9c9c9, PorterDuff.Mode.SRC_ATOP);
                        holder.logoText.setTextColor(0xffc9c9c9);
                    }
                    holder.logoText.setVisibility(View.VISIBLE);
                    holder.logoText.setCompoundDrawablesWithIntrinsicBounds(null, defaultIcon, null, null);
                    if (context != null) {
                        holder.logoText.setText(context.getString(R.string.watermark_off));
                    }
                    holder.logoImage.setVisibility(View.GONE);
                }

            }
        } else {
            // Slots start as null after each reset and only formatted slots get filled. Null or
            // missing entries show no stamp.
            if (logoDrawables != null && logoDrawables.size() > position - 1 && logoDrawables.get(position - 1) != null) {
                TextDrawableFactory.TextDrawable logo = logoDrawables.get(position - 1);
                // The image view is sized to the stamp's content width and height, cast to whole
                // pixels, before it is set.
                CameraLayoutManager.setViewSize((int) logo.getContentWidth(), (int) logo.getContentHeight(), holder.logoImage);
                holder.logoImage.setImageDrawable(logo);
                holder.logoImage.setScaleX(1.1f);
                holder.logoImage.setScaleY(1.1f);
            } else {
                holder.logoImage.setImageDrawable(null);
            }
        }

        // Filters are set or cleared on every bind because holders are reused and a stamp drawable
        // is the same object kept in the manager's list, so a filter left on it would still show
        // after the row is deselected.
        Drawable icon = holder.logoImage.getDrawable();
        if (icon instanceof TextDrawableFactory.TextDrawable) {
            if (position == selectedPosition) {
                icon.setColorFilter(0xff1ed8c5, PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.clearColorFilter();
            }
            icon.invalidateSelf();
        } else {
            if (position == selectedPosition) {
                holder.logoImage.setColorFilter(0xff1ed8c5, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.logoImage.clearColorFilter();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the list size for the off control; before the manager first resets its
        // list this gives a single row.
        return logoDrawables.size() + 1;
    }

    public void setWatermarkOff(boolean isOff) {
        watermarkOff = isOff;
    }

    /**
     * Row 0 gives the watermark type, row 1 the default type and every later row the date type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeWatermark;
        } else if (position == 1) {
            return viewTypeDefault;
        } else {
            return viewTypeDate;
        }
    }

    public void setScale(float _scale) {
        scale = _scale;
    }

    /** The space, in pixels, kept around each stamp of the list. */
    public void setLogoSize(float padding) {
        // Rounded to whole pixels, so 7.6 becomes 8.
        logoPadding = Math.round(padding);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Rebinds the old and new rows only when the selection actually changes, but always tells
     * selectionListener, so a second click on the same row still reaches it.
     */
    private OnPositionSelectedListener positionListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int position) {
            int prevPosition = selectedPosition;
            selectedPosition = position;
            if (selectedPosition != prevPosition) {
                notifyItemChanged(prevPosition);
                notifyItemChanged(selectedPosition);
            }
            if (selectionListener != null) {
                selectionListener.onPositionSelected(selectedPosition);
            }
        }
    };

    public class LogoViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView logoImage;
        private TextView logoText;
        private OnPositionSelectedListener positionListener;

        public void setPositionListener(OnPositionSelectedListener listener) {
            this.positionListener = listener;
        }

        /**
         * Sets the adapter-wide field rather than one kept per holder, so all holders share
         * whichever listener was set last.
         */
        public void setStateListener(LogoListenerHolder.LogoStateListener stateListener) {
            LogoAdapter.this.stateListener = stateListener;
        }

        public LogoViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout_date_logo_container);
            // Each item is square; with a screen height of 1920 and a panel height of 400 this
            // gives (960 - 400) / 3.5 = 160 pixels.
            int itemSize = (int) ((AppSettings.screenSize.y / 2 - AppSettings.panelHeight) / 3.5f);
            CameraLayoutManager.setViewSize(itemSize, itemSize, container);
            logoImage = (ImageView) container.findViewById(R.id.img_logo);
            logoText = (TextView) container.findViewById(R.id.tv_logo);
            logoText.setGravity(Gravity.CENTER);
            logoText.setTypeface(DeviceUtil.getTypeface(itemView.getContext()));

            container.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionListener != null) {
                    // getAdapterPosition gives the row as the adapter now sees it, which is the
                    // index positionListener stores in selectedPosition.
                    positionListener.onPositionSelected(getAdapterPosition());
                }
            }
        };
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }
}
