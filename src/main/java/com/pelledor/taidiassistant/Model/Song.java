package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class Song{
    private String json;
    private String url;
    private String name;
    private String artist;
    private String albumIcon;

    /**
     * Reads "song" into name and "album_icon" into albumIcon. Missing keys give "". json keeps the
     * source text so SongConverter can store it.
     */
    public Song(JSONObject stock) {
        this.json = stock.toString();
        this.url = stock.optString("url");
        this.name = stock.optString("song");
        this.artist = stock.optString("artist");
        this.albumIcon = stock.optString("album_icon");
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public String getJson() {
        return this.json;
    }
}
