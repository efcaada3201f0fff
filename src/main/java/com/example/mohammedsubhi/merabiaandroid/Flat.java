/*
 * Holds one flat ad's fields, each set once in the constructor and only read through getters. It
 * is Serializable so a whole instance can travel as an Intent extra, as the tests pass one under
 * the key "flat".
 */
package com.example.mohammedsubhi.merabiaandroid;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A flat ad as the server keeps it; location is "lat,lng", or "" or "null" when none was set.
 */
public class Flat implements Serializable {
    private int id;
    private String title;
    private String adType;
    private String district;
    private String description;
    private int price;
    private String location;
    /**
     * The list is stored and returned as given, so a change made through getImagesURLs reaches
     * this object.
     */
    private ArrayList<String> imagesURLs;

    public Flat(int id, String title, String adType, String district, String description, int price,
                String location, ArrayList<String> imagesURLs) {
        this.id = id;
        this.title = title;
        this.adType = adType;
        this.district = district;
        this.description = description;
        this.price = price;
        this.location = location;
        this.imagesURLs = imagesURLs;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAdType() {
        return adType;
    }

    public String getDistrict() {
        return district;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public String getLocation() {
        return location;
    }

    public ArrayList<String> getImagesURLs() {
        return imagesURLs;
    }
}
