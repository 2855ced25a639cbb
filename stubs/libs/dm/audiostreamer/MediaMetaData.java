/* Stand-in for dm.audiostreamer.MediaMetaData (served by no registry here). */
package dm.audiostreamer;

/**
 * The details of one track in the music list.
 */
public class MediaMetaData {

    private String id;
    private String mediaUrl;
    private String title;
    private String artist;
    private String album;
    private String d;
    private String duration;
    private String artUrl;

    public void f(String id) {
        this.id = id;
    }

    /**
     * The track's address.
     */
    public void h(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void g(String title) {
        this.title = title;
    }

    public void c(String artist) {
        this.artist = artist;
    }

    public void a(String album) {
        this.album = album;
    }

    /**
     * A value the caller fills from an unnamed key.
     */
    public void d(String d) {
        this.d = d;
    }

    public void e(String duration) {
        this.duration = duration;
    }

    /**
     * The address of the track's picture.
     */
    public void b(String artUrl) {
        this.artUrl = artUrl;
    }
}
