package app.ui.model;

import java.io.Serializable;

/**
 * A song: streamed from its url, or played from path once it is on the device.
 */
public class Song implements Serializable {
    private final String id;
    private final String title;
    private final String artist;
    private final String url;
    private String path;

    public Song(String id, String title, String artist, String url) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
