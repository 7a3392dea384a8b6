/*
 * Plain data holder for one channel entry with eight public String fields, which the no-argument
 * constructor leaves null and the full constructor fills; getters return them unchanged.
 */
package com.peldevia.eva.models;

public class Channel {

    public String channelName, channelLink, channelCategory, channelImage, channelDescription, channelHome, channelAd, channelLanguage;

    public Channel() {
    }

    /**
     * Parameters run name, link, category, image, description, home, ad, language: home comes
     * before ad here, unlike Bot and Sticker, so a call copied from those would store each of the
     * two values in the other's field.
     */
    public Channel(String channelName, String channelLink, String channelCategory, String channelImage, String channelDescription, String channelHome, String channelAd, String channelLanguage) {
        this.channelName = channelName;
        this.channelLink = channelLink;
        this.channelCategory = channelCategory;
        this.channelImage = channelImage;
        this.channelDescription = channelDescription;
        this.channelHome = channelHome;
        this.channelAd = channelAd;
        this.channelLanguage = channelLanguage;
    }

    public String getChannelAd() {
        return channelAd;
    }

    public String getChannelCategory() {
        return channelCategory;
    }


    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelHome() {
        return channelHome;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public String getChannelLanguage() {
        return channelLanguage;
    }

    public String getChannelLink() {
        return channelLink;
    }

    public String getChannelName() {
        return channelName;
    }
}
