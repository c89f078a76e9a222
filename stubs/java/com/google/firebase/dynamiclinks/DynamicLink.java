/*
 * Stand-in for Firebase Dynamic Links' DynamicLink: only its Builder, which hands a long link to the
 * in-process shortener (FirebaseDynamicLinks, this folder).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private final FirebaseDynamicLinks shortener;
        private Uri longLink;

        Builder(FirebaseDynamicLinks shortener) {
            this.shortener = shortener;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null) return Tasks.forException(new IllegalStateException("No long link was set."));
            return Tasks.forResult(new ShortDynamicLink(shortener.shorten(longLink)));
        }
    }
}
