/*
 * Grid item for an ad slot in a sectioned FlexibleAdapter list. It is identified by itemId and
 * belongs to a HeaderItem section. createViewHolder inflates the layout passed to the two-argument
 * constructor. bindViewHolder hides the video area, shows the native-ad spinner and empties the ad
 * container. It then hides the container and reports the slot's adapter position through
 * AdDismissListener when one is set.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractFlexibleItem;
import com.elvaren.base.ui.flexibleadapter.items.ISectionable;
import com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

import java.util.List;

public class AdItem extends AbstractFlexibleItem<FlexibleViewHolder> implements ISectionable<FlexibleViewHolder, HeaderItem> {
    public int itemId = 0;
    /**
     * Stays -1 with the one-argument constructor, in which case getLayoutRes returns -1 and there
     * is no layout to inflate, so items handed to the adapter need the two-argument constructor.
     */
    private int layoutResId = -1;
    public HeaderItem header;

    private String title;
    private int columns;

    private AdDismissListener adListener;

    public AdItem(int itemId) {
        this.itemId = itemId;
    }

    public AdItem(int itemId, int layoutResId) {
        this(itemId);
        this.layoutResId = layoutResId;
    }

    public boolean supportsSelection() {
        return true;
    }

    @Override
    public boolean equals(Object inObject) {
        // Equality rests on itemId alone; header, title, columns and layout are ignored.
        if (inObject instanceof AdItem) {
            AdItem inItem = (AdItem) inObject;

            return this.itemId == inItem.itemId;
        }
        return false;
    }

    @Override
    public HeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return layoutResId;
    }

    ///static to save the reference to the outer class and to avoid memory leaks!
    static final class AdViewHolder extends FlexibleViewHolder {
        public AdViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Adds a 1 dp bottom padding, scaled through CameraLayoutManager, the same gap
            // MediaItem's cells use.
            view.setPadding(0, 0, 0, CameraLayoutManager.getInstance2(view.getContext()).dpIntToScaledPx(1));
        }
    }

    @Override
    public AdViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                         ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        return new AdViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // The inflated layout must contain ly_video and pb_native_ad, or these calls throw a
        // NullPointerException; ad_container alone is checked for null.
        holder.getContentView().findViewById(R.id.ly_video).setVisibility(View.GONE);
        holder.getFrontView().findViewById(R.id.pb_native_ad).setVisibility(View.VISIBLE);
        View ad_layout = holder.getContentView().findViewById(R.id.ad_container);
        if (ad_layout != null) {
            ViewGroup ad_container = (ViewGroup) ad_layout;
            // Clears any child left from an earlier bind, since holders are recycled between
            // positions.
            ad_container.removeAllViews();
            holder.itemView.getContext();
            String adFlag = AppSettings.ad;
            // no ad view is provided here, so the container always ends up hidden
            View adView = null;
            boolean loaded = false;
            if (loaded) {
                ad_layout.setVisibility(View.VISIBLE);
                TextView textView = adView.findViewById(R.id.tv_text);
                if (textView != null && (textView.getText() == null || textView.getText().length() <= 0)) {
                    textView.setVisibility(View.GONE);
                }
                if (ad_container.indexOfChild(adView) == -1) {
                    try {
                        ViewParent vp = adView.getParent();
                        if (vp != null) {
                            if (vp instanceof ViewGroup)
                                ((ViewGroup) vp).removeView(adView);
                        }
                        ad_container.addView(adView);
                        holder.getFrontView().findViewById(R.id.pb_native_ad).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ad_layout.setVisibility(View.GONE);
                // getAdapterPosition can be -1 (RecyclerView.NO_POSITION) when the adapter cannot
                // resolve the holder's position, so the listener may receive -1.
                if (adListener != null)
                    adListener.onAdDismissed(holder.getAdapterPosition());
            }
        }
    }

    public void setAdListener(AdDismissListener listener) {
        this.adListener = listener;
    }

    public interface AdDismissListener {
        void onAdDismissed(int position);
    }

}
