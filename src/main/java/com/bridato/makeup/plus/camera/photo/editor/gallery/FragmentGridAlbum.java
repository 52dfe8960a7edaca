/*
 * Fragment that shows album media in a grid backed by a FlexibleAdapter. The owner feeds items
 * through setItems and the other mutators, each of which does nothing until init has built the
 * adapter. When scrolling nears the end, the adapter calls onLoadMore, which asks the hosting
 * ActivityAlbum for more. Header rows span the full width and other rows take one column. A scroll
 * listener or alpha set before the view exists is stored and applied when the adapter is set up,
 * and selection mode is a static flag shared by all instances.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.MemoryCategory;
import com.elvaren.base.ui.flexibleadapter.FlexibleAdapter;
import com.elvaren.base.ui.flexibleadapter.common.FlexibleItemDecoration;
import com.elvaren.base.ui.flexibleadapter.common.SmoothScrollGridLayoutManager;
import com.elvaren.base.ui.flexibleadapter.items.IFlexible;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.util.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class FragmentGridAlbum extends CandyFragment implements FlexibleAdapter.OnLoadMoreListener {
    private FlexibleAdapter<IFlexible> adapter;
    private RecyclerView recyclerView;
    /**
     * Three unless arguments are present, in which case onCreate reads it from column_count.
     */
    private int columnCount = 3;
    private RecyclerView.OnScrollListener scrollListener = null;
    private int albumType;
    /**
     * -1 means no extra header type has been set, so only the built-in header layout spans the
     * full width.
     */
    private int headerViewType = -1;
    private boolean selectable = true;
    /**
     * Static, so every instance, and every later one in the same process, sees the same value.
     */
    public static boolean selectionMode;

    private float initialAlpha = 1;

    public FragmentGridAlbum() {
    }

    /**
     * The album type is kept in a field rather than in arguments, so a fragment recreated by the
     * system starts with 0.
     */
    public static FragmentGridAlbum newInstance(int albumType) {
        FragmentGridAlbum fragment = new FragmentGridAlbum();
        fragment.setAlbumType(albumType);
        return fragment;
    }

    private void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column_count");
        }

        if (getContext() != null) {
            // Lowering Glide's memory category shrinks its caches while this image-heavy grid is
            // shown.
            GlideApp.get(getContext()).setMemoryCategory(MemoryCategory.LOW);
        }
    }

    @Override
    protected void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
    }

    @Override
    protected void init() {
        setupAdapter();
    }

    private void setupAdapter() {

        adapter = new FlexibleAdapter<>(new ArrayList<>(), getActivity());
        adapter.setSelectable(selectable)
                .setAnimationOnScrolling(false)
                .setAnimationOnReverseScrolling(false);

        // A listener supplied before the view existed is attached here.
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Applies an alpha set through setListAlpha before the view existed.
        recyclerView.setAlpha(initialAlpha);

        recyclerView.addItemDecoration(new FlexibleItemDecoration(getActivity(), 0, 1));
        adapter.showAllHeaders();
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setEndlessScrollListener(this, null);
        // onLoadMore fires when the last bound row comes within 4 items of the end.
        adapter.setEndlessScrollThreshold(4);
    }

    public List<IFlexible> getItems(){
        if (adapter == null) return null;
        return adapter.getCurrentItems();
    }

    public IFlexible getItem(int pos){
        if (adapter == null) return null;
        return adapter.getItem(pos);
    }

    public int getItemCount(){
        if (adapter == null) return 0;
        return adapter.getItemCount();
    }

    public void notifyItemsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(int pos) {
        if (adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    public void refreshFolderItem(int index) {
        if (adapter == null) {
            return;
        }

        // Out-of-range indexes are ignored; only AdItem rows are redrawn.
        if (index < 0 || adapter.getItemCount() <= index) {
            return;
        }

        IFlexible item = adapter.getItem(index);
        if (item != null && item instanceof AdItem) {

            adapter.notifyItemChanged(index);
        }
    }

    public void setItems(ArrayList<IFlexible> newItems) {
        // A null list is ignored rather than clearing the grid; otherwise the adapter's data set
        // is replaced.
        if(newItems == null) {
            return;
        }
        if (adapter != null) {
            adapter.updateDataSet(newItems);

        }
    }

    public void selectItem(int position) {
        if (adapter != null) {
            adapter.addSelection(position);
        }
    }

    public void deselectItem(int position) {
        if (adapter != null) {
            adapter.removeSelection(position);
        }
    }

    public void removeItemAt(int index) {
        if (adapter != null) {
            adapter.removeItem(index);
        }
    }

    public void insertItemAt(int index) {
        if (adapter != null) {
            adapter.insertItem(index);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.onSaveInstanceState(outState);
        }

        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // Stores a reference to this fragment under active_fragment, so the owner can fetch
            // the same instance from the saved state.
            getActivity().getSupportFragmentManager().putFragment(outState, "active_fragment", FragmentGridAlbum.this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The adapter is created in init, so its selection state is restored only if init has
            // already run.
            if (adapter != null) {
                adapter.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    public void onLoadMore() {
        Logger.d("onLoadMore invoked!");
        // Hosts other than ActivityAlbum get no request, but completion is still reported.
        if (getActivity() != null && getActivity() instanceof ActivityAlbum) {
            ((ActivityAlbum) getActivity()).loadMoreItems();
        }
        if (adapter != null) {
            // Completion is reported right after the request, without waiting for new items to
            // arrive.
            adapter.onLoadMoreComplete();
        }

    }

    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        if (recyclerView != null) {
            // With a view present, the old listener is swapped out at once; otherwise the new one
            // is only stored and attached later in setupAdapter.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            recyclerView.addOnScrollListener(listener);
        }
        scrollListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    protected GridLayoutManager createLayoutManager() {
        GridLayoutManager manager = new SmoothScrollGridLayoutManager(getActivity(), columnCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // With columnCount 3, a header row takes span 3, while media and ad cells take 1,
                // so three of them share a row.
                if (headerViewType != -1 && adapter.getItemViewType(position) == headerViewType) {
                    return columnCount;
                }
                int type = adapter.getItemViewType(position);
                switch (type) {
                    case R.layout.item_album_recycler_header:
                        return columnCount;
                    case R.layout.layout_ad_cell:
                        return 1;
                    default:
                        return 1;
                }
            }
        });
        return manager;
    }

    public void setHeaderViewType(int viewType) {
        headerViewType = viewType;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_recycler_album_grid;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Assigning the static field changes the mode for every instance.
     */
    public void setSelectionMode(boolean selectionMode) {
        FragmentGridAlbum.selectionMode = selectionMode;
    }

    @Override
    protected void enterAnim(AnimatorListenerAdapter listener) {
        onPreEnterAnim();
        onPostEnterAnim();
    }

    /**
     * Before findViews has run, the value is stored and applied by setupAdapter.
     */
    public void setListAlpha(float alpha) {
        if (recyclerView != null) {
            recyclerView.setAlpha(alpha);
        } else
            initialAlpha = alpha;
    }

    /**
     * The adapter's rotation covers rows bound later, while visible MediaItem rows are animated
     * now over 250 ms. A non-null adapter means setupAdapter has run, so recyclerView is set.
     * Example: with rows 0 to 11 visible, only media rows among those 12 turn.
     */
    public void rotateItems(float v) {
        if (adapter != null) {
            adapter.setItemRotation(v);
            GridLayoutManager m = (GridLayoutManager) recyclerView.getLayoutManager();
            int first = m.findFirstVisibleItemPosition();
            int last = m.findLastVisibleItemPosition();
            View target;
            for (int i = first; i <= last; i++) {
                if (adapter.getItem(i) != null && adapter.getItem(i) instanceof MediaItem) {
                    if ((target = m.findViewByPosition(i)) != null) {
                        target.animate().setDuration(250).rotation(v);
                    }

                }
            }
        }
    }

    public void clearItems() {
        if (adapter != null) {
            // Drops every item, then asks MemoryUtil to release memory even when no adapter
            // exists.
            adapter.clear();
        }
        MemoryUtil.release();
    }

    @Override
    public void detachFragment() {
        // Items are cleared before the superclass detaches the fragment.
        if (adapter != null) adapter.clear();
        super.detachFragment();
    }


}
