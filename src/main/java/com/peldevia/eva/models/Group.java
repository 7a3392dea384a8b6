/*
 * Stores one group entry in public String fields, set by the constructor and read through getters;
 * nothing here checks or transforms the values.
 */
package com.peldevia.eva.models;

/**
 * Plain holder for a group entry. Unlike the other models' constructors, this one takes no
 * category, so it takes seven Strings.
 */
public class Group {

    /**
     * groupCategory is not assigned by either constructor and has no getter, so it holds only what
     * code writes to the public field directly.
     */
    public String groupName, groupLink, groupImage, groupDescription, groupAd, groupHome, groupLanguage, groupCategory;

    public Group() {
    }

    /**
     * Arguments go name, link, image, description, ad, home, language; a null argument is stored
     * as null, since nothing here validates them.
     */
    public Group(String groupName, String groupLink, String groupImage, String groupDescription, String groupAd, String groupHome, String groupLanguage) {
        this.groupName = groupName;
        this.groupLink = groupLink;
        this.groupImage = groupImage;
        this.groupDescription = groupDescription;
        this.groupAd = groupAd;
        this.groupHome = groupHome;
        this.groupLanguage = groupLanguage;
    }

    public String getGroupAd() {
        return groupAd;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public String getGroupHome() {
        return groupHome;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public String getGroupLanguage() {
        return groupLanguage;
    }

    public String getGroupLink() {
        return groupLink;
    }

    public String getGroupName() {
        return groupName;
    }
}
