/*
 * Static helpers for HTTP requests that allow one request at a time. The msIsDownloading flag, set
 * and cleared under LOCK, makes any call that finds it set return at once. getAvailableBytes only
 * reads the Content-Length header. download streams the response body into a file and reports
 * progress percentages, then completion, through a callback on the calling thread.
 */
package net.brironix.app.playboy.screensaver.video;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileDownloader {
    /**
     * Set before each request and cleared after it, with writes under LOCK; isDownloading reads it
     * without the lock.
     */
    private static boolean msIsDownloading = false;
    private static Object LOCK = new Object();

    public static boolean isDownloading() {
        return msIsDownloading;
    }

    /**
     * Returns the Content-Length header, or -1 when it is absent, when the connection fails or
     * when another request is running.
     */
    public static int getAvailableBytes(String urlString) {
        int contentLength = -1;

        try {
            URL url = new URL(urlString);

            HttpURLConnection conn = null;

            synchronized (LOCK) {
                if (msIsDownloading)
                    return -1;

                msIsDownloading = true;
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connection failures inside this try are swallowed and leave contentLength at -1.
                contentLength = conn.getContentLength();

            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    try {
                        conn.disconnect();
                        conn = null;
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e) {
            // Only the URL constructor can throw out to here, before the flag is set, so returning
            // does not leave it set.
            return -1;
        }

        try {
            synchronized (LOCK) {
                msIsDownloading = false;
            }
        } catch (Exception ee) {
        }

        return contentLength;
    }

    /**
     * Throws only for a malformed URL; when busy it returns without calling the callback.
     */
    public static void download(String urlString, String saveFileName, DownloadFileCallback callback) throws Exception {
        boolean result = false;

        URL url = new URL(urlString);

        long contentLength = 0;
        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection conn = null;

        synchronized (LOCK) {
            if (msIsDownloading)
                return;

            msIsDownloading = true;
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Content-Type", "video/3gpp");
            conn.addRequestProperty("Content-Type", "video/mp4");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            conn.setRequestProperty("Connection", "close");
            // Allows 10 s to connect and 10 s of silence between reads.
            conn.setConnectTimeout(10000);

            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            // A GET sends no body: with output on, the platform would send a POST.
            conn.setDoOutput(false);

            conn.connect();

            output = new FileOutputStream(saveFileName);
            // -1 when the server sends no length.
            contentLength = conn.getContentLength();
            input = conn.getInputStream();

            long downloadedContentLength = 0;
            int percentage = 0;
            int recentPercentage = 0;
            byte data[] = new byte[4096];

            int readByte;
            while ((readByte = input.read(data)) != -1) {
                output.write(data, 0, readByte);

                downloadedContentLength += readByte;
                // For example, 2048 of 8192 bytes gives 25; when the length is -1 the value means
                // nothing and the guards below ignore it.
                percentage = (int) (downloadedContentLength * 100 / contentLength);

                // The callback fires only when the whole percentage changes, so at most once per
                // step from 1 to 100.
                if (contentLength != -1 && recentPercentage != percentage) {
                    callback.onDownloadFileBuffered(percentage);
                    recentPercentage = percentage;
                }

                // Reading stops once the declared length has arrived, even if the stream has more.
                if (contentLength != -1 && downloadedContentLength >= contentLength) {
                    break;
                }
            }

            output.close();
            // result stays false if any exception is thrown before this point; the error is
            // logged.
            result = true;
        } catch (Exception e) {
            Log.e("", "", e);
        } finally {
            // Each close has its own try, so one failure cannot skip the others.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }

        // The flag is cleared before the callback, so the callback can start another download.
        synchronized (LOCK) {
            msIsDownloading = false;
        }

        callback.onDownloadFileComplete(result);
    }

    public interface DownloadFileCallback {
        public void onDownloadFileBuffered(int percentage);

        public void onDownloadFileComplete(boolean result);
    }
}
