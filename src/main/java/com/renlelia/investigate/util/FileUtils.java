/*
 * Small file helpers: write a string to a path, read a file back as UTF-8 text, and name the app's
 * picture file. Failures are caught and printed, so callers get false or an empty string instead
 * of an exception.
 */
package com.renlelia.investigate.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Creates the missing parent directories and the file, then replaces the file's whole content
     * with the string's bytes in the platform default charset. Returns false on any exception.
     */
    public static boolean writeString(final String content, String filePath) {
        boolean success;

        try {
            File file = new File(filePath);

            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(content.getBytes());
            }

            success = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Decodes the whole file as UTF-8, keeping only the characters each read returns. Returns ""
     * when the file cannot be opened or read.
     */
    public static String readFile(String filePath) {
        String result = "";

        try (FileInputStream fis = new FileInputStream(filePath);
             InputStreamReader isr = new InputStreamReader(fis, "UTF-8")) {
            StringBuilder text = new StringBuilder();
            char[] input = new char[4096];
            int count;
            while ((count = isr.read(input)) != -1) {
                text.append(input, 0, count);
            }
            result = text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the same pic.jpg path inside the app's internal files directory on every call; the
     * file itself is not created here.
     */
    public static File getPicFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
