/*
 * Holds one song parsed from JSON, keeping the source JSON text so Msg's SongConverter can store
 * it and rebuild the song.
 */
package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class Song{
    private String json;
    private String url;
    private String name;
    private String artist;
    private String albumIcon;

    public Song(JSONObject song) {
        this.json = song.toString();
        this.url = song.optString("url");
        // The name is read from the "song" key and the album icon from "album_icon". Any missing
        // key gives an empty string.
        this.name = song.optString("song");
        this.artist = song.optString("artist");
        this.albumIcon = song.optString("album_icon");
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
