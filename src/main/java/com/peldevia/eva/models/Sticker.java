/*
 * Plain data holder for one sticker entry with eight public String fields and matching getters; it
 * follows Bot's layout but carries an author where the others carry a description.
 */
package com.peldevia.eva.models;

public class Sticker {

    public String stickerName, stickerLink, stickerCategory, stickerImage, stickerAuthor, stickerAd, stickerHome, stickerLanguage;

    public Sticker() {
    }

    /**
     * Arguments go name, link, category, image, author, ad, home, language: the same slot order as
     * Bot with author in description's place, so callers building both can share one argument
     * order.
     */
    public Sticker(String stickerName, String stickerLink, String stickerCategory, String stickerImage, String stickerAuthor, String stickerAd, String stickerHome, String stickerLanguage) {
        this.stickerName = stickerName;
        this.stickerLink = stickerLink;
        this.stickerCategory = stickerCategory;
        this.stickerImage = stickerImage;
        this.stickerAuthor = stickerAuthor;
        this.stickerAd = stickerAd;
        this.stickerHome = stickerHome;
        this.stickerLanguage = stickerLanguage;
    }

    public String getStickerAd() {
        return stickerAd;
    }

    public String getStickerAuthor() {
        return stickerAuthor;
    }

    public String getStickerCategory() {
        return stickerCategory;
    }

    public String getStickerHome() {
        return stickerHome;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public String getStickerLanguage() {
        return stickerLanguage;
    }

    public String getStickerLink() {
        return stickerLink;
    }

    public String getStickerName() {
        return stickerName;
    }
}
