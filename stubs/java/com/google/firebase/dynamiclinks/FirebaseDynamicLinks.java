/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks): an
 * in-process link shortener. buildShortDynamicLink turns a long link into
 * https://links.cookbook.example/<short id> and remembers it; getDynamicLink resolves an intent
 * carrying such a short link back to the long link's "link" parameter. Results come back as
 * com.google.android.gms.tasks.Task, whose listeners run on the main looper.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FirebaseDynamicLinks {

    private static final String SHORT_LINK_PREFIX = "https://links.cookbook.example/";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();
    private static FirebaseDynamicLinks instance;

    private final Map<String, Uri> longLinksByShortLink = new HashMap<>();
    private final Map<String, Uri> shortLinksByLongLink = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    private FirebaseDynamicLinks() {
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The same long link always gets the same short link. */
    synchronized Uri shorten(Uri longLink) {
        Uri shortLink = shortLinksByLongLink.get(longLink.toString());
        if (shortLink == null) {
            String id;
            do {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 8; i++) b.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
                id = b.toString();
            } while (longLinksByShortLink.containsKey(SHORT_LINK_PREFIX + id));
            shortLink = Uri.parse(SHORT_LINK_PREFIX + id);
            shortLinksByLongLink.put(longLink.toString(), shortLink);
            longLinksByShortLink.put(shortLink.toString(), longLink);
        }
        return shortLink;
    }

    /**
     * When the intent's data is a short link made here (its query, such as "?d=1", aside), the
     * result's link is the long link's "link" parameter; otherwise the result is null.
     */
    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        Uri longLink = data == null ? null
                : longLinksByShortLink.get(data.buildUpon().clearQuery().fragment(null).build().toString());
        String link = longLink == null ? null : longLink.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
