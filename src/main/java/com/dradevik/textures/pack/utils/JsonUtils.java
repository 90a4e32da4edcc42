/*
 * Reads a whole asset file into a String by copying it in 4096-byte chunks into a memory buffer
 * and decoding the result as UTF-8.
 */
package com.dradevik.textures.pack.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonUtils {

    /**
     * Returns the text of an asset file, or null when it cannot be read.
     */
    public static String getJsonObjectList(String path, Context context) {
        try {
            InputStream in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character that
            // straddles a chunk boundary intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
