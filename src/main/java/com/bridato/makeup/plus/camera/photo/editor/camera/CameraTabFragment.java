/*
 * Shows one labelled tab with an optional badge and reports taps to a listener, passing the tab's
 * index. The owner creates it through newInstance, then sets the index and listener, and pushes
 * selection through updateSelection or updateSelectionState. Each of those stores the state and
 * redraws. State pushed before the view exists is kept in fields and applied when onCreateView
 * runs, because updateView does nothing until the views have been found. The text color depends on
 * two things: whether this tab is the checked one, and the selected flag.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvaren.base.util.DeviceUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.LetterSpacingAutoFitTextView;

public class CameraTabFragment extends Fragment {

    private TabItem item;

    /**
     * Position of this tab, compared with the selected index to decide whether the item is
     * checked; set by setIndex and 0 until then.
     */
    private int index;

    /**
     * Set only by updateSelectionState; true picks the light color pair and false the dark pair.
     */
    private boolean selected;

    private int selectedIndex;

    /**
     * Last ratio passed to updateSelection; while it is null, that method leaves the checked flag
     * unchanged.
     */
    private PictureRatio ratio;

    private int darkColor = Color.BLACK;

    private int darkDimColor = 0x7F454545;

    private int lightColor = Color.WHITE;

    private int lightDimColor = (int) 0x99FFFFFF;

    private int currentColor = darkColor;

    private LetterSpacingAutoFitTextView titleView;

    private ImageView badgeView;

    private OnTabSelectedListener listener;

    public static CameraTabFragment newInstance(TabItem item) {

        CameraTabFragment fragment = new CameraTabFragment();
        fragment.setItem(item);
        // Kept for a tab that the system makes again from its saved state.
        Bundle args = new Bundle();
        args.putString("title", item.getTitle());
        fragment.setArguments(args);
        return fragment;
    }

    private void setItem(TabItem item) {
        this.item = item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title survives recreation through the arguments, so a rebuilt tab starts with
        // whatever checked and new state a freshly made TabItem has.
        if (item == null && getArguments() != null) {
            item = new TabItem();
            item.setTitle(getArguments().getString("title"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pager_camera_camera, container, false);

        titleView = view.findViewById(R.id.textView);
        badgeView = view.findViewById(R.id.iv_new);

        CameraLayoutManager.getInstance2(view.getContext()).setTextSize(DeviceUtil.getScreenType(getContext()),
                R.dimen.main_btn_text_size, new TextView[]{titleView});

        updateView();
        // Replays the selection stored before the view existed, so a tab updated early still shows
        // the right color once drawn.
        updateSelection(this.selectedIndex, this.ratio);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Reports the index given through setIndex, not a position looked up from the
                    // view.
                    listener.onTabSelected(CameraTabFragment.this.index);
                }

            }
        });
        return view;
    }

    private void updateView() {

        // Example: a tab with index 2 and selectedIndex 2 is checked, so its text is lightColor
        // when selected is true and darkColor otherwise; a tab with index 1 gets the matching dim
        // color instead.
        if (item != null && titleView != null) {
            titleView.setText(item.getTitle());
            if (item.isChecked()) {
                currentColor = this.selected ? lightColor : darkColor;
            } else {
                currentColor = this.selected ? lightDimColor : darkDimColor;
            }

            titleView.setTextColor(currentColor);
        }

        if (item != null && badgeView != null) {
            badgeView.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        }

    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void updateSelection(int selectedIndex, PictureRatio ratio) {

        if (ratio != null) {
            item.setChecked(selectedIndex == this.index);
        }
        this.selectedIndex = selectedIndex;
        this.ratio = ratio;

        updateView();

    }

    public void updateSelectionState(int selection, boolean state) {
        // Unlike updateSelection, this always recomputes the checked flag, whatever the ratio, and
        // also sets the selected flag that chooses the color pair.
        item.setChecked(selection == this.index);
        this.selectedIndex = selection;
        this.selected = state;

        updateView();

    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

    }

}
