// Stand-in for the JNA structures of SenseTime's native liveness library (not served by Maven
// Central). CvFinanceFrame is one picture the engine hands back: here an image pointer and its
// byte length (the engine itself is not here, so none is ever handed back).
package com.sensetime.stlivenesslibrary;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class LivenessBridge {

    @Structure.FieldOrder({"image", "length"})
    public static class CvFinanceFrame extends Structure {
        public Pointer image;
        public int length;

        public CvFinanceFrame() {
        }

        public CvFinanceFrame(Pointer pointer) {
            super(pointer);
            read();
        }
    }
}
