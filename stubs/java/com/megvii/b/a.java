// Stand-in for Megvii's ILicenseManager (not served by Maven Central), under the obfuscated name
// its callers use: what the licence fetcher takes.
package com.megvii.b;

public interface a {
}
