// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit;

public class Version {
    private final String str;

    public Version(String str) { this.str = str; }

    public String getStr() { return str; }
}
