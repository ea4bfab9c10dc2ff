import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the songs through the host's media API. The constructor's argument is how many songs may
 * sound at once: starting one more stops the others. A loop count of 0 means loop for ever
 * (MMAPI's -1, as setLoopCount refuses 0), any other is how many times the song plays; a volume
 * is in tenths of the full level, so 4 is level 40 of 100.
 */
final class SoundPlayer {
    private final int maxPlaying;
    /**
     * Read by tests. An entry stays null for a song that failed to load.
     */
    Player[] players;

    SoundPlayer(int maxPlaying) {
        this.maxPlaying = maxPlaying;
    }

    /**
     * Must run before play or stopAll, which read players outside their try blocks.
     */
    void load(String[] paths, byte[] loops, byte[] volumes) {
        players = new Player[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                // A failure at any step, including the volume control, is only logged and leaves
                // this entry null; the other songs still load.
                final Player player = Manager.createPlayer(getClass().getResourceAsStream(paths[i]), "audio/midi");
                player.realize();
                player.setLoopCount(loops[i] == 0 ? -1 : loops[i]);
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(volumes[i] * 10);
                // A stopped player goes back to this prefetched state, so it can start again
                // without reloading.
                player.prefetch();
                players[i] = player;
                GameScreen.log("Song loaded: " + paths[i]);
            } catch (Exception e) {
                GameScreen.log("ERROR loading song " + paths[i] + ": " + e.toString());
            }
        }
    }

    void play(int song) {
        int playing = 0;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].getState() == Player.STARTED) {
                playing++;
            }
        }
        // With maxPlaying 1, starting a second song stops the first one.
        if (playing >= maxPlaying) {
            stopAll();
        }
        try {
            // A null entry or a song index out of range throws here, and that is only logged.
            players[song].start();
            GameScreen.log("Song started: " + song);
        } catch (Exception e) {
            GameScreen.log("ERROR starting song " + song + ": " + e.toString());
        }
    }

    void stopAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            } catch (Exception e) {
                GameScreen.log("ERROR stopping song " + i + ": " + e.toString());
            }
        }
    }
}
