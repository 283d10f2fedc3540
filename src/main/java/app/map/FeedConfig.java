/*
 * Holds the schedule details of one broadcast feed: title, station, language code, start and end
 * times, target and frequencies. The constructor sets every field and getters hand them back
 * unchanged. setFavourite is the one method that changes a field.
 */
package app.map;

import java.util.ArrayList;

/**
 * Plain holder whose values are fixed at construction. Only favourite can change afterwards.
 */
public class FeedConfig {

    private String title;
    private String stationName;
    private String languageCode;
    private String timeStart;
    private String timeEnd;
    private String target;
    private String frequencies;
    /**
     * Raw list kept as the same reference the caller passed, so the getter returns that list and
     * changes made through it show up here. Nothing ties it to the frequencies string.
     */
    private ArrayList frequencyList;
    /**
     * A Boolean object rather than a primitive, so it holds whatever the constructor or
     * setFavourite was given, null included.
     */
    private Boolean favourite;

    public FeedConfig(String title, String timeStart, String timeEnd, String target, String frequencies, ArrayList frequencyList, String stationName, String languageCode, Boolean favourite){
        this.title = title;
        this.stationName = stationName;
        this.languageCode = languageCode;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.target = target;
        this.frequencies = frequencies;
        this.frequencyList = frequencyList;
        this.favourite = favourite;
    }

    public String getTimeEnd(){
        return timeEnd;
    }

    public ArrayList getFrequencyList(){
        return frequencyList;
    }

    public String getFrequencies(){
        return frequencies;
    }

    public Boolean isFavourite(){
        return favourite;
    }

    public String getLanguageCode(){
        return languageCode;
    }

    public String getTimeStart(){
        return timeStart;
    }

    public String getTitle(){
        return title;
    }

    public String getStationName(){
        return stationName;
    }

    public String getTarget(){
        return target;
    }

    /**
     * Replaces the flag in place on this same instance.
     */
    public void setFavourite(Boolean isFavourite){
        favourite = isFavourite;
    }
}
