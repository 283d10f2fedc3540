/*
 * Immutable value object for one web receiver, filled once in the constructor. Several accessors
 * are aliases over the same few fields, so the feed can be read wherever a title, callsign, label,
 * town or key is expected; changing what one field holds changes every alias that reads it.
 */
package app.map;

/**
 * One SDR web receiver: a built-in entry of the label and URL arrays, or a row of the receivers
 * list. The URL is the feed's key; the name doubles as title and callsign, the location as label
 * and town.
 */
public class SdrFeed {
    private final String id;
    private final String name;
    private final String location;
    private final String url;
    private final String status;
    private final String offline;

    public SdrFeed(String id, String name, String location, String url, String status, String offline) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.url = url;
        this.status = status;
        this.offline = offline;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public String getOffline() {
        return offline;
    }

    /**
     * Record-style accessors that return the same fields as the matching get methods.
     */
    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String location() {
        return location;
    }

    public String url() {
        return url;
    }

    public String getTitle() {
        return name;
    }

    public String getCallsign() {
        return name;
    }

    public String getLabel() {
        return location;
    }

    public String getTown() {
        return location;
    }

    /**
     * The key is the URL, so two feeds sharing a URL have equal keys.
     */
    public String getKey() {
        return url;
    }
}
