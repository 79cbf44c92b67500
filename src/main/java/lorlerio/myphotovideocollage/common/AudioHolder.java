package lorlerio.myphotovideocollage.common;

import android.media.MediaPlayer;

/**
 * Holds the app's one shared MediaPlayer, used by the audio picker and the video maker.
 */
public class AudioHolder {
    private static AudioHolder instance;
    public MediaPlayer player;

    public static AudioHolder getInstance() {
        if (instance == null)
            instance = new AudioHolder();
        return instance;
    }
}
