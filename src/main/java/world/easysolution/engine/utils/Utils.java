/*
 * Reads a bundled asset into memory as one string, copying the stream through a fixed buffer and
 * decoding the whole byte array at the end.
 */
package world.easysolution.engine.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Returns the whole asset as UTF-8 text, or null when the asset cannot be read.
     */
    public static String readTextFromAssetsFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at end of stream, and each pass writes just the count bytes
            // filled, so a short final read copies no stale bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
