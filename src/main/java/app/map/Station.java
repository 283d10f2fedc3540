/*
 * Mutable row model for list adapters: FavouriteListAdapter reads its text values to draw a row
 * and its frequency list to find favourite entries. Only the fields with setters change after
 * construction; playing, status, active and note are not set by the constructor, so they start as
 * false or null.
 */
package app.map;

import java.util.ArrayList;

/**
 * One row of the favourites and SDR source lists. The text values are fixed at construction;
 * the favourite flag, the frequencies and the playing, status, active and note values can change.
 */
public class Station {

    private String title;
    private String country;
    private String language;
    private String mode;
    private String schedule;
    /**
     * Raw list whose elements are read through toString, with favourite entries starting with "F";
     * it is stored as given, so later changes by the caller show here.
     */
    private ArrayList frequencies;
    /**
     * prefix and callSign open the favourite key FavouriteListAdapter builds.
     */
    private String prefix;
    private String callSign;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean favourite;
    private boolean playing;
    private String status;
    private boolean active;
    private String note;

    public Station(String title, String country, String language, String mode, String schedule, ArrayList frequencies, String prefix, String callSign, Boolean favourite) {
        this.title = title;
        this.country = country;
        this.language = language;
        this.mode = mode;
        this.schedule = schedule;
        this.frequencies = frequencies;
        this.prefix = prefix;
        this.callSign = callSign;
        this.favourite = favourite;
    }

    public String getTitle() {
        return title;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getMode() {
        return mode;
    }

    public String getSchedule() {
        return schedule;
    }

    public ArrayList getFrequencies() {
        return frequencies;
    }

    /**
     * Replaces the list reference; adapters see the new list on their next bind.
     */
    public void setFrequencies(ArrayList frequencies) {
        this.frequencies = frequencies;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCallSign() {
        return callSign;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
