/*
 * Extracts each entry of a zip into a folder and creates directories as needed. It stops with
 * false at the first read error or at the first entry whose path escapes the folder.
 */
package com.dradevik.textures.pack.utils.downloadutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder.
 */
public class MCPEZipUtils {

    /**
     * Returns false, with the entries written so far left in place, when the zip cannot be read
     * or an entry would land outside folder.
     */
    public static boolean unpackZip(File zip, File folder) {
        try {
            // The trailing separator makes the prefix check exact: with folder /x/out, a target of
            // /x/outside/a would otherwise pass startsWith.
            String basePath = folder.getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
            try {
                byte[] buffer = new byte[1024];
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    File target = new File(folder, ze.getName());
                    if (!target.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Zip entry is outside the target directory: " + ze.getName());
                    }
                    if (ze.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // A zip may list a file before its directory entry, or have no directory
                        // entries at all, so the parent directory is created here too.
                        target.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(target);
                        int count;
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                        fout.close();
                    }
                    zis.closeEntry();
                }
            } finally {
                zis.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
