package com.briririo.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads the file at the given URL into the cache directory, reporting percent progress and
 * then finish(0, file) on success or finish(-1, null) on failure.
 */
public class DownloadApkTask extends AsyncTask<String, Integer, File> {

    public interface DownloadCallBack {
        void inPre();

        void inProgress(int progress);

        void finish(int result, File apk);
    }

    private final Context context;
    private final DownloadCallBack callBack;

    public DownloadApkTask(Context context, DownloadCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.inPre();
    }

    @Override
    protected File doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urls[0]);
            conn = (HttpURLConnection) url.openConnection();
            long total = conn.getContentLength();
            File out = new File(context.getCacheDir(), new File(url.getPath()).getName());
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            }
            return out;
        } catch (IOException e) {
            Timber.e(e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callBack.inProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        callBack.finish(file != null ? 0 : -1, file);
    }
}
