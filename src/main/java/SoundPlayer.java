/*
 * Loads each MIDI resource into a prefetched `Player` and plays tracks by index, stopping the
 * previous one first. The single `SoundPlayer.instance` field is what other code uses to reach it.
 * Load or playback errors are printed and not rethrown, so a missing or broken sound leaves the
 * game silent rather than stopping it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {

    public static SoundPlayer instance;
    private static Player[] players;
    public static boolean muted = false;

    private volatile boolean playing = true;
    private volatile int volatileCounter = 0;
    private final int trackCount;
    private int currentTrack = -1;

    public static SoundPlayer getInstance() {
        // Each call builds a new instance, and its constructor replaces the static `players`
        // array.
        instance = new SoundPlayer();
        return instance;
    }

    private SoundPlayer() {
        trackCount = 1;
        players = new Player[trackCount];

        int index = 0;
        players[index++] = loadPlayer("/intro.mid");
    }

    /** Creates and prefetches a MIDI player for the given resource,
     *  or returns null if it can't be loaded.
     */
    private Player loadPlayer(String file) {
        Player player = null;
        // If the resource is missing, the stream is null and this returns a null player.
        // `playTrack` then skips that track.
        InputStream is = getClass().getResourceAsStream(file);
        if (is != null) {
            try {
                player = Manager.createPlayer(is, "audio/midi");
                player.prefetch();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                player = null;
            }
            // The stream is closed whether or not the player could be created.
            try {
                is.close();
                is = null;
            } catch (Exception ioe) { }
        }
        return player;
    }

    private synchronized void setPlaying(boolean playing) { this.playing = playing; }
    void resume() {
        setPlaying(true);
    }
    void pause() {
        setPlaying(false);
    }



    /** Stops the current track.
     */
    void stopTrack() {
        if (players == null) return;
        // `currentTrack` stays -1 until the first `playTrack`, so this is a no-op before any track
        // has played.
        if (currentTrack < 0 || players[currentTrack] == null) return;
        try {
            players[currentTrack].stop();
        } catch (Exception e) {
            System.out.println(e.getMessage()+"SND");
        }
    }

    public void playTrack(int n) {
        System.out.println("Sound play");
        if (players == null) return;
        if (n < 0 || n >= players.length || players[n] == null) return;

        try {
            // The old track is stopped before the index moves, so at most one track is started by
            // this class at a time.
            stopTrack();
            currentTrack = n;
            players[currentTrack].start();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
