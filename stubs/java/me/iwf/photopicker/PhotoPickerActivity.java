// Stand-in for PhotoPicker's gallery screen (me.iwf.photopicker, not served by Maven Central).
// The gallery and camera are a device: this screen picks nothing and returns "cancelled".
// A picked result carries the paths as the ArrayList<String> extra "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.os.Bundle;

public class PhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
