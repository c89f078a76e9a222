package com.fenmemex.android.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes bitmaps to JPEG files in the app's cache directory and hands out content Uris for them
 * through the app's FileProvider, so another app can read them while sharing.
 */
public class BitmapUtils {
    private static final String FILE_PROVIDER_AUTHORITY = "com.fenmemex.android.fileprovider";

    private final Activity activity;
    private final List<File> generatedFiles = new ArrayList<>();

    public BitmapUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the file cannot be written.
     */
    public Uri generateUri(Bitmap bitmap) {
        File file;
        try {
            file = File.createTempFile("shared_image_", ".jpg", activity.getCacheDir());
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        generatedFiles.add(file);
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * Deletes every file this instance wrote.
     */
    public void deleteGeneratedFiles() {
        for (File file : generatedFiles) {
            file.delete();
        }
        generatedFiles.clear();
    }
}
