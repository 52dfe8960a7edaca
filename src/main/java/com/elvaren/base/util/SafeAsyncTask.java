package com.elvaren.base.util;

import android.os.AsyncTask;

/**
 * A background task whose parameters, progress and result are plain objects.
 */
public abstract class SafeAsyncTask extends AsyncTask<Object, Object, Object> {
}
