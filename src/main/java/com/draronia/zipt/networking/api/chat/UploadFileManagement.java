/*
 * Builds and sends a multipart/form-data POST by hand over HttpURLConnection from a background
 * AsyncTask. doInBackground first assembles the optional "name" and "type" text parts and the file
 * part's header in memory. It then computes the exact body length so the request can stream in
 * fixed-length mode, and writes the head, the file in 8192-byte chunks with progress, and the
 * closing boundary. The listener's callbacks run on the main thread, and the response body, error
 * body or exception message is kept in result for onResponse. The authorization headers depend on
 * whether the URL is a CRM address.
 */
package com.draronia.zipt.networking.api.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draronia.zipt.networking.NetworkUtils;
import com.draronia.zipt.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;

/**
 * Multipart upload of one file (and form fields) with progress, to the chat server, the messenger
 * server or the CRM.
 */
public class UploadFileManagement {

    public interface OnUploadResponse {
        void onStart();

        /**
         * Called once with the file length in bytes, and only when a file is sent.
         */
        void onSetMax(int max);

        void onProgress(int current);

        void onFinishUpload();

        /**
         * The body of the answer; isSuccess is false for a failed connection or an error status.
         */
        void onResponse(boolean isSuccess, String result);
    }

    /**
     * Posts the file as the "file" part. onStart, onSetMax and onProgress (bytes sent) come on the
     * main thread while the file goes out, then onFinishUpload and onResponse.
     */
    public static class BackgroundUploader extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Fixed boundary used in every part delimiter and in the Content-Type header; per the
         * multipart format, it must not occur inside the uploaded bytes.
         */
        private static final String BOUNDARY = "----ZiptUploadBoundary";
        private static final String LINE_END = "\r\n";

        private String url;
        private File file;
        private String mimeType;
        private String name;
        /**
         * A Boolean rather than a boolean: null means no "type" part is sent, true sends "video"
         * and false sends "image".
         */
        private Boolean isVideo;
        private OnUploadResponse listener;
        private String result;

        public BackgroundUploader(String url, File file, String mimeType, OnUploadResponse listener) {
            // Sends no name and no type part, only the file with the given mime type.
            this(url, file, mimeType, null, null, listener);
        }

        public BackgroundUploader(String url, File file, String mimeType, OnUploadResponse listener, boolean isVideo) {
            this(url, file, mimeType, null, isVideo, listener);
        }

        /**
         * With a name, the "name" part goes along; the file may then be null.
         */
        public BackgroundUploader(String url, File file, String mimeType, String name, boolean isVideo, OnUploadResponse listener) {
            // isVideo is boxed here, so this constructor always sends the "type" part.
            this(url, file, mimeType, name, Boolean.valueOf(isVideo), listener);
        }

        /**
         * An image upload (isImage) goes as image/jpeg; any other file with the type its name
         * tells.
         */
        public BackgroundUploader(String url, File file, OnUploadResponse listener, boolean isImage, Context context) {
            // A null mime type lets doInBackground look the type up from the file's path; no
            // "type" or "name" part is sent.
            this(url, file, isImage ? "image/jpeg" : null, null, null, listener);
        }

        private BackgroundUploader(String url, File file, String mimeType, String name, Boolean isVideo, OnUploadResponse listener) {
            this.url = url;
            this.file = file;
            this.mimeType = mimeType;
            this.name = name;
            this.isVideo = isVideo;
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
            try {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                // Parts go out in a fixed order: name, then type, then file.
                if (name != null) {
                    writeField(head, "name", name);
                }
                if (isVideo != null) {
                    writeField(head, "type", isVideo ? "video" : "image");
                }
                long fileLength = 0;
                if (file != null) {
                    String type = mimeType;
                    if (TextUtils.isEmpty(type)) {
                        // A null or empty mime type is looked up from the file path through
                        // Tools.getMimeType, and falls back to application/octet-stream if that
                        // also gives nothing.
                        type = Tools.getMimeType(file.getAbsolutePath());
                    }
                    if (TextUtils.isEmpty(type)) {
                        type = "application/octet-stream";
                    }
                    // The file part's header ends with a blank line; the file bytes follow it
                    // directly, and the tail's leading CRLF closes them.
                    head.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: " + type + LINE_END + LINE_END).getBytes("UTF-8"));
                    fileLength = file.length();
                }
                // Without a file, the last text part already ends in CRLF, so the tail is just the
                // closing delimiter; with a file it is CRLF, "--", the 22-character boundary, "--"
                // and CRLF, which is 30 bytes.
                byte[] tail = ((file != null ? LINE_END : "") + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
                byte[] headBytes = head.toByteArray();

                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // This length must equal the bytes written, for example a 300-byte head, a
                // 50000-byte file and a 30-byte tail give 50330. Fixed-length mode streams the
                // body rather than buffering it all, so progress follows the bytes handed to the
                // connection.
                connection.setFixedLengthStreamingMode((int) (headBytes.length + fileLength + tail.length));
                // Each value is added separately, so a header with several values keeps all of
                // them.
                for (Map.Entry<String, List<String>> header : getAuthorizationHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
                // Set after the copied headers, so this multipart type carrying the boundary
                // replaces any Content-Type they held.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                OutputStream out = connection.getOutputStream();
                out.write(headBytes);
                if (file != null) {
                    // The -1 marks the size update for onProgressUpdate; the file length is cast
                    // to int for the listener.
                    publishProgress(-1, (int) fileLength);
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        int sent = 0;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            sent += read;
                            publishProgress(sent);
                        }
                    } finally {
                        in.close();
                    }
                }
                out.write(tail);
                out.flush();
                out.close();

                int status = connection.getResponseCode();
                boolean isSuccess = status >= 200 && status < 300;
                // getErrorStream may return null for an error status with no body, and result then
                // stays null.
                InputStream responseStream = isSuccess ? connection.getInputStream() : connection.getErrorStream();
                result = responseStream != null ? readAll(responseStream) : null;
                // A non-2xx status counts as a failure, yet its body is still passed to
                // onResponse.
                return isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
                result = e.getMessage();
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener == null) {
                return;
            }
            if (values[0] == -1) {
                listener.onSetMax(values[1]);
            } else {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (listener != null) {
                // onFinishUpload always comes before onResponse.
                listener.onFinishUpload();
                listener.onResponse(isSuccess, result);
            }
        }

        /**
         * CRM addresses take the CRM bearer token, the chat servers the chat token.
         */
        private HttpHeaders getAuthorizationHeaders() {
            // URLs beginning with Tools.getBaseUrl() are CRM addresses and get the CRM bearer
            // headers; every other URL gets the messenger multipart headers.
            if (url.startsWith(Tools.getBaseUrl())) {
                return NetworkUtils.getCRMBearerAuthorizationHeaders();
            }
            HttpHeaders headers = NetworkUtils.getMessengerMultiPartHeaders();
            // Their Content-Type is dropped here, because doInBackground sets the multipart type
            // with this task's boundary on the connection afterwards.
            headers.remove("Content-Type");
            return headers;
        }

        /**
         * Writes one text part: the delimiter, a disposition naming the field, a UTF-8 text type,
         * a blank line, the value and a closing CRLF.
         */
        private static void writeField(ByteArrayOutputStream out, String field, String value) throws java.io.IOException {
            out.write(("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"" + field + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
            out.write(value.getBytes("UTF-8"));
            out.write(LINE_END.getBytes("UTF-8"));
        }

        /**
         * Reads the stream to its end and decodes it as UTF-8; the stream is closed even when
         * reading fails.
         */
        private static String readAll(InputStream in) throws java.io.IOException {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
