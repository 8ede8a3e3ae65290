/*
 * One song taken from stream metadata; title and artist are fixed, while the favorite flag is
 * toggled in place.
 */
package model;

public class SongItem {
    public final String title, artist;
    public boolean favorite;

    public SongItem(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
