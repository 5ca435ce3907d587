/*
 * Describes a place by coordinates, address, metadata, image and map settings, and shows its
 * address as display text. getBundle and fromBundle carry every field through an Android Bundle
 * and back, so a location can be passed between components.
 */
package com.soltador.adil.vo;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public class LocationVO extends ILocationVO {
    public long id;
    public double lat;
    public double lng;
    public String address;
    public String metaData;
    public String image;
    public int maptype;
    public float zoom;

    public LocationVO() {
    }

    public LocationVO(String address) {
        this.address = address;
    }

    public LocationVO(double lat, double lng, String address, String metaData, String image) {
        super();
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.metaData = metaData;
        this.image = image;
    }

    @Override
    public String getText() {
        return address;
    }

    /**
     * Joins the coordinates with a comma and no space, e.g. lat 12.5 and lng 77.25 give
     * "12.5,77.25".
     */
    public String getLatLngString() {
        return lat + "," + lng;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public Bundle getBundle() {
        // Keys must match fromBundle; the address is stored under "name".
        Bundle b = new Bundle();
        b.putLong("id", id);
        b.putDouble("lat", lat);
        b.putDouble("lng", lng);
        b.putString("name", address);
        b.putInt("maptype", maptype);
        b.putFloat("zoom", zoom);
        b.putString("metaData", metaData);
        b.putString("image", image);
        return b;
    }

    /**
     * Returns null for a null bundle; keys missing from the bundle read back as 0 or null, per
     * Bundle defaults.
     */
    public static LocationVO fromBundle(Bundle b) {
        if (b == null) {
            return null;
        }

        LocationVO location = new LocationVO(b.getDouble("lat"), b.getDouble("lng"),
                b.getString("name"), b.getString("metaData"),
                b.getString("image"));
        // These three fields are set after construction because the five-argument constructor does
        // not take them.
        location.id = b.getLong("id");
        location.maptype = b.getInt("maptype");
        location.zoom = b.getFloat("zoom");

        return location;
    }
}
