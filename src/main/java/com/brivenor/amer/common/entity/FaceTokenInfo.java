/*
 * Holds two upload credentials read from JSON, each a token string and a key string.
 */
package com.brivenor.amer.common.entity;

/**
 * 活体照片上传凭证 (gson): uptoken1 for the best frame, uptoken2 for the environment frame.
 */
public class FaceTokenInfo {
    private Uptoken1Bean uptoken1;
    private Uptoken2Bean uptoken2;

    public Uptoken1Bean getUptoken1() {
        return uptoken1;
    }

    public Uptoken2Bean getUptoken2() {
        return uptoken2;
    }

    public static class Uptoken1Bean {
        private String uptoken;
        private String key;

        public String getUptoken() {
            return uptoken;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Adds nothing to Uptoken1Bean; the separate type only gives the second JSON key a class of
     * its own.
     */
    public static class Uptoken2Bean extends Uptoken1Bean {
    }
}
