/*
 * Immutable value holder for one saved log, filled once by its constructor and read through
 * getters by InfoListAdapter when it builds a row. Nothing is checked or copied, so a null passes
 * straight through and shows as "null" in the row text.
 */
package app.map;

/**
 * One saved log as LogListFragment shows it. The values are fixed at construction.
 */
public class LogEntry {

    private final String stationName;
    private final String frequency;
    private final String date;
    private final String time;
    private final String language;
    private final String transmitter;
    private final String country;
    private final String receiverLocation;
    private final String signal;
    /**
     * The recording's name; InfoListAdapter treats null or empty as no recording and hides the
     * play button.
     */
    private final String fileName;

    /**
     * All ten arguments are strings taken by position, so swapping two of them still compiles; the
     * order here is the only guard.
     */
    public LogEntry(String stationName, String frequency, String date, String time, String language, String transmitter, String country, String receiverLocation, String signal, String fileName) {
        this.stationName = stationName;
        this.frequency = frequency;
        this.date = date;
        this.time = time;
        this.language = language;
        this.transmitter = transmitter;
        this.country = country;
        this.receiverLocation = receiverLocation;
        this.signal = signal;
        this.fileName = fileName;
    }

    public String getStationName() {
        return stationName;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLanguage() {
        return language;
    }

    public String getTransmitter() {
        return transmitter;
    }

    public String getCountry() {
        return country;
    }

    public String getReceiverLocation() {
        return receiverLocation;
    }

    public String getSignal() {
        return signal;
    }

    public String getFileName() {
        return fileName;
    }
}
