/*
 * Describes one row of the home list for the flexible adapter: it names the row layout, builds a
 * ViewHolder that looks up the picture and two text views, and binds into them the title, subtitle
 * and picture stored by the setters. The setters only store values, so a change shows at the next
 * bind.
 */
package com.bridato.makeup.plus.camera.photo.editor.home.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractFlexibleItem;
import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder;
import com.bridato.makeup.plus.camera.photo.editor.R;

import java.util.List;

/**
 * A row of the home list: a picture, a title and a subtitle, standing for one of the app's
 * features (its feature code, such as ITEM_FEATURE_NOSE).
 */
public abstract class HomeItem extends AbstractFlexibleItem<HomeItem.ViewHolder> {

    private final String featureCode;
    private String title;
    private String subtitle;
    /**
     * -1 stands for no picture; bindViewHolder treats any value not above 0 the same way.
     */
    private int image = -1;

    protected HomeItem(String featureCode) {
        this.featureCode = featureCode;
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** A drawable resource, or -1 for none. */
    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Only the feature code decides equality; title, subtitle and picture are ignored, so two
     * items with the same code count as equal even if their text differs.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof HomeItem && featureCode.equals(((HomeItem) o).featureCode);
    }

    /**
     * Hashes the same field that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return featureCode.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_feature;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        // Clearing the picture when there is none keeps a recycled holder from showing the
        // previous row's picture.
        if (image > 0)
            holder.image.setImageResource(image);
        else
            holder.image.setImageDrawable(null);
    }

    public static class ViewHolder extends FlexibleViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subtitle;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            image = view.findViewById(R.id.iv_feature);
            title = view.findViewById(R.id.tv_feature_title);
            subtitle = view.findViewById(R.id.tv_feature_subtitle);
        }
    }
}
