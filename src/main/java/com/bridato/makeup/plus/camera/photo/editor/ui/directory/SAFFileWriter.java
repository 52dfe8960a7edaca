package com.bridato.makeup.plus.camera.photo.editor.ui.directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.lang.ref.WeakReference;

/**
 * Writes into a folder the user picked with the system folder picker (Storage Access Framework).
 */
public class SAFFileWriter {

    private static SAFFileWriter instance;

    private Context context;

    private WeakReference<Context> activityRef;

    private SAFFileWriter(Context context) {
        this.context = context;
    }

    /** The writer, working with the context given last. */
    public static synchronized SAFFileWriter getInstance(Context context) {
        if (instance == null)
            instance = new SAFFileWriter(context);
        instance.context = context.getApplicationContext();
        instance.activityRef = new WeakReference<>(context);
        return instance;
    }

    /** Opens the system folder picker; the answer comes to the activity's onActivityResult. */
    public void show(int requestCode) {
        ((Activity) activityRef.get()).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }

    /** The picked folder as a document Uri, or null when nothing was picked. */
    public Uri handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return null;
        Uri treeUri = data.getData();
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
    }

    /** The picked folder, from the Uri string it was saved under. */
    public DocumentFile getAppDirectory(String uriString) {
        return DocumentFile.fromTreeUri(context, Uri.parse(uriString));
    }

    public DocumentFile createFile(DocumentFile directory, String name, String mimeType) {
        return directory.createFile(mimeType, name);
    }
}
