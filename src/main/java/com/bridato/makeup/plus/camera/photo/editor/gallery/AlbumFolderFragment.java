/*
 * Shows the album's folder list in a bottom sheet. Callers push the list, the selected folder name
 * and a count flag through updateFolders. Values given before the view exists wait in fields and
 * go to a new FolderAdapter in onViewCreated; values given later go straight to the adapter. A tap
 * tells the hosting ActivityAlbum which folder to show and dismisses the sheet. A long press opens
 * a confirmation dialog that removes the folder from the list.
 */
package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.ui.bottomsheet.BottomSheetFragment;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.model.MenuItem;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;

import java.util.ArrayList;

public class AlbumFolderFragment extends BottomSheetFragment {
    private ArrayList<MenuItem> folders = null;
    private String selectedFolder;
    private FolderAdapter folderAdapter;
    private RecyclerView folderList;
    private boolean showCount = false;
    private CandyDialog removeDialog;

    public AlbumFolderFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * showCount is read only when the adapter is built, so changing it after the view exists does
     * not change rows already shown.
     */
    public void updateFolders(ArrayList<MenuItem> aFolders, String sf, boolean showCount) {
        folders = aFolders;
        if (null != folderAdapter) {
            folderAdapter.updateFolders(folders, sf);
        }
        selectedFolder = sf;
        this.showCount = showCount;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        folderAdapter = new FolderAdapter(getActivity(), folders, selectedFolder, showCount);
        folderAdapter.setListener(new FolderAdapter.OnFolderActionListener() {
            @Override
            public void onFolderSelected(int position, MenuItem item) {
                // When the host is not an ActivityAlbum, the choice is not reported, but the sheet
                // is still dismissed.
                if (getActivity() instanceof ActivityAlbum) {
                    ((ActivityAlbum) getActivity()).setSelectedFolder(item.index, item.getDescription());
                }
                dismiss();
            }

            @Override
            public void onFolderRemoveRequested(int position, final MenuItem item) {
                // Guards against a request arriving before the list or adapter exists.
                if(folders == null || folderAdapter == null) return;
                Spanned message = Html.fromHtml("<font color='#77cdc9'>" + item.getDescription() + "</font> " + getString(R.string.album_remove_directory));
                removeDialog = new CandyDialog(getContext(), message, new BaseDialog.ResultListener() {
                    @Override
                    public void onResultPositive(BaseDialog dialog) {
                        if(folders == null || folderAdapter == null) return;
                        // The adapter holds this same list object, so removing here shrinks its
                        // data as well; the refresh runs only when the item was actually found.
                        if (folders.remove(item)) {
                            if(folderAdapter == null) return;
                            folderAdapter.notifyDataSetChanged();
                        }
                        // Dismissed through the field, which refers to the same dialog that
                        // delivered this result.
                        removeDialog.dismiss();
                    }

                    @Override
                    public void onResultNegative(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
                removeDialog.show();
            }
        });
        folderList = (RecyclerView) view.findViewById(R.id.lv_folder);
        folderList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        folderList.setAdapter(folderAdapter);
    }

    /**
     * Does nothing before onViewCreated has built the adapter.
     */
    public void releaseImages() {
        if(folderAdapter == null) return;
        folderAdapter.releaseImages();

    }
}
