/*
 * Stand-in for OkGo's FileCallback (com.lzy.okgo.callback): writes the body to a file and reports
 * the progress on the main thread.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String folder;
    private final String fileName;

    public FileCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File dir = new File(folder);
        dir.mkdirs();
        // The name is used as given; OkGo's own callback derives a name from the reply or URL when
        // none is given.
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final Progress progress = new Progress(total > 0 ? (float) done / total : 0f);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        a(progress);
                    }
                });
            }
        }
        return file;
    }
}
