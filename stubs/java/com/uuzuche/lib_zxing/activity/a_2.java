// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, not served by Maven Central),
// under the obfuscated names its callers use. The camera is a device: this fragment shows the
// layout it was given and never decodes a frame.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 extends Fragment {

    /** the decode callback: never called, as no frame is decoded */
    public void a(b.a_2 callback) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getArguments() == null ? 0 : getArguments().getInt(b.LAYOUT_ID);
        return layout == 0 ? new FrameLayout(getContext()) : inflater.inflate(layout, container, false);
    }
}
