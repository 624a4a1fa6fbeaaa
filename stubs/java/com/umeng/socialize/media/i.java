// Stand-in for Umeng share's UMWeb (not served by Maven Central), under the obfuscated names its
// callers use: a shared web link with title, thumbnail and description.
package com.umeng.socialize.media;

public class i {

    public i(String url) {
    }

    /** title */
    public void b(String title) {
    }

    /** thumbnail */
    public void a(f thumb) {
    }

    /** description */
    public void a(String description) {
    }
}
