/*
 * Stand-in for AndroidPicker's ConvertUtils (cn.qqtheme.framework.util), which no registry serves:
 * the two conversions this app calls.
 */
package cn.qqtheme.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {

    /** dp to px. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The stream's text, read as UTF-8; "" when it can't be read. */
    public static String a(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            stream.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
