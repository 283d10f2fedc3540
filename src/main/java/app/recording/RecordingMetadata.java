/*
 * Holds one recording's index entry as immutable fields and maps it to and from a JSONObject.
 * toJson writes the keys id, stationKey, stationName, frequency, backend, fileName and createdAt.
 * fromJson reads the same keys and fills in a default for each missing one. Because toJson skips
 * null values, a null stationName or frequency survives the round trip as null. A missing id or
 * fileName comes back as "", and a missing backend comes back as "internal".
 */
package app.recording;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingMetadata {
    private final String recordingId;
    private final String stationKey;
    private final String stationName;
    private final String frequency;
    private final String backend;
    private final String fileName;
    /**
     * fromJson's default for this field is the current time in epoch milliseconds.
     */
    private final long createdAt;

    public RecordingMetadata(String id, String stationKey, String stationName, String frequency,
                             String backend, String fileName, long createdAt) {
        this.recordingId = id;
        this.stationKey = stationKey;
        this.stationName = stationName;
        this.frequency = frequency;
        this.backend = backend;
        this.fileName = fileName;
        this.createdAt = createdAt;
    }

    public String getBackend() {
        return backend;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public String getStationKey() {
        return stationKey;
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * org.json put with a null value stores no key, so null station names and frequencies are
     * simply absent from the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", recordingId);
        obj.put("stationKey", stationKey);
        obj.put("stationName", stationName);
        obj.put("frequency", frequency);
        obj.put("backend", backend);
        obj.put("fileName", fileName);
        obj.put("createdAt", createdAt);
        return obj;
    }

    public static RecordingMetadata fromJson(JSONObject obj) {
        // Missing keys fall back to "", which matches no real id or file name.
        String id = obj.optString("id", "");
        String stationKey = obj.optString("stationKey", "");
        String stationName = obj.optString("stationName", null);
        String freq = obj.optString("frequency", null);
        String backend = obj.optString("backend", "internal");
        String fileName = obj.optString("fileName", "");
        // A missing createdAt becomes the time of parsing, so the same stored entry can read back
        // with a different value on each call.
        long createdAt = obj.optLong("createdAt", System.currentTimeMillis());
        return new RecordingMetadata(id, stationKey, stationName, freq, backend, fileName, createdAt);
    }
}
