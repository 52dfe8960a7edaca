/*
 * Shows a grid of sticker icons built from a list of string keys. A key starting with "EXPACK" is
 * split on "/" into an installed app's package name and a drawable name, and the icon is loaded
 * from that app's resources. Any other key is looked up as a drawable of this app. Clicks go to an
 * OnExpackClickListener, with one callback for each key kind. setKeys only stores the list and
 * notifies nothing, so the caller must refresh the adapter.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.util.ArrayList;

public class ExpackStickerAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference; when null the adapter reports zero items and binds nothing.
     */
    private ArrayList<String> keys;
    private OnExpackClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ExpackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout id returned by getItemViewType, so it can be inflated
        // directly.
        return createHolder(parent, viewType);
    }

    public ExpackStickerAdapter.ExpackViewHolder createHolder(ViewGroup parent, int layout){
        // Inflated with no parent, so the XML root layout params are dropped; the holder
        // constructor sets its own.
        return new ExpackViewHolder(View.inflate(parent.getContext(), layout, null));
    }

    public void bindItem(ExpackViewHolder holder, final int position){

        if( keys != null ){

            if( keys.get(position).startsWith("EXPACK") ){
                // For example "EXPACK/pkg/star_1" splits into ["EXPACK", "pkg", "star_1"]. Keys
                // with fewer than three parts bind nothing.
                String[] keyDatas = keys.get(position).split("/");
                if( keyDatas != null && keyDatas.length > 2 ){
                    final String packageName = keyDatas[1];
                    final String key = keyDatas[2];

                    // get APP resource
                    try{
                        // Throws NameNotFoundException when the package is not installed; the
                        // catch below only logs it, so no icon or click listener is set.
                        Resources resources = holder.itemView.getContext().getPackageManager().getResourcesForApplication(packageName);
                        // getIdentifier returns 0 for an unknown name, and getDrawable(0) then
                        // throws, which the same catch handles.
                        Drawable drawable = resources.getDrawable(resources.getIdentifier(key, "drawable", packageName));
                        holder.iconView.setImageDrawable(drawable);

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if( listener != null ){
                                    listener.onExpackItemClick(packageName, key);
                                }
                            }
                        });
                    }catch (Exception e){
                        Logger.e("robin sticker error : " + e.toString());
                    }

                }
            }else {
                int id = resolveDrawableId(holder.itemView.getContext(), keys.get(position));
                holder.iconView.setImageResource(id);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The key is read from the list at click time, using the position
                            // captured when the item was bound.
                            listener.onExpackClick(keys.get(position));
                        }
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        if( keys != null ){
            return keys.size();
        }

        return 0;
    }

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    public void setOnExpackClickListener(OnExpackClickListener listener) {
        this.listener = listener;
    }

    public interface OnExpackClickListener {
        void onExpackClick(String key);
        void onExpackItemClick(String packageName, String key);
    }

    /**
     * Looks the key up as a drawable in this app's own package. The result is 0 when no drawable
     * has that name, and -1 when the key is null or the lookup throws.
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
     * class for ExpackStickerAdapter view item holder.
     */
    public class ExpackViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private View borderView;
        private ImageView iconView;

        public ExpackViewHolder(View itemView) {
            super(itemView);
            // Square cell whose side is the display width / 5.5; for example 1080 px gives (int)
            // 196.36 = 196 px. AppSettings.displaySize must be set before holders are created.
            itemView.setLayoutParams(new ViewGroup.LayoutParams((int) (AppSettings.displaySize.x / 5.5f), (int) (AppSettings.displaySize.x / 5.5f)));
            this.itemView = itemView;

            borderView = this.itemView.findViewById(R.id.v_border);
            iconView = this.itemView.findViewById(R.id.iv_main);

        }
    }
}
