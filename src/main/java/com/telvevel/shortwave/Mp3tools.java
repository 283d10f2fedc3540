/*
 * Converts a WAV file to MP3 through native methods from the mp3lame library, which the static
 * block loads once when the class is first initialized. Each conversion sets up the encoder,
 * encodes the file, and always releases the encoder, even if encoding throws.
 */
package com.telvevel.shortwave;

import android.util.Log;

import java.io.File;

public class Mp3tools {

private boolean encoderActive;
    static {
        System.loadLibrary("mp3lame");
    }

    public Mp3tools() {
        this.encoderActive = false;
    }

    public int convertToMp3(File wavToConvert, File outputFile) {
        Log.i("SW4", wavToConvert.getAbsolutePath() + " " + outputFile.getAbsolutePath());
        // The encoder is configured on every call with channels 1, sampleRate 8000, bitrate 32,
        // mode 1 and quality 2, going by the native parameter names.
        initEncoder(1, 8000, 32, 1, 2);

        int res;
        try {
            res = encodeFile(wavToConvert.getAbsolutePath(), outputFile.getAbsolutePath());
            // A result of 0 counts as success, and only then is the source WAV removed; any other
            // code keeps it and is returned to the caller unchanged.
            if(res == 0){
                //After conversion, we can delete wav file.
                wavToConvert.delete();
            }
        } finally {
            // Placed in finally so the native encoder is torn down whether encodeFile returns
            // normally or throws.
            destroyEncoder();
        }
        return res;
    }
    private native int encodeFile(String source, String target);

    private native void initEncoder(int channels, int sampleRate, int bitrate, int mode, int quality);

    private native void destroyEncoder();

}
