/*
 * An event that carries one URL string, fixed at construction.
 */
package model;

public class AudioUrlEvent {

    private final String url;

    public AudioUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
