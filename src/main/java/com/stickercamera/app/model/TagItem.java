/*
 * Serializable model of one tag point on a photo: a nullable brand tag plus a list of efficiency
 * tags, placed by the centre ratios. The list of efficiency tags is created empty and has no
 * setter, so callers change the returned list itself. For example, ratios 0.5 and 0.25 on an 800 x
 * 600 photo put the point at 400, 150.
 */
package com.stickercamera.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tags put on one point of a photo: at most one brand tag and any number of efficiency tags.
 * The centre ratios place the point as fractions of the photo's width and height.
 */
public class TagItem implements Serializable {
    /** One tag; tagType 1 is a brand, 0 an efficiency. */
    public static class TagInfo implements Serializable {
        /**
         * Holds 1 or 0 as the class comment says. Nothing here checks the value, so any other int
         * is kept as given.
         */
        private int tagType;
        private int tagId;
        private int propertyId;
        private int valueId;
        private String text;
        private String pv;

        public int getTagType() {
            return tagType;
        }

        public void setTagType(int tagType) {
            this.tagType = tagType;
        }

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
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

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getPv() {
            return pv;
        }

        public void setPv(String pv) {
            this.pv = pv;
        }
    }

    /**
     * Null until set, meaning the point has no brand tag. Setting it again replaces the previous
     * tag, which is how at most one brand tag is kept.
     */
    private TagInfo brandTag;
    /**
     * Never null: it is created with the item and there is no setter. It is serialized along with
     * the item.
     */
    private List<TagInfo> efficiencyTags = new ArrayList<TagInfo>();
    private float centerRatioX;
    private float centerRatioY;

    public TagInfo getBrandTag() {
        return brandTag;
    }

    public void setBrandTag(TagInfo brandTag) {
        this.brandTag = brandTag;
    }

    public List<TagInfo> getEfficiencyTags() {
        return efficiencyTags;
    }

    public float getCenterRatioX() {
        return centerRatioX;
    }

    public void setCenterRatioX(float centerRatioX) {
        this.centerRatioX = centerRatioX;
    }

    public float getCenterRatioY() {
        return centerRatioY;
    }

    public void setCenterRatioY(float centerRatioY) {
        this.centerRatioY = centerRatioY;
    }
}
