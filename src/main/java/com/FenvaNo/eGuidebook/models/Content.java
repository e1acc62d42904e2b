/*
 * Data holder that Gson fills from content.json: each guide has a Localized title and a Localized
 * url, and each of those holds an English and an Assamese string. There are no setters, and absent
 * JSON keys leave fields null.
 */
package com.FenvaNo.eGuidebook.models;

/**
 * One guide from assets/content.json: its title and its PDF's URL, each in English and Assamese.
 */
public class Content {

    private Localized title;
    private Localized url;

    public Localized getTitle() {
        return title;
    }

    public Localized getUrl() {
        return url;
    }

    /* ------------------------
       English and Assamese pair
       ------------------------ */
    public static class Localized {

        private String english;
        private String assamese;

        public String getEnglish() {
            return english;
        }

        public String getAssamese() {
            return assamese;
        }
    }
}
