/*
 * Holds a unit for the screens and carries it between them through a Parcel; the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Nullable parts use
 * either a presence byte (position, drivers) or an encoding that keeps null (time zone id, boxed
 * access level, parcelable video settings). Details are transient and never parcelled, so they are
 * null after either a Parcel round trip or a serialization round trip. Equality and hash depend on
 * the id alone, so units with the same id count as one in sets and maps even when other fields
 * differ.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalberix.wialon.domain.entities.Position;
import com.jalberix.wialon.domain.entities.UnitDetails;

import app.common.BaseItem;
import app.videosettings.VideoSettingsPresentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A unit as the screens show it: the domain unit joined with its state. Two units are equal when
 * their ids are. Serializable too: the unit list measures its saved size by serializing it.
 */
public class Unit extends BaseItem implements Parcelable, Serializable {
    /**
     * This is the only field equals and hashCode use; createPromoItem sets it to -1.
     */
    private long id;
    private String name;
    private String iconUrl;
    private Position position;
    private TimeZone timeZone;
    private Long userAccessLevel;
    private int measureSystem;
    private boolean hasCommands;
    private boolean hasReportTemplates;
    private boolean visible = true;
    private List<String> attachedDrivers;
    private VideoSettingsPresentation videoSettings;
    /**
     * Marking it transient keeps it out of Java serialization, which matches the Parcel format,
     * since that skips it too.
     */
    private transient UnitDetails details;

    public Unit(long id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Unit(Parcel in) {
        id = in.readLong();
        name = in.readString();
        iconUrl = in.readString();
        // This is a presence byte: 0 means writeToParcel wrote no position, and none of its six
        // values follow.
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so the reads run in the written order:
            // latitude, longitude, time, speed, course, altitude.
            position = new Position(in.readDouble(), in.readDouble(), in.readLong(), in.readInt(), in.readInt(), in.readInt());
        }
        String zone = in.readString();
        // The zone travels as its id; getTimeZone turns an id it does not know into GMT.
        timeZone = zone != null ? TimeZone.getTimeZone(zone) : null;
        // readValue gives null back when null was written, so an unknown access level stays null
        // instead of becoming 0.
        userAccessLevel = (Long) in.readValue(Long.class.getClassLoader());
        measureSystem = in.readInt();
        hasCommands = in.readByte() != 0;
        hasReportTemplates = in.readByte() != 0;
        visible = in.readByte() != 0;
        // This is a presence byte: a null list stays null, while an empty list comes back empty.
        if (in.readByte() != 0) {
            attachedDrivers = new ArrayList<>();
            in.readStringList(attachedDrivers);
        }
        // This is the last field read, matching the last write; a unit without video reads back
        // null.
        videoSettings = in.readParcelable(VideoSettingsPresentation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (position != null ? 1 : 0));
        if (position != null) {
            dest.writeDouble(position.getLatitude());
            dest.writeDouble(position.getLongitude());
            dest.writeLong(position.getTimeMs());
            dest.writeInt(position.getSpeed());
            dest.writeInt(position.getCourse());
            dest.writeInt(position.getAltitude());
        }
        dest.writeString(timeZone != null ? timeZone.getID() : null);
        dest.writeValue(userAccessLevel);
        dest.writeInt(measureSystem);
        dest.writeByte((byte) (hasCommands ? 1 : 0));
        dest.writeByte((byte) (hasReportTemplates ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (attachedDrivers != null ? 1 : 0));
        if (attachedDrivers != null) {
            dest.writeStringList(attachedDrivers);
        }
        dest.writeParcelable(videoSettings, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    /** The entry that holds the promo card's place in the unit list. */
    public static Unit createPromoItem() {
        // Since equals looks only at ids, this entry equals any other unit whose id is -1.
        return new Unit(-1L, "");
    }

    public long getId() { return id; }

    @Override
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public Position getPosition() { return position; }

    public void setPosition(Position position) { this.position = position; }

    public TimeZone getTimeZone() { return timeZone; }

    public void setTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }

    public Long getUserAccessLevel() { return userAccessLevel; }

    public void setUserAccessLevel(Long userAccessLevel) { this.userAccessLevel = userAccessLevel; }

    public int getMeasureSystem() { return measureSystem; }

    public void setMeasureSystem(int measureSystem) { this.measureSystem = measureSystem; }

    public boolean getHasCommands() { return hasCommands; }

    public void setHasCommands(boolean hasCommands) { this.hasCommands = hasCommands; }

    public boolean getHasReportTemplates() { return hasReportTemplates; }

    public void setHasReportTemplates(boolean hasReportTemplates) { this.hasReportTemplates = hasReportTemplates; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    /** Names of the drivers bound to the unit; null when unknown. */
    public List<String> getAttachedDrivers() { return attachedDrivers; }

    public void setAttachedDrivers(List<String> attachedDrivers) { this.attachedDrivers = attachedDrivers; }

    /** The unit's cameras; null for a unit without video. */
    public VideoSettingsPresentation getVideoSettings() { return videoSettings; }

    public void setVideoSettings(VideoSettingsPresentation videoSettings) { this.videoSettings = videoSettings; }

    /** What the Info page lists; not parcelled, the page loads it again. */
    public UnitDetails getDetails() { return details; }

    public void setDetails(UnitDetails details) { this.details = details; }

    @Override
    public boolean equals(Object o) {
        // A subclass instance with the same id is equal too; a null argument gives false.
        return o instanceof Unit && ((Unit) o).id == id;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the upper and lower 32 bits of the id, so equal ids always give equal
        // hashes.
        return Long.hashCode(id);
    }
}
