package com.talrano.openheartwithrk;

/**
 * One row of a videos.php answer: the video's name, its thumbnail path under Global.url and its
 * YouTube video id.
 */
public class Model_songs {
    private String song_name;
    private String images;
    private String url;

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
