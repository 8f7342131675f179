/*
 * Holds one chat message as a stored row, plus in-memory state used to show it: upload and
 * download progress, audio playback time, measured widths and the cached sender. uploadFile and
 * startDownload run background transfers. Their callbacks write progress into the instance and
 * pass it to whichever listener is set when each callback fires. A row can therefore bind or
 * rebind mid-transfer and catch up through getUploadProgress, getDownloadProgress and
 * getGlobalMaxProgress. An upload answer that arrives with no listener is parked and handed to the
 * next setlUpload call. After a download, updateLocalFilePathInDb writes the file path back to the
 * stored row.
 */
package com.draronia.zipt.database.models;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.extendables.BaseModelDatabase;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.models.chat.UploadFileResult;
import com.draronia.zipt.networking.api.chat.DownloadFileManager;
import com.draronia.zipt.networking.api.chat.UploadFileManagement;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.util.Locale;

/**
 * One chat message in the Message table. Messages being sent get a random localId and no
 * messageId until the server echoes them back. Upload, download and audio playback state is kept
 * on the instance only.
 */
public class Message extends BaseModelDatabase {

    /**
     * Receives an upload's progress and final answer; it is set through setlUpload, which may
     * replay a parked answer right away.
     */
    public interface UploadingFileDoneListener {
        void onSetMaxProgress(int maxValue);

        void onProgress(int progress);

        void onUploadResponse(boolean isSuccess, Message message, UploadFileResult result);
    }

    /**
     * Receives download progress and the saved file's path; it is set through setlDownload and
     * called from the callbacks of startDownload.
     */
    public interface DownloadFileListener {
        void onSetMaxProgress(int maxValue);

        void onProgress(int progress);

        /**
         * filePath is empty when the download failed.
         */
        void onDownloadDone(String filePath);
    }

    /**
     * Set through setOnAudioPlay; each setPlayTime call passes it the time as formatted by
     * getPlayTime.
     */
    public interface OnAudioPlay {
        void audioTick(String formattedTick);
    }

    /**
     * Endpoint that every uploadFile call posts to.
     */
    private static final String UPLOAD_URL = "https://chat.example/spika/v1/file/upload";

    /**
     * Local row key; updateLocalFilePathInDb treats a value above zero as a stored row and updates
     * it directly.
     */
    long id;
    /**
     * The server's _id.
     */
    String messageId;
    String userId;
    String roomId;
    /**
     * Message kind; startDownload picks the target folder and file extension from it.
     */
    int type;
    String message;
    long created;
    /**
     * Server file id of the attachment; a successful upload sets it, and startDownload needs it
     * both to fetch the file and to name the saved file.
     */
    String fileId;
    String thumbId;
    String localId;
    /**
     * Path of the attachment on this device; when it is empty or null, getLocalFilePathWithFile
     * and getAbsoluteFilePath return null.
     */
    String localFilePath;
    /**
     * 0 = not opened yet, 1 = opened/seen.
     */
    int status;
    double lat;
    double lon;
    /**
     * JSON text with extra content, e.g. the GIF of type 1 and 9 messages.
     */
    String data;

    //Bellow isn't in the database (Non-Table)
    private ChatMemberUser messageUser;
    // -1 until the adapter measures the bubble and its time label
    private int itemWidth = -1;
    private int dateWidth = -1;
    private boolean isFirst;
    private boolean hasBeenLoaded;
    private boolean isMyMessage;
    private boolean isMyMessageSet;
    private boolean isPlaying;
    private int playTime;
    private int uploadProgress;
    private int downloadProgress;
    /**
     * Shared by upload and download: whichever transfer last reported onSetMax sets it, and a
     * finished upload copies it into uploadProgress. It stays at 100 until a transfer reports a
     * max.
     */
    private int globalMaxProgress = 100;
    /**
     * Set only by a successful upload whose response parsed; nothing in this class clears it.
     */
    private boolean uploaded;
    /**
     * Set from the download result, or to true when updateLocalFilePathInDb stores a path.
     */
    private boolean downloaded;
    /**
     * Guards startDownload against a second call while one runs; the download response clears it
     * on success and on failure alike.
     */
    private boolean downloadStarted;
    private UploadingFileDoneListener lUpload;
    /**
     * An upload answer that came while no row listened; the next listener set gets it.
     */
    private Boolean pendingUploadSuccess;
    /**
     * Parsed result parked together with pendingUploadSuccess; it is null when the upload failed
     * or its response could not be parsed.
     */
    private UploadFileResult pendingUploadResult;
    private DownloadFileListener lDownload;
    private OnAudioPlay onAudioPlay;

