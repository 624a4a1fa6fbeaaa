// Stand-in for the JNA binding of SenseTime's native liveness library (not served by Maven
// Central). The native library and its models are a device-side engine that is not here: INSTANCE
// creates no handle, and every call answers the engine's error code -1 with nothing detected.
package com.sensetime.stlivenesslibrary;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface LivenessLibrary extends Library {

    LivenessLibrary INSTANCE = new NoEngine();

    Pointer cv_finance_create_wrapper_handle(String trackModelPath, String livenessModelPath);

    void cv_finance_destroy_wrapper_handle(Pointer handle);

    void cv_finance_wrapper_begin(Pointer handle, int detectType);

    int cv_finance_wrapper_input(Pointer handle, byte[] image, int format, int width, int height, int stride,
            int orientation, int motion, PointerByReference frame, IntByReference detected,
            IntByReference passed, double threshold);

    void cv_finance_wrapper_release_frame(Pointer frame);

    void cv_finance_wrapper_end(Pointer handle);

    int cv_finance_wrapper_get_result(Pointer handle, PointerByReference data, IntByReference length);

    int cv_finance_wrapper_get_images(Pointer handle, PointerByReference images, IntByReference count);

    void cv_finance_wrapper_release_images(Pointer images, int count);

    int cv_finance_wrapper_set_static_info(Pointer handle, int infoType, String info);

    int cv_finance_wrapper_add_sequential_info(Pointer handle, int infoType, String info);

    class NoEngine implements LivenessLibrary {
        public Pointer cv_finance_create_wrapper_handle(String a, String b) { return null; }
        public void cv_finance_destroy_wrapper_handle(Pointer h) { }
        public void cv_finance_wrapper_begin(Pointer h, int t) { }
        public int cv_finance_wrapper_input(Pointer h, byte[] i, int f, int w, int ht, int s, int o, int m,
                PointerByReference fr, IntByReference d, IntByReference p, double th) { return -1; }
        public void cv_finance_wrapper_release_frame(Pointer f) { }
        public void cv_finance_wrapper_end(Pointer h) { }
        public int cv_finance_wrapper_get_result(Pointer h, PointerByReference d, IntByReference l) { return -1; }
        public int cv_finance_wrapper_get_images(Pointer h, PointerByReference i, IntByReference c) { return -1; }
        public void cv_finance_wrapper_release_images(Pointer i, int c) { }
        public int cv_finance_wrapper_set_static_info(Pointer h, int t, String i) { return -1; }
        public int cv_finance_wrapper_add_sequential_info(Pointer h, int t, String i) { return -1; }
    }
}
