package lorlerio.myphotovideocollage.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorlerio.myphotovideocollage.common.BitmapUtils;

/**
 * Finds the saved videos.
 */
public class StorageUtils {

    /**
     * Absolute paths of the .mp4 files in the video folder, sorted by name.
     */
    public static List<String> getSavedVideos(Context context) {
        List<String> videos = new ArrayList<>();
        for (File file : new File(BitmapUtils.getVideoFolder(context)).listFiles()) {
            if (file.getName().endsWith(".mp4"))
                videos.add(file.getAbsolutePath());
        }
        Collections.sort(videos);
        return videos;
    }
}
