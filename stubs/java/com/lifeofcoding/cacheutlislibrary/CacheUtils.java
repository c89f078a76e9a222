// Stand-in for CacheUtils (com.lifeofcoding.cacheutlislibrary.CacheUtils): configureCache sets up the
// folder the cache lives in, the context's cache directory.
package com.lifeofcoding.cacheutlislibrary;

import android.content.Context;

import java.io.File;

public final class CacheUtils {

    private static File cacheDir;

    private CacheUtils() {
    }

    public static void configureCache(Context context) {
        cacheDir = context.getCacheDir();
        cacheDir.mkdirs();
    }
}
