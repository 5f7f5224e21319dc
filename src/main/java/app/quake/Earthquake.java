/*
 * A plain mutable record that the feed callbacks fill field by field after the no-argument
 * constructor. The getters return the same public fields, and compareTo orders two quakes by their
 * time alone.
 */
package app.quake;

import java.util.Date;

/**
 * One earthquake: the columns of the Earthquakes table plus the rank and the distance
 * computed at run time. Ordered by time.
 */
public class Earthquake implements Comparable<Earthquake> {
    public int id;
    public String title;
    public Double magnitude;
    public String magnitudeType;
    public Double depth;
    public Date time;
    public Double latitude;
    public Double longitude;
    public String country;
    public String iso;
    public String iso3;
    public String url;
    public String server;
    public boolean notified;
    public String tags;
    public int rank;
    public double distance;

    public Earthquake() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Double getMagnitude() {
        return magnitude;
    }

    public Date getTime() {
        return time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public int compareTo(Earthquake other) {
        // Throws NullPointerException when either quake has no time. IrscFeed keeps only quakes
        // whose time is set, and the USGS parse always sets it.
        return time.compareTo(other.time);
    }
}