    public Message() {
    }

    public long getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getThumbId() {
        return thumbId;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * The local file as a URI for the image loader, or null when there is none.
     */
    public String getLocalFilePathWithFile() {
        return !TextUtils.isEmpty(localFilePath) ? "file://" + localFilePath : null;
    }

    public String getAbsoluteFilePath() {
        // File resolves a relative path against the process working directory; an empty or null
        // path gives null.
        return !TextUtils.isEmpty(localFilePath) ? new File(localFilePath).getAbsolutePath() : null;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * True when I sent it: my messages carry my number, digits only, as user id.
     */
    public boolean isMe() {
        Me me = GlobalMe.getMe();
        return me != null && me.getMyPhoneNumber() != null && me.getMyPhoneNumberWebSocket().equals(userId);
    }

    public boolean isSeen() {
        // Only status 1 counts as seen; 0 and any other value read as not seen.
        return status == 1;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    /**
     * The room member who sent it, with the local contact's name and photos; looked up once.
     */
    public ChatMemberUser getMessageUser() {
        // The result is cached only when it is non-null, so a sender not found yet is searched
        // again on the next call; an empty userId skips the lookup and returns null.
        if (messageUser == null && !TextUtils.isEmpty(userId)) {
            messageUser = UsersSpice.getChatMemberUserByChatPhoneNumber(userId);
        }
        return messageUser;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getDateWidth() {
        return dateWidth;
    }

    public void setDateWidth(int dateWidth) {
        this.dateWidth = dateWidth;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isHasBeenLoaded() {
        return hasBeenLoaded;
    }

    public void setHasBeenLoaded(boolean hasBeenLoaded) {
        this.hasBeenLoaded = hasBeenLoaded;
    }

    public boolean isMyMessage() {
        return isMyMessage;
    }

    public void setIsMyMessage(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }

    public boolean isMyMessageSet() {
        return isMyMessageSet;
    }

    public void setIsMyMessageSet(boolean isMyMessageSet) {
        this.isMyMessageSet = isMyMessageSet;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Elapsed playback as "m:ss", the form of the zero_time text.
     */
    public String getPlayTime() {
        // Seconds are split into minutes and zero-padded seconds: 75 gives "1:15" and 605 gives
        // "10:05". Minutes are never folded into hours, so 3600 gives "60:00".
        return String.format(Locale.ENGLISH, "%d:%02d", playTime / 60, playTime % 60);
    }

    /**
     * Called every second by the player's timer; the listener gets the formatted time.
     */
    public void setPlayTime(int playTime) {
        // The field is stored before the listener is notified, so the text it gets matches the new
        // value.
        this.playTime = playTime;
        if (onAudioPlay != null) {
            onAudioPlay.audioTick(getPlayTime());
        }
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getGlobalMaxProgress() {
        return globalMaxProgress;
    }

    public void setlUpload(UploadingFileDoneListener lUpload) {
        this.lUpload = lUpload;
        // A parked answer is replayed at once to the new listener, so a row bound after the upload
        // finished still gets the result; a null listener leaves the answer parked.
        if (lUpload != null && pendingUploadSuccess != null) {
            boolean isSuccess = pendingUploadSuccess;
            // Cleared before the call, so a listener that sets itself again from onUploadResponse
            // does not get the same answer twice.
            pendingUploadSuccess = null;
            lUpload.onUploadResponse(isSuccess, this, pendingUploadResult);
        }
    }

    public void setlDownload(DownloadFileListener lDownload) {
        this.lDownload = lDownload;
    }

    public void setOnAudioPlay(OnAudioPlay onAudioPlay) {
        this.onAudioPlay = onAudioPlay;
    }

    /**
     * Uploads the file to the chat file server. Progress and the parsed result go to the upload
     * listener that is set at the time, so a rebound row picks up a running upload; a result with
     * no row bound yet waits for the first listener.
     */
    public void uploadFile(String path) {
        // The MIME type is derived from the path; an unknown type falls back to generic binary.
        String mimeType = Tools.getMimeType(path);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        new UploadFileManagement.BackgroundUploader(UPLOAD_URL, new File(path), mimeType,
                new UploadFileManagement.OnUploadResponse() {
                    @Override
                    public void onStart() {
                        // Only the stored progress is reset here; the listener hears nothing until
                        // onSetMax or onProgress.
                        uploadProgress = 0;
                    }

                    @Override
                    public void onSetMax(int max) {
                        // Stored before forwarding, so a row bound later can read the max through
                        // getGlobalMaxProgress.
                        globalMaxProgress = max;
                        if (lUpload != null) {
                            lUpload.onSetMaxProgress(max);
                        }
                    }

                    @Override
                    public void onProgress(int current) {
                        uploadProgress = current;
                        if (lUpload != null) {
                            lUpload.onProgress(current);
                        }
                    }

                    @Override
                    public void onFinishUpload() {
                    }

                    @Override
                    public void onResponse(boolean isSuccess, String result) {
                        UploadFileResult uploadResult = null;
                        if (isSuccess) {
                            try {
                                // A new ObjectMapper parses the response body; any exception, such
                                // as malformed JSON, turns the upload into a failure with a null
                                // result.
                                uploadResult = new ObjectMapper().readValue(result, UploadFileResult.class);
                                // fileId is taken only when both nested objects are present;
                                // otherwise the upload still counts as successful and fileId keeps
                                // its old value.
                                if (uploadResult.result != null && uploadResult.result.file != null) {
                                    fileId = uploadResult.result.file.id;
                                }
                                uploaded = true;
                                // Progress jumps to the max, so a row that rebinds later draws a
                                // full bar.
                                uploadProgress = globalMaxProgress;
                            } catch (Exception e) {
                                e.printStackTrace();
                                isSuccess = false;
                            }
                        }
                        // The listener read here is the one bound when the answer arrives, not the
                        // one bound when the upload started; with no listener the answer is parked
                        // for setlUpload.
                        if (lUpload != null) {
                            lUpload.onUploadResponse(isSuccess, Message.this, uploadResult);
                        } else {
                            pendingUploadSuccess = isSuccess;
                            pendingUploadResult = uploadResult;
                        }
                    }
                }).execute();
    }

    /**
     * Downloads the attachment into the app's media folder; a second call while one runs is
     * ignored.
     */
    public void startDownload() {
        // Returns without doing anything while a download is running or when there is no server
        // file to fetch.
        if (downloadStarted || TextUtils.isEmpty(fileId)) {
            return;
        }
        // Set before the request starts, so a repeat call during the download is ignored.
        downloadStarted = true;
        final File file;
        // Type 3 is saved as fileId plus .mp4 in the video folder and type 2 as fileId plus .jpg
        // in the image folder; any other type keeps the bare fileId in the image folder. For
        // example, fileId abc with type 2 gives abc.jpg.
        if (type == 3) {
            file = new File(LocalFilesManagement.getVideoFolder(), fileId + ".mp4");
        } else if (type == 2) {
            file = new File(LocalFilesManagement.getImageFolder(), fileId + ".jpg");
        } else {
            file = new File(LocalFilesManagement.getImageFolder(), fileId);
        }
        // The URL is built from fileId by Tools.getFileUrlFromId; file is final so the callback
        // can report its path.
        DownloadFileManager.downloadFile(Tools.getFileUrlFromId(fileId), file, new DownloadFileManager.OnDownloadListener() {
            @Override
            public void onStart() {
                downloadProgress = 0;
            }

            @Override
            public void onSetMax(int max) {
                globalMaxProgress = max;
                if (lDownload != null) {
                    lDownload.onSetMaxProgress(max);
                }
            }

            @Override
            public void onProgress(int progress) {
                downloadProgress = progress;
                if (lDownload != null) {
                    lDownload.onProgress(progress);
                }
            }

            @Override
            public void onFinishDownload() {
            }

            @Override
            public void onResponse(boolean isSuccess, String result) {
                // Cleared on both outcomes, so a failed download can be started again.
                downloadStarted = false;
                downloaded = isSuccess;
                if (lDownload != null) {
                    // Success reports the absolute path of the target file; failure reports an
                    // empty string.
                    lDownload.onDownloadDone(isSuccess ? file.getAbsolutePath() : "");
                }
            }
        });
    }

    /**
     * Keeps the downloaded file's path on this message and its stored row.
     */
    public void updateLocalFilePathInDb(String path) {
        // Both fields change in memory first, so this instance reflects the file even when no
        // stored row is found.
        localFilePath = path;
        downloaded = true;
        // An id above zero updates this instance's row directly. Otherwise the row is found by the
        // server messageId, and a message with neither changes only in memory.
        if (id > 0) {
            update();
        } else if (!TextUtils.isEmpty(messageId)) {
            Message stored = new Select().from(Message.class)
                    .where(Condition.column(Message$Table.MESSAGEID).eq(messageId))
                    .querySingle();
            if (stored != null) {
                // Only localFilePath is set on the found row before it is updated; its other
                // fields keep the values loaded from the table.
                stored.localFilePath = path;
                stored.update();
            }
        }
    }
}
