/*
 * Maps a GIPHY search answer into GIFs through Jackson, skipping unknown fields, and each GIF
 * holds two image renditions. getGiphyJSON turns one GIF into the JSONObject stored as a GIF
 * message's data, asking each rendition that is present for its toJSON and putting it under its
 * own key.
 */
package com.draronia.zipt.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * GIPHY search response. Only the image renditions the chat shows are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiphyInfo {

    /**
     * One entry per GIF found; stays null when the answer has no data field.
     */
    public List<GifInfo> data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GifInfo {
        public String id;
        public GifImages images;

        /**
         * The message "data" of a GIF message: the row shows fixedHeightImage, a tap opens
         * originalImage (see MessageAdapter).
         */
        public JSONObject getGiphyJSON() {
            // An empty object comes back when images is null or both renditions are missing; on a
            // JSONException the keys put so far are kept.
            JSONObject json = new JSONObject();
            try {
                if (images != null && images.fixed_height != null) {
                    json.put("fixedHeightImage", images.fixed_height.toJSON());
                }
                if (images != null && images.original != null) {
                    json.put("originalImage", images.original.toJSON());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GifImages {
        public GifImage fixed_height;
        public GifImage original;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GifImage {
        public String url;
        public int width;
        public int height;

        /**
         * Package-private, so only getGiphyJSON builds these; width and height are 0 when the
         * answer left them out.
         */
        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("width", width);
            json.put("height", height);
            return json;
        }
    }
}
