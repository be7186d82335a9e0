/*
 * Holds a map point as two doubles, plus an optional url and title.
 */
package oracle.cloud.bots.mobile.core.payload;

/**
 * A point on the map, with an optional title and link.
 */
public class Geolocation {
    public double latitude;
    public double longitude;
    public String url;
    public String title;

    /**
     * Leaves url and title null; the four-argument constructor delegates here and then sets them.
     */
    public Geolocation(double latitude, double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Geolocation(double latitude, double longitude, String url, String title){
        this(latitude, longitude);
        this.url = url;
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
