/*
 * Lists the individual stickers of one sticker package. The item count comes from
 * sticker.getCount(), and the item at position n uses the resource name key + "_" + n. A
 * LocalSticker's images come from this app's drawables. An ExpackSticker's images come from the
 * installed app named by its getPackageName(). Clicks go to OnStickerClickListener: onStickerClick
 * for local stickers and onStickerClickInPackage for expack stickers. setSticker notifies nothing,
 * so the caller must refresh the list.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.android.sticker.model.ExpackSticker;
import com.elvaren.android.sticker.model.LocalSticker;
import com.elvaren.android.sticker.model.Sticker;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.ui.circleprogress.CandyCircleProgress;

public class PackageStickerAdapter extends RecyclerView.Adapter {

    /**
     * When null the adapter reports zero items.
     */
    private Sticker sticker;

    private int selectedIndex = -1;
    private OnStickerClickListener listener;

    private String lastKey = "";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PackageStickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout id from getItemViewType, so it is inflated as is.
        return inflateHolder(parent, viewType);
    }

    public PackageStickerAdapter.PackageStickerViewHolder inflateHolder(ViewGroup parent, int layout){
        return new PackageStickerViewHolder(View.inflate(parent.getContext(), layout, null));
    }


    /**
     * A Sticker that is neither a LocalSticker nor an ExpackSticker binds nothing.
     */
    public void bindItem(PackageStickerViewHolder holder, final int position){

        if( sticker != null ) {

            // base
            if (sticker instanceof LocalSticker) {

                // The constructor shows the progress spinner; binding hides it.
                holder.progressView.setVisibility(View.GONE);

                // Positions are zero-based, so key "heart" at position 3 resolves the drawable
                // "heart_3".
                int id = resolveDrawableId(holder.itemView.getContext(), sticker.getKey() + "_" + position);
                holder.iconView.setImageResource(id);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( listener != null ){
                            // The name is rebuilt from the position captured at bind time.
                            listener.onStickerClick(sticker.getKey()+ "_" + position);
                        }
                    }
                });
            }
            // expack
            else if( sticker instanceof ExpackSticker ){

                // The spinner is hidden before the lookup, so a missing package or drawable still
                // hides it; the failure is only logged, and no icon or listener is set.
                try {
                    holder.progressView.setVisibility(View.GONE);

                    Resources resources = holder.itemView.getContext().getPackageManager().getResourcesForApplication(((ExpackSticker) sticker).getPackageName());
                    // getIdentifier returns 0 for an unknown name, and getDrawable then throws
                    // into the catch below.
                    Drawable drawable = resources.getDrawable(resources.getIdentifier(sticker.getKey() + "_" + position, "drawable", ((ExpackSticker) sticker).getPackageName()));
                    holder.iconView.setImageDrawable(drawable);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onStickerClickInPackage(((ExpackSticker) sticker).getPackageName(), sticker.getKey() + "_" + position);
                            }
                        }
                    });
                }catch ( Exception e ){
                    Logger.e("robin sticker e: " + sticker.getKey() + " / " + e.toString());
                }
            }

        }
    }

    @Override
    public int getItemCount() {

        if( sticker != null ){
            // The package must therefore contain drawables key_0 through key_(count - 1).
            return sticker.getCount();
        }

        return 0;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }


    public interface OnStickerClickListener {
        void onStickerClick(String key);
        void onStickerClickInPackage(String packageName, String key);
    }

    /**
     * Resolves a drawable name in this app's own package. The result is 0 when no drawable has
     * that name, and -1 for a null key or an exception.
     */
    private int resolveDrawableId(Context context, String key) {
        try{

            String packageName = context.getApplicationContext().getPackageName();
            if( key != null ) {
                int id = context.getResources().getIdentifier(key, "drawable", packageName);
                return id;
            }
        }catch (Exception e){

            Logger.e("robin sticker e : " + e.toString());
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one item type, and its layout id serves as the view type.
        return R.layout.line_sticker_item;
    }

    /**
     * View holder for a single sticker of a package.
     */
    public class PackageStickerViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private View borderView;
        private ImageView iconView;
        private ImageView badgeView;

        private CandyCircleProgress progressView;

        public PackageStickerViewHolder(View itemView) {
            super(itemView);
            // Square cell sized to the display width / 5.5, for example 196 px on a 1080 px wide
            // display.
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) (AppSettings.displaySize.x / 5.5f), (int) (AppSettings.displaySize.x / 5.5f)));
            this.itemView = itemView;

            borderView = this.itemView.findViewById(R.id.v_border);
            iconView = this.itemView.findViewById(R.id.iv_main);
            badgeView = this.itemView.findViewById(R.id.iv_badge);

            // The cast requires the badge's parent in line_sticker_item to be a ConstraintLayout.
            // The 9 dp and 10 dp margins are converted to pixels by DisplayHelper.
            ConstraintLayout.LayoutParams param2 = (ConstraintLayout.LayoutParams) badgeView.getLayoutParams();
            param2.bottomMargin = DisplayHelper.getInstance(this.itemView.getContext()).dpToScaledPxRounded(9.0f);
            param2.rightMargin = DisplayHelper.getInstance(this.itemView.getContext()).dpToScaledPxRounded(10.0f);

            badgeView.setLayoutParams(param2);


            progressView = this.itemView.findViewById(R.id.pb_progress);
            // Stays visible until bindItem hides it for a LocalSticker or an ExpackSticker.
            progressView.setVisibility(View.VISIBLE);

        }
    }
}
