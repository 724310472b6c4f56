import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays short sounds from the jar's resources, one Player per file. A sound that cannot be
 * loaded or played stays silent: every media error is swallowed.
 */
public class SoundPlayer {

    public boolean enabled = true;

    private final String[] files;
    private final String[] mimeTypes;
    private final int volume;
    private final Player[] players;

    /** volume is a VolumeControl level, 0 to 100. */
    public SoundPlayer(String[] files, String[] mimeTypes, int volume) {
        this.files = files;
        this.mimeTypes = mimeTypes;
        this.volume = volume;
        this.players = new Player[files.length];
    }

    /** Creates, realizes and prefetches every player, so play starts without a delay. */
    public void start() {
        for (int i = 0; i < files.length; i++) {
            try {
                InputStream in = getClass().getResourceAsStream("/" + files[i]);
                Player p = Manager.createPlayer(in, mimeTypes[i]);
                p.realize();
                p.prefetch();
                VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(volume);
                }
                players[i] = p;
            } catch (Exception e) {
            }
        }
    }

    /** Plays sound i from its start, stopping it first if it is still playing. */
    public void play(int i) {
        if (!enabled) {
            return;
        }
        try {
            Player p = players[i];
            p.stop();
            p.setMediaTime(0);
            p.start();
        } catch (Exception e) {
        }
    }

    public void close() {
        for (int i = 0; i < players.length; i++) {
            try {
                players[i].close();
            } catch (Exception e) {
            }
            players[i] = null;
        }
    }
}
