/*
 * Stand-in for Firebase Dynamic Links' ShortDynamicLink: a short link made by the in-process
 * shortener (FirebaseDynamicLinks, this folder).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** The short link with "?d=1" added. */
    public Uri getPreviewLink() {
        return shortLink.buildUpon().appendQueryParameter("d", "1").build();
    }
}
