/*
 * Collects one video's id, title, video ID, detail text, published text and thumbnail through
 * setters only. No getters are defined in the class.
 */
package jp.co.melsalor.salonapps.model;

/**
 * Video entry built by JSONParser.getlistVideo.
 */
public class Video {

    private int id;
    private String title;
    private String videoID;
    private String detailVideo;
    /**
     * Kept as a String; no date parsing happens here.
     */
    private String published;
    private String thumbnail;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setDetailVideo(String detailVideo) {
        this.detailVideo = detailVideo;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
