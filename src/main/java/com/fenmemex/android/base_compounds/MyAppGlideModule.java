/*
 * Glide's annotation processor uses this module to generate the app's Glide API.
 */
package com.fenmemex.android.base_compounds;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
