package app.map;

import java.util.ArrayList;

/**
 * Plain holder whose values are fixed at construction. Only enabled can change afterwards.
 */
public class FeedConfig {

    private String title;
    private String description;
    private String url;
    private String frequency;
    private String language;
    private String station;
    private String time;
    private ArrayList entries;
    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean enabled;

    public FeedConfig(String title, String frequency, String language, String station, String time, ArrayList entries, String description, String url, Boolean enabled){
        this.title = title;
        this.description = description;
        this.url = url;
        this.frequency = frequency;
        this.language = language;
        this.station = station;
        this.time = time;
        this.entries = entries;
        this.enabled = enabled;
    }

    public String getLanguage(){
        return language;
    }

    /**
     * Returns the stored list itself, so changes made through it are visible in this config.
     */
    public ArrayList getEntries(){
        return entries;
    }

    public String getTime(){
        return time;
    }

    public Boolean getEnabled(){
        return enabled;
    }

    public String getUrl(){
        return url;
    }

    public String getFrequency(){
        return frequency;
    }

    public String getTitle(){
        return title;
    }

    public String getDescription(){
        return description;
    }

    public String getStation(){
        return station;
    }

    public void setEnabled(Boolean isEnabled){
        enabled = isEnabled;
    }
}
