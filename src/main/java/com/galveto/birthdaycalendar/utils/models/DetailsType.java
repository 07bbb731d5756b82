/*
 * Kinds of entries a Details item can have, including several websites.
 */
package com.galveto.birthdaycalendar.utils.models;

public enum DetailsType {
    PHONE, EMAIL, CONTACT, BIRTHDAY, OTHER, FACEBOOK, TWITTER, INSTAGRAM, YOUTUBE, WIKI, IMDB, SPOTIFY
}
