/*
 * Maps one store row for OrmLite and derives two views of its position: an android Location built
 * from lat and longt, and a Geofence for entry alerts. The distance field has no column, so it is
 * 0 on every loaded store until the caller sets it. compareTo orders stores by that field for the
 * nearest-first list.
 */
package ru.ixralor.centro.data;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A store of the chain with its place on the map. The distance to the user is not stored: it is
 * set in metres after each location fix, -1 when the location is unknown.
 */
@DatabaseTable
public class Store implements Serializable, Comparable<Store> {

    private static final long serialVersionUID = 1L;

    /**
     * Radius in metres of the area around a store that counts as entering it.
     */
    public static final float GEOFENCE_RADIUS = 200f;

    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * May hold HTML.
     */
    @DatabaseField(columnName = "address")
    private String address;

    @DatabaseField(columnName = "work_time")
    private String workTime;

    @DatabaseField(columnName = "lat")
    private double lat;

    @DatabaseField(columnName = "longt")
    private double longt;

    @DatabaseField(columnName = "underground")
    private String underground;

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "image")
    private String image;

    /**
     * Metres; compareTo and getDistanceKm read it, so it must be set before sorting.
     */
    private float distance;

    public Store() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongt() {
        return longt;
    }

    public void setLongt(double longt) {
        this.longt = longt;
    }

    public String getUnderground() {
        return underground;
    }

    public void setUnderground(String underground) {
        this.underground = underground;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistanceKm() {
        // E.g. 1500 m gives 1.5; the unknown marker -1 comes out as -0.001, not as -1.
        return distance / 1000f;
    }

    public Location getLocation() {
        // The provider string is only a label; the Location holds just latitude and longitude,
        // which is enough for distanceTo between two points.
        Location location = new Location("store");
        location.setLatitude(lat);
        location.setLongitude(longt);
        return location;
    }

    /**
     * A never-expiring area around the store that reports entering it. Its request id is the
     * store id, which is how the store is found again when the transition arrives.
     */
    public Geofence toGeofence() {
        // For store 17 the request id is the string "17". Only ENTER transitions are requested, so
        // leaving the area raises nothing.
        return new Geofence.Builder()
                .setRequestId(String.valueOf(id))
                .setCircularRegion(lat, longt, GEOFENCE_RADIUS)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
    }

    /**
     * Nearest first.
     */
    @Override
    public int compareTo(Store another) {
        // Float.compare puts the unknown marker -1 ahead of every measured distance, and two
        // stores at the same distance compare as 0.
        return Float.compare(distance, another.distance);
    }
}
