// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.layers;

public class LayerOptions {
    private boolean cacheable = true;
    private boolean versionSupport = true;

    public LayerOptions setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public LayerOptions setVersionSupport(boolean versionSupport) {
        this.versionSupport = versionSupport;
        return this;
    }
}
