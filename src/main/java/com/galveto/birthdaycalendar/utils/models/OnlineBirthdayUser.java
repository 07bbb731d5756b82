/*
 * Holds a profile's name, image URL, profession and site links, and converts it to and from a
 * string map with fixed keys. The map constructor copies only the keys that are present. toMap
 * writes only the fields that are neither null nor empty. So a round trip leaves empty or absent
 * values absent from the map, and on the way back they become empty strings. The image is stored
 * under the key "imgURL".
 */
package com.galveto.birthdaycalendar.utils.models;

import java.util.HashMap;

public class OnlineBirthdayUser {
    /**
     * Each field starts as an empty string, so the map constructor leaves "" for any key the map
     * lacks.
     */
    private String name = "";
    private String imgUrl = "";
    private String facebook = "";
    private String twitter = "";
    private String instagram = "";
    private String wiki = "";
    private String imdb = "";
    private String profession = "";
    private String youtube = "";
    private String spotify = "";

    /**
     * Values are stored as given, including null. All ten are Strings in a fixed order, with
     * twitter before instagram, so swapped arguments compile and silently mix the fields.
     */
    public OnlineBirthdayUser(String name,
                              String imgUrl,
                              String facebook,
                              String twitter,
                              String instagram,
                              String wiki,
                              String imdb,
                              String profession,
                              String youtube,
                              String spotify){
        this.name = name;
        this.imgUrl = imgUrl;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.wiki = wiki;
        this.imdb = imdb;
        this.profession = profession;
        this.youtube = youtube;
        this.spotify = spotify;
    }

    /**
     * A key that is present with a null value passes containsKey, so that field becomes null
     * rather than keeping its empty default.
     */
    public OnlineBirthdayUser(HashMap<String, String> famousBirthday){
        if (famousBirthday.containsKey("name"))
            this.name = famousBirthday.get("name");

        // The key is spelled "imgURL", matching what toMap writes.
        if (famousBirthday.containsKey("imgURL"))
            this.imgUrl = famousBirthday.get("imgURL");

        if (famousBirthday.containsKey("facebook"))
            this.facebook = famousBirthday.get("facebook");

        if (famousBirthday.containsKey("instagram"))
            this.instagram = famousBirthday.get("instagram");

        if (famousBirthday.containsKey("twitter"))
            this.twitter = famousBirthday.get("twitter");

        if (famousBirthday.containsKey("wiki"))
            this.wiki = famousBirthday.get("wiki");

        if (famousBirthday.containsKey("imdb"))
            this.imdb = famousBirthday.get("imdb");

        if (famousBirthday.containsKey("profession"))
            this.profession = famousBirthday.get("profession");

        if (famousBirthday.containsKey("youtube"))
            this.youtube = famousBirthday.get("youtube");

        if (famousBirthday.containsKey("spotify"))
            this.spotify = famousBirthday.get("spotify");
    }

    public String getName() {
        return name;
    }
    public String getImgUrl() {
        return imgUrl;
    }
    public String getFacebook() {
        return facebook;
    }
    public String getTwitter() {
        return twitter;
    }
    public String getInstagram() {
        return instagram;
    }
    public String getWiki() {
        return wiki;
    }
    public String getImdb() {
        return imdb;
    }
    public String getProfession() {
        return profession;
    }
    public String getYouTube() {
        return youtube;
    }
    public String getSpotify() {
        return spotify;
    }

    /**
     * Example: with name "Ann", imdb "" and wiki null, the map holds only name; passing that map
     * back to the map constructor gives imdb "" and wiki "".
     */
    public HashMap<String,String> toMap() {
        HashMap<String, String> map = new HashMap<>();

        if (this.name != null && !this.name.isEmpty())
            map.put("name", this.name);

        if (this.imgUrl != null && !this.imgUrl.isEmpty())
            map.put("imgURL", this.imgUrl);

        if (this.facebook != null && !this.facebook.isEmpty())
            map.put("facebook", this.facebook);

        if (this.instagram != null && !this.instagram.isEmpty())
            map.put("instagram", this.instagram);

        if (this.twitter != null && !this.twitter.isEmpty())
            map.put("twitter", this.twitter);

        if (this.wiki != null && !this.wiki.isEmpty())
            map.put("wiki", this.wiki);

        if (this.imdb != null && !this.imdb.isEmpty())
            map.put("imdb", this.imdb);

        if (this.profession != null && !this.profession.isEmpty())
            map.put("profession", this.profession);

        if (this.youtube != null && !this.youtube.isEmpty())
            map.put("youtube", this.youtube);

        if (this.spotify != null && !this.spotify.isEmpty())
            map.put("spotify", this.spotify);

        return map;
    }
}
