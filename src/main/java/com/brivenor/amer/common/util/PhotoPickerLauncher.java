/*
 * Starts the photo picker through a PhotoPickerIntent set up by two calls, so its result comes
 * back to activity under requestCode.
 */
package com.brivenor.amer.common.util;

import android.app.Activity;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class PhotoPickerLauncher {
    public static void startPicker(Activity activity,int requestCode){
        PhotoPickerIntent intent = new PhotoPickerIntent(activity);
        intent.a(1);
        intent.a(true);
        activity.startActivityForResult(intent,requestCode);
    }
}
