/*
 * Dialog that shows the configured new folder name in a text field, editable only when the config
 * allows it. OK makes that folder under the external storage root and reports its absolute path,
 * or reports cancel if the folder can't be made. Cancel always reports cancel. Config and listener
 * are set only by newInstance, and onCreateDialog reads both.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui.directory;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

/**
 * The folder chooser for systems without the system folder picker (before Android 4.4): offers a
 * new folder on the shared storage, under a name the user may edit, and creates it when chosen.
 */
public class DirectoryChooserFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(String path);

        void onCancelChooser();
    }

    private DirectoryChooserConfig config;
    private OnFragmentInteractionListener listener;

    public static DirectoryChooserFragment newInstance(DirectoryChooserConfig config, OnFragmentInteractionListener listener) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        fragment.config = config;
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text field is built in code and is the dialog's whole content.
        EditText name = new EditText(requireContext());
        name.setText(config.newDirectoryName);
        // A disabled field still shows the name, so the user sees where the folder will go but
        // can't change it.
        name.setEnabled(config.allowNewDirectoryNameModification);
        return new AlertDialog.Builder(requireContext())
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The typed text is taken as a path relative to the storage root, read when OK
                    // is pressed, so any edits made are used.
                    File directory = new File(Environment.getExternalStorageDirectory(), name.getText().toString());
                    // An existing folder is reused as it is. Otherwise mkdirs also creates missing
                    // parent folders, and when it returns false the chooser ends as cancelled.
                    if (directory.isDirectory() || directory.mkdirs())
                        listener.onSelectDirectory(directory.getAbsolutePath());
                    else
                        listener.onCancelChooser();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancelChooser())
                .create();
    }
}
