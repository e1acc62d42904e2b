/*
 * Derives the viewer's inputs from a guide URL held as mutable state, so setUrl must be called
 * before the getters, which all read that field. The viewer address is the server_url string
 * resource followed by the URL's path, so only the path of the given URL carries over.
 */
package com.FenvaNo.eGuidebook.utility;

import android.content.Context;
import android.net.Uri;

import com.FenvaNo.eGuidebook.R;

/**
 * Turns a guide's URL into what the viewer needs: the URL's path as its unique id, the full
 * address on the guide server (string resource server_url) and the PDF password.
 */
public class UrlFilterManager {

    private final Context context;
    private String url;

    public UrlFilterManager(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // The URL's path, e.g. "/guides/en/01.pdf".
    public String getUniqueId() {
        return Uri.parse(url).getPath();
    }

    public String getPdfViewURL() {
        return context.getString(R.string.server_url) + getUniqueId();
    }

    public String getPdfPassword() {
        return context.getString(R.string.pdf_password);
    }
}
