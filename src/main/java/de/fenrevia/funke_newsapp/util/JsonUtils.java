/*
 * Loads an asset file as one string: its bytes are copied chunk by chunk into memory and decoded
 * once at the end. A failure to open or read the file is logged and returned as null, which
 * callers have to check.
 */
package de.fenrevia.funke_newsapp.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class JsonUtils {

    /**
     * Reads a JSON file from the assets as UTF-8 text; null if it cannot be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Decoding only after the last chunk keeps a character whose bytes straddle two reads
            // whole.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }
}
