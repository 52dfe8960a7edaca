/*
 * Fills a RecyclerView with question-and-answer rows parsed once from a JSON asset, and tapping a
 * row expands or collapses its answer. The constructor runs loadItems, which picks one block from
 * the asset's array by the device locale and wraps each entry in a FaqItem. onBindViewHolder
 * copies an item's text and expanded flag into a FaqViewHolder. The flag is kept on the FaqItem
 * rather than on the holder, so a recycled row shows the right state when it is rebound. Clicks
 * flip the flag and animate the change, while binding applies the end state at once.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.animation.view.ExpandAnimator;
import com.elvaren.base.util.DeviceUtil;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<FaqItem> items;
    private CameraLayoutManager manager;
    /**
     * Title colours for expanded and collapsed rows, read once in the constructor and shared by
     * binding and the click handler.
     */
    private int activeColor;
    private int inactiveColor;

    public FaqAdapter(Context context) {
        manager = CameraLayoutManager.getInstance2(context);
        items = new ArrayList<FaqItem>();
        loadItems(context);
        activeColor = context.getResources().getColor(R.color.setting_faq_color_active_gray);
        inactiveColor = context.getResources().getColor(R.color.setting_faq_color_inactive_gray);
    }

    /**
     * Any exception, including a parse failure, is caught here, so the list can end up empty or
     * hold only the items added before the failure.
     */
    private void loadItems(Context context) {
        try {
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();

            String string = AssetUtil.readAsset(context, "");
            JSONObject jsonObject = new JSONObject(string);
            JSONArray jsonArray = jsonObject.getJSONArray("");

            // Stays 0 when nothing matches, so the first block is the fallback; for example,
            // language "fr" with no "fr" entry selects block 0.
            int index = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                String lang = jsonArray.getJSONObject(i).getString("lang");
                // The country checks run before the language comparison on the first pass, so when
                // either country condition holds it chooses the block even if the language would
                // match.
                if (country.equals("419")) {
                    index = 3;
                    break;
                }
                if (country.equals("")) {
                    index = 2;
                    break;
                }

                if (lang.equals(language)) {
                    index = i;
                    break;
                }
            }

            // The block at the chosen index must exist and hold this array, or the catch below
            // leaves the list empty.
            JSONArray currentJsonArray = jsonArray.getJSONObject(index).getJSONArray("");

            for (int i = 0; i < currentJsonArray.length(); i++) {
                JSONObject item = currentJsonArray.getJSONObject(i);
                items.add(new FaqItem(item));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.line_faq_item, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FaqViewHolder) {
            FaqViewHolder viewHolder = (FaqViewHolder) holder;
            FaqItem item = items.get(position);
            viewHolder.item = item;
            viewHolder.titleView.setText(item.getQuestion());
            viewHolder.contentView.setText(item.getAnswer());

            // Both branches set the full visual state, because a recycled holder may still show
            // the state of the row it displayed before.
            if (item.isExpanded()) {
                viewHolder.titleView.setTextColor(activeColor);
                // 180 and 0 are the end values of the click animation, so a bound row looks the
                // same as one that has just finished animating.
                viewHolder.expandIcon.setRotation(180);
                viewHolder.contentView.setVisibility(View.VISIBLE);
                // The holder constructor sets the height to 1, so an expanded row has to get its
                // natural height back here.
                viewHolder.contentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.contentView.requestLayout();
            } else {
                viewHolder.titleView.setTextColor(inactiveColor);
                viewHolder.expandIcon.setRotation(0);
                viewHolder.contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while there are no items, for example after a failed load.
        return items != null ? items.size() : 0;
    }

    private class FaqItem {
        private String question;
        private String answer;
        private boolean expanded;

        /**
         * Each entry is a single-key object: the key becomes the question and its value the
         * answer. An empty object makes next() throw an exception that is not a JSONException,
         * which ends loading in the catch in loadItems.
         */
        public FaqItem(JSONObject jsonObject) {
            try {
                question = ((String) jsonObject.keys().next());
                // If this fails, the question is still set and the answer stays null.
                answer = jsonObject.getString(question);
            } catch (JSONException e) {
                Logger.d("", "Exception : " + e.toString());
                e.printStackTrace();
            }
            expanded = false;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public void toggleExpanded() {
            expanded = !expanded;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    private class FaqViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private TextView contentView;
        private ImageView expandIcon;

        /**
         * Set on every bind, so the click handler always acts on the item currently shown in this
         * row.
         */
        private FaqItem item;

        public FaqViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.ly_faq_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_faq_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_faq_content);
            expandIcon = (ImageView) itemView.findViewById(R.id.iv_faq_expand);

            // Starts each new holder collapsed, with the answer hidden and given a one-pixel
            // height.
            contentView.setVisibility(View.GONE);
            contentView.getLayoutParams().height = 1;
            contentView.requestLayout();

            manager.setTextSize(DeviceUtil.getScreenType(itemView.getContext()), R.dimen.main_page_setting_faq_item_title_size, new TextView[]{titleView});
            manager.setTextSize(DeviceUtil.getScreenType(itemView.getContext()), R.dimen.main_page_setting_faq_item_content_size, new TextView[]{contentView});

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(19)
                public void onClick(View v) {
                    // The flag is flipped first, and the branch below then animates towards the
                    // new state over 300 ms.
                    item.toggleExpanded();
                    if (item != null) {
                        if (item.isExpanded()) {
                            titleView.setTextColor(activeColor);
                            expandIcon.animate().rotation(180).setDuration(300).start();
                            expandContent();
                        } else {
                            titleView.setTextColor(inactiveColor);
                            expandIcon.animate().rotation(0).setDuration(300).start();
                            collapseContent();
                        }
                    }
                }
            });
        }

        public void expandContent() {
            ExpandAnimator.expand(contentView, new View[0]);
        }

        public void collapseContent() {
            ExpandAnimator.collapse(contentView);
        }
    }
}
