/*
 * Plain serializable bean for one sticker. Every field starts at 0 or null and is filled only
 * through the setters. Being Serializable lets an instance be put in an Intent extra or Bundle and
 * read back as a copy.
 */
package com.stickercamera.app.model;

import java.io.Serializable;

/** A sticker that can be put on a photo, as the server lists it. */
public class Addon implements Serializable {
    private int id;
    private String name;
    private String imageUrl;
    private int propertyId;
    private int valueId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }
}
