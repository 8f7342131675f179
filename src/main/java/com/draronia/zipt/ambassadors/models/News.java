/*
 * Holds one ambassador news post as Jackson fills it from JSON, with unknown keys skipped, and
 * moves it between Android components as a Parcelable. The writer and the reader must handle the
 * fields in the same order: id, ambassadorId, ambassador, createdOn, caption, url, instagramType,
 * image URL, video URL, liked, likeCount. On the way out each media holder shrinks to its
 * standard-resolution URL. On the way in, Media.fromUrl rebuilds it.
 */
package com.draronia.zipt.ambassadors.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One ambassador news post, a copy of an Instagram post (caption, picture or video, link), with
 * the user's like state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News implements Parcelable {

    public String id;
    public String ambassadorId;
    public Ambassador ambassador;
    public long createdOn;
    public String caption;
    public String url;
    public String instagramType;
    public Media images;
    public Media videos;
    /**
     * The two setters change liked and likeCount separately, so a caller that toggles a like has
     * to adjust the count itself.
     */
    public boolean liked;
    public int likeCount;

    public News() {
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLike(boolean liked) {
        this.liked = liked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Instagram's media holder: {"standard_resolution": {"url": ...}}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Media {
        /**
         * The field keeps its snake-case name, so Jackson's default field matching binds the JSON
         * key standard_resolution to it.
         */
        public Resolution standard_resolution;

        public Media() {
        }

        /**
         * Builds the smallest holder the parcel reader can restore: a Media whose
         * standard_resolution carries only the given URL.
         */
        static Media fromUrl(String url) {
            Media media = new Media();
            media.standard_resolution = new Resolution();
            media.standard_resolution.url = url;
            return media;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Resolution {
        public String url;

        public Resolution() {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.ambassadorId);
        dest.writeParcelable(this.ambassador, flags);
        dest.writeLong(this.createdOn);
        dest.writeString(this.caption);
        dest.writeString(this.url);
        dest.writeString(this.instagramType);
        // Only the standard resolution's URL is kept; a missing holder is written as null.
        dest.writeString(this.images != null && this.images.standard_resolution != null ? this.images.standard_resolution.url : null);
        dest.writeString(this.videos != null && this.videos.standard_resolution != null ? this.videos.standard_resolution.url : null);
        // The flag goes out as one byte, 1 for true, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
    }

    protected News(Parcel in) {
        this.id = in.readString();
        this.ambassadorId = in.readString();
        // Reads with Ambassador's class loader to match writeParcelable above; an ambassador
        // written as null comes back as null.
        this.ambassador = in.readParcelable(Ambassador.class.getClassLoader());
        this.createdOn = in.readLong();
        this.caption = in.readString();
        this.url = in.readString();
        this.instagramType = in.readString();
        String imageUrl = in.readString();
        // A null URL leaves images null instead of creating an empty holder. So a post written
        // with no images, or with a holder lacking standard_resolution, comes back with images ==
        // null.
        this.images = imageUrl != null ? Media.fromUrl(imageUrl) : null;
        String videoUrl = in.readString();
        this.videos = videoUrl != null ? Media.fromUrl(videoUrl) : null;
        this.liked = in.readByte() != 0;
        this.likeCount = in.readInt();
    }

    /**
     * Android uses this to rebuild a post from a parcel, and so does NewsData through
     * createTypedArrayList.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
