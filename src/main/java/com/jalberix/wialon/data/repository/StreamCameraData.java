package com.jalberix.wialon.data.repository;

/**
 * A camera of a unit as the device stores its stream settings: whether its stream is shown, and
 * whether the map stays full screen beside it.
 */
public class StreamCameraData {
    private int id;
    private String name;
    private boolean visible = true;
    private boolean mapOnFullScreenVisible;

    public StreamCameraData(int id, String name, boolean visible) {
        this.id = id;
        this.name = name;
        this.visible = visible;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isMapOnFullScreenVisible() { return mapOnFullScreenVisible; }

    public void setMapOnFullScreenVisible(boolean mapOnFullScreenVisible) { this.mapOnFullScreenVisible = mapOnFullScreenVisible; }
}
