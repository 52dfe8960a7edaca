/*
 * Wraps a Volley request so the response body reaches the caller as raw bytes: Volley calls
 * parseNetworkResponse off the main thread, then deliverResponse passes the bytes to the stored
 * listener.
 */
package com.bridato.makeup.plus.camera.photo.editor.image;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/** A download whose answer is the response body as it came, handed to the listener on the main thread. */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        // With caching off, each dispatch goes to the network instead of being answered from
        // Volley's cache.
        setShouldCache(false);
    }

    public void setRequestTag(Object tag) {
        setTag(tag);
    }

    @Override
    protected Map<String, String> getParams() {
        // For POST or PUT, Volley encodes this map as the form body; a null map adds no
        // parameters.
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is passed on unchanged; the header-built cache entry is not stored because
        // caching is off.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
