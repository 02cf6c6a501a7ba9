/*
 * Pairs a flag for the unit's main map with the settings of each camera stream. All state is two
 * mutable fields, read and written through the accessors.
 */
package com.jalberix.wialon.data.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream settings of a unit as the device stores them.
 */
public class UnitStreamsSettingsData {
    private boolean mainMapVisible;
    private List<StreamCameraData> camerasList = new ArrayList<>();

    public UnitStreamsSettingsData(boolean mainMapVisible, List<StreamCameraData> camerasList) {
        this.mainMapVisible = mainMapVisible;
        // The given list is stored as is and replaces the empty default, so a null argument leaves
        // camerasList null.
        this.camerasList = camerasList;
    }

    public boolean isMainMapVisible() { return mainMapVisible; }

    public void setMainMapVisible(boolean mainMapVisible) { this.mainMapVisible = mainMapVisible; }

    /**
     * Returns the stored list itself, so edits made through it change these settings.
     */
    public List<StreamCameraData> getCamerasList() { return camerasList; }

    public void setCamerasList(List<StreamCameraData> camerasList) { this.camerasList = camerasList; }
}
