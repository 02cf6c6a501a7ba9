package com.jalberix.wialon.domain.entities;

import java.util.List;

import app.videosettings.VideoSettingsPresentation;

/**
 * A unit as the domain knows it. Equal units have the same id, so the flags set on a unit
 * ({@link #setHasCommands}, {@link #setHasReportTemplates}) do not change its place in a map.
 */
public class AppUnit {
    private final long id;
    private String name;
    private String iconUrl;
    private Long userAccessLevel;
    private Integer measureSystem;
    private String trackSpeed;
    private List<Sensor> sensor;
    private boolean hasCommands;
    private boolean hasReportTemplates;
    private VideoSettingsPresentation videoSettings;
    private FenbeFenDomain fenbeFen;
    private UnitDetails details;
    private List<String> drivers;

    public AppUnit(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public Long getUserAccessLevel() { return userAccessLevel; }

    public void setUserAccessLevel(Long userAccessLevel) { this.userAccessLevel = userAccessLevel; }

    public Integer getMeasureSystem() { return measureSystem; }

    public void setMeasureSystem(Integer measureSystem) { this.measureSystem = measureSystem; }

    public String getTrackSpeed() { return trackSpeed; }

    public void setTrackSpeed(String trackSpeed) { this.trackSpeed = trackSpeed; }

    public List<Sensor> getSensor() { return sensor; }

    public void setSensor(List<Sensor> sensor) { this.sensor = sensor; }

    public boolean getHasCommands() { return hasCommands; }

    public void setHasCommands(boolean hasCommands) { this.hasCommands = hasCommands; }

    public boolean getHasReportTemplates() { return hasReportTemplates; }

    public void setHasReportTemplates(boolean hasReportTemplates) { this.hasReportTemplates = hasReportTemplates; }

    /** The unit's cameras; null for a unit without video. */
    public VideoSettingsPresentation getVideoSettings() { return videoSettings; }

    public void setVideoSettings(VideoSettingsPresentation videoSettings) { this.videoSettings = videoSettings; }

    /** The unit's video timeline, once loaded. */
    public FenbeFenDomain getFenbeFen() { return fenbeFen; }

    public void setFenbeFen(FenbeFenDomain fenbeFen) { this.fenbeFen = fenbeFen; }

    /** Sensors, parameters, counters and profile of the unit; null when not loaded. */
    public UnitDetails getDetails() { return details; }

    public void setDetails(UnitDetails details) { this.details = details; }

    /** Names of the drivers bound to the unit. */
    public List<String> getDrivers() { return drivers; }

    public void setDrivers(List<String> drivers) { this.drivers = drivers; }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppUnit && ((AppUnit) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
