/*
 * Launches a uCrop screen that crops the image file at url to an x:y aspect ratio and writes the
 * result as a JPEG at quality 90 in the public Pictures directory. It returns the absolute path of
 * that output file straight away, before any cropped image has been written there.
 */
package com.brivenor.amer.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.yalantis.ucrop.UCrop;
import com.brivenor.amer.R;

import java.io.File;

public class ImageCropper {
    public static String cropImage(Activity activity , String url, int requestCode,float x, float y){
        Uri originalUri = Uri.fromFile(new File(url));
        File outDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!outDirectory.exists()) {
            outDirectory.mkdirs();
        }
        // The millisecond timestamp gives each call its own file name, unless two calls fall in
        // the same millisecond, so earlier crops are kept.
        File saveFile = new File(outDirectory, System.currentTimeMillis() + "-CROP_IMAGE.jpeg");
        String savePath = saveFile.getAbsolutePath();
        Uri saveUri = Uri.fromFile(saveFile);
        UCrop uCrop = UCrop.of(originalUri, saveUri);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.color_white));
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.color_white));
        options.setActiveWidgetColor(ContextCompat.getColor(activity, R.color.color_white));
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.color_black));
        uCrop.withOptions(options);
        // x and y form a ratio, not a size in pixels; for example 1, 1 gives a square crop box.
        uCrop.withAspectRatio(x, y);
        // opens the crop screen; the result comes back with requestCode
        uCrop.start(activity, requestCode);
        return savePath;
    }
}
