// Stand-in for PhotoPicker's PhotoPickerIntent (me.iwf.photopicker, not served by Maven Central),
// under the obfuscated setter names its callers use. It opens the stand-in PhotoPickerActivity.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /** most photos to pick */
    public void a(int photoCount) {
        putExtra("MAX_COUNT", photoCount);
    }

    /** offer the camera */
    public void a(boolean showCamera) {
        putExtra("SHOW_CAMERA", showCamera);
    }
}
