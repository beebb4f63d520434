/*
 * Immutable holder for one restaurant result. The constructor sets all eight fields and only
 * getters follow, so a value never changes after it is built. Coordinates are doubles, while
 * distance and direction are kept as text rather than as numbers.
 */
package com.pelledor.taidiassistant.Model;

/**
 * 餐馆：one POI hit of a restaurant search. The constructor's order is the order that
 * Msg.RestaurantConverter writes and reads the fields in.
 */
public class Restaurant {
    private String name;
    private String photo;
    private String address;
    private double latitude;
    private double longitude;
    private String distance;
    private String direction;
    private String tel;

    /**
     * Several String parameters sit next to each other, so arguments given in the wrong order
     * still compile and silently land in the wrong fields.
     */
    public Restaurant(String name, String photo, String address, double latitude, double longitude,
                      String distance, String direction, String tel) {
        this.name = name;
        this.photo = photo;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.direction = direction;
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getDirection() {
        return direction;
    }

    public String getTel() {
        return tel;
    }
}
