/*
 * Describes a header of the home list for the flexible adapter: it binds a title, a subtitle and a
 * "more" label into its row layout. Every field is fixed at construction, and the clickable flag
 * drives both the header's enabled state and whether the label shows.
 */
package com.bridato.makeup.plus.camera.photo.editor.home.model;

import android.view.View;
import android.widget.TextView;

import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.items.AbstractHeaderItem;
import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.ui.flexibleadapter.viewholders.FlexibleViewHolder;
import com.bridato.makeup.plus.camera.photo.editor.R;

import java.util.List;

/**
 * A section of the home list, shown as the header of its items: a title, a subtitle and a "more"
 * label, read from res/xml/home_section.
 */
public class HomeSection extends AbstractHeaderItem<HomeSection.ViewHolder> {

    private final String id;
    private final String title;
    private final String subtitle;
    private final String more;
    private final boolean clickable;

    public HomeSection(String id, String title, String subtitle, String more, boolean clickable) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.more = more;
        this.clickable = clickable;
        // The enabled state follows the same flag that shows the "more" label, so a non-clickable
        // header is both disabled and without its label.
        setEnabled(clickable);
    }

    public String getId() {
        return id;
    }

    /**
     * Headers match by id only; two sections with the same id but different texts count as equal,
     * and hashCode uses the same id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof HomeSection && id.equals(((HomeSection) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_section;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        holder.more.setText(more);
        // The label shows only when the section is clickable and has text: a clickable section
        // with a null label hides it, and a label on a non-clickable section stays hidden too.
        holder.more.setVisibility(clickable && more != null ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder extends FlexibleViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView more;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            title = view.findViewById(R.id.tv_section_title);
            subtitle = view.findViewById(R.id.tv_section_subtitle);
            more = view.findViewById(R.id.tv_section_more);
        }
    }
}
