/*
 * Holds a podcast episode's title, shown on the player screen while it plays.
 */
package model;

public class PodcastItem {
    public final String title;

    public PodcastItem(String title) {
        this.title = title;
    }
}
