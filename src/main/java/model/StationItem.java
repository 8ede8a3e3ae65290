/*
 * An immutable station entry from the config: display name, subtitle and stream URL.
 */
package model;

public class StationItem {
    public final String name, subtitle, url;

    public StationItem(String name, String subtitle, String url) {
        this.name = name;
        this.subtitle = subtitle;
        this.url = url;
    }
}
