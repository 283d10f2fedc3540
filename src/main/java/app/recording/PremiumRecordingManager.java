/*
 * Keeps audio recordings in a "premium/recordings" folder and indexes them in
 * "premium/recordings.json", a JSON array of RecordingMetadata objects. The folder lives in
 * external app storage, or internal storage when external storage is missing. One instance is
 * shared through getInstance. Its index methods synchronize on that instance, so the read, remove
 * and rewrite in deleteRecording cannot interleave with another synchronized call.
 * getRecordingFile resolves an entry's file name against the recordings folder, and
 * getRecordingUri turns that file into a content URI through a FileProvider.
 */
package app.recording;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PremiumRecordingManager {

    private static final String TAG = "PremiumRecordingMgr";
    /**
     * Created lazily in getInstance under the class lock and kept for the life of the process.
     */
    private static PremiumRecordingManager instance;

    private final Context appContext;
    private final File recordingsDir;
    private final File metadataFile;

    private PremiumRecordingManager(Context context) {
        appContext = context.getApplicationContext();
        // getExternalFilesDir returns null when external storage is not available, hence the
        // internal-storage fallback.
        File baseDir = appContext.getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = appContext.getFilesDir();
        }
        File premiumDir = new File(baseDir, "premium");
        // A failed mkdirs is only logged; later reads and writes under the folder then fail with
        // IOException, which callers log.
        if (!premiumDir.exists() && !premiumDir.mkdirs()) {
            Log.w(TAG, "Unable to create premium storage directory: " + premiumDir);
        }
        recordingsDir = new File(premiumDir, "recordings");
        if (!recordingsDir.exists() && !recordingsDir.mkdirs()) {
            Log.w(TAG, "Unable to create recordings directory: " + recordingsDir);
        }
        // The index file is not created here; readMetadata treats a missing file as an empty list.
        metadataFile = new File(premiumDir, "recordings.json");
    }

    public static synchronized PremiumRecordingManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            instance = new PremiumRecordingManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a fresh list, never null. It is empty when the file is missing or blank, cannot be
     * read, or does not hold a JSON array.
     */
    public synchronized List<RecordingMetadata> readMetadata() {
        List<RecordingMetadata> items = new ArrayList<>();
        if (!metadataFile.exists()) {
            return items;
        }
        try (FileInputStream inputStream = new FileInputStream(metadataFile);
             InputStreamReader reader = new InputStreamReader(inputStream);
             BufferedReader buffered = new BufferedReader(reader)) {
            StringBuilder sb = new StringBuilder();
            String line;
            // Line breaks are dropped while joining; JSON allows no raw newline inside a string,
            // so the joined text parses the same.
            while ((line = buffered.readLine()) != null) {
                sb.append(line);
            }
            if (sb.length() == 0) {
                return items;
            }
            JSONArray array = new JSONArray(sb.toString());
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getJSONObject throws when an element is not an object, for example a bare
                    // number, and only that element is skipped.
                    items.add(RecordingMetadata.fromJson(array.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w(TAG, "Skipping corrupt metadata entry", e);
                }
            }
        } catch (IOException | JSONException ex) {
            Log.w(TAG, "Unable to read premium recordings metadata", ex);
        }
        return items;
    }

    /**
     * The whole read-modify-write runs under the instance lock. Only the first entry whose id
     * matches is removed. A null recordingId throws NullPointerException once there is at least
     * one entry.
     */
    public synchronized boolean deleteRecording(String recordingId) {
        List<RecordingMetadata> items = readMetadata();
        boolean removed = false;
        Iterator<RecordingMetadata> iterator = items.iterator();
        while (iterator.hasNext()) {
            RecordingMetadata meta = iterator.next();
            if (recordingId.equals(meta.getRecordingId())) {
                File file = getRecordingFile(meta);
                // If the file cannot be deleted, the entry is still dropped from the index.
                if (file.exists() && !file.delete()) {
                    Log.w(TAG, "Unable to delete recording file: " + file);
                }
                iterator.remove();
                removed = true;
                break;
            }
        }
        // The index is rewritten only when an entry was removed. Elements that readMetadata
        // skipped are not in items, so they are left out of the rewritten file. A write failure is
        // logged, and the method still returns true.
        if (removed) {
            try {
                writeMetadata(items);
            } catch (IOException ex) {
                Log.w(TAG, "Unable to write metadata after deletion", ex);
            }
        }
        return removed;
    }

    public synchronized Uri getRecordingUri(RecordingMetadata metadata) {
        File file = getRecordingFile(metadata);
        // The authority is the package name plus ".premiumfileprovider". getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".premiumfileprovider", file);
    }

    /**
     * Only builds a path, so it needs no lock. An empty fileName, the fromJson default, resolves
     * to the recordings folder itself.
     */
    public File getRecordingFile(RecordingMetadata metadata) {
        return new File(recordingsDir, metadata.getFileName());
    }

    private void writeMetadata(List<RecordingMetadata> items) throws IOException {
        JSONArray array = new JSONArray();
        for (RecordingMetadata item : items) {
            try {
                array.put(item.toJson());
            } catch (JSONException ex) {
                Log.w(TAG, "Skipping metadata while writing", ex);
            }
        }
        // Append is false, so the old index is truncated and replaced by the new array.
        try (FileOutputStream outputStream = new FileOutputStream(metadataFile, false);
             OutputStreamWriter writer = new OutputStreamWriter(outputStream);
             BufferedWriter buffered = new BufferedWriter(writer)) {
            buffered.write(array.toString());
        }
    }
}
