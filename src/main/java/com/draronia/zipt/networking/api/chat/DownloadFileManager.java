/*
 * Downloads one URL to a local file on a background AsyncTask and reports start, size, byte
 * progress and the outcome to an OnDownloadListener on the main thread. downloadFile builds a
 * DownloadTask holding the url, target and listener. Its doInBackground streams the body into a
 * sibling ".part" file, renames that file onto the target and leaves a path or an error text in
 * the task's result field, which onPostExecute hands to the listener. Size and progress share one
 * channel: a leading -1 marks the size, and any other value is the byte count so far.
 */
package com.draronia.zipt.networking.api.chat;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download of one file to a local path with progress.
 */
public class DownloadFileManager {

    public interface OnDownloadListener {
        void onStart();

        /**
         * Called at most once, and only when the server sends a positive Content-Length.
         */
        void onSetMax(int max);

        /**
         * Total bytes written so far, reported after each read; for example, a 20000-byte body
         * read in 8192-byte chunks gives 8192, 16384, 20000.
         */
        void onProgress(int current);

        void onFinishDownload();

        /**
         * On success result is the path of the file; otherwise the error.
         */
        void onResponse(boolean isSuccess, String result);
    }

    /**
     * Downloads url into target. All callbacks come on the main thread. The file is written under a
     * temporary name and takes target's name only when complete, so an existing target is always
     * whole.
     */
    public static void downloadFile(String url, File target, OnDownloadListener listener) {
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new DownloadTask(url, target, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private String url;
        private File target;
        private OnDownloadListener listener;
        /**
         * Set by doInBackground on every exit path and read by onPostExecute: the target's
         * absolute path, "HTTP <status>", a rename failure text, or the exception message.
         */
        private String result;

        DownloadTask(String url, File target, OnDownloadListener listener) {
            this.url = url;
            this.target = target;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection connection = null;
            // The part file sits beside the target with ".part" appended to its name, so the
            // target itself is never opened for writing.
            File partFile = new File(target.getAbsolutePath() + ".part");
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);

                // Any status outside 200–299 ends the task before the part file is created; the
                // finally block still disconnects.
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    result = "HTTP " + status;
                    return false;
                }
                // An unknown length (-1) leaves the progress without a max.
                int length = connection.getContentLength();
                if (length > 0) {
                    // The -1 tells onProgressUpdate that this update carries the size; a byte
                    // count can't be -1 because it only grows by positive reads.
                    publishProgress(-1, length);
                }

                File folder = target.getParentFile();
                // Missing parent folders are created so FileOutputStream can open the part file;
                // if they can't be made, opening the stream throws and the catch reports it.
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    int received = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        received += read;
                        publishProgress(received);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Any existing target is deleted first, so renameTo moves the completed part file
                // into its place.
                if (target.exists()) {
                    target.delete();
                }
                if (!partFile.renameTo(target)) {
                    result = "Cannot write " + target.getAbsolutePath();
                    return false;
                }
                result = target.getAbsolutePath();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                result = e.getMessage();
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Runs on every exit and removes a partial file left by an error; after a
                // successful rename the part file no longer exists, so nothing is deleted.
                if (partFile.exists()) {
                    partFile.delete();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener == null) {
                return;
            }
            // A -1 in values[0] is the size marker from doInBackground, with the size in
            // values[1].
            if (values[0] == -1) {
                listener.onSetMax(values[1]);
            } else {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (listener != null) {
                // onFinishDownload always comes before onResponse, on success and on failure.
                listener.onFinishDownload();
                listener.onResponse(isSuccess, result);
            }
        }
    }
}
