/*
 * Shows short toasts and hands an image file to the system share chooser through a FileProvider
 * content Uri, granting the receiving app read access.
 */
package com.selnotec.imageeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shares the image file through the app's FileProvider with the system share sheet.
     */
    public static void shareImage(Activity activity, String imagePath) {
        File file = new File(imagePath);
        // A missing file shows a toast and returns early, so no share intent is built for it.
        if (!file.exists()) {
            show(activity, "图片不存在");
            return;
        }
        // FileProvider throws IllegalArgumentException if the file is not under a path configured
        // for this authority.
        Uri uri = FileProvider.getUriForFile(activity, "com.selnotec.imageeditor.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ShareContentType.IMAGE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
