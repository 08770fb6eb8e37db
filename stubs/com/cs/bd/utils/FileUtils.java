/*
 * Stand-in for the file utility of an SDK that no registry serves: only the members that this app
 * calls, doing the real work.
 */
package com.cs.bd.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Writes the whole stream to path, then closes both ends. False when the copy failed.
     */
    public static boolean saveInputStreamToSDFile(InputStream in, String path) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
