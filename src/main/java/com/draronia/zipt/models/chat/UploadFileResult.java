package com.draronia.zipt.models.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the chat file upload: { "result": { "file": {...}, "thumb": {...} } }.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadFileResult {

    public FileModel result;
}
