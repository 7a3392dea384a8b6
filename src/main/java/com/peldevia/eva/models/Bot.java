/*
 * Plain data holder for one bot entry: eight public String fields, filled by the full constructor
 * or left null by the empty one, and read back through getters.
 */
package com.peldevia.eva.models;

public class Bot {

    public String botName, botLink, botCategory, botImage, botDescription, botAd, botHome, botLanguage;

    public Bot() {
    }

    /**
     * Argument order is name, link, category, image, description, ad, home, language; Channel's
     * constructor swaps home and ad, so arguments cannot be reused between the two unchanged.
     */
    public Bot(String botName, String botLink, String botCategory, String botImage, String botDescription, String botAd, String botHome, String botLanguage) {
        this.botName = botName;
        this.botLink = botLink;
        this.botCategory = botCategory;
        this.botImage = botImage;
        this.botDescription = botDescription;
        this.botAd = botAd;
        this.botHome = botHome;
        this.botLanguage = botLanguage;
    }

    public String getBotCategory() {
        return botCategory;
    }

    public String getBotDescription() {
        return botDescription;
    }

    public String getBotHome() {
        return botHome;
    }

    public String getBotImage() {
        return botImage;
    }

    public String getBotLanguage() {
        return botLanguage;
    }

    public String getBotLink() {
        return botLink;
    }

    public String getBotName() {
        return botName;
    }
    public String getBotAd() {
        return botAd;
    }

}
