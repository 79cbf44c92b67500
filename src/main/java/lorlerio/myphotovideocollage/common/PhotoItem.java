package lorlerio.myphotovideocollage.common;

import android.graphics.Bitmap;

/**
 * A loaded photo of the video maker and the path it came from.
 */
public class PhotoItem {
    public Bitmap bitmap;
    public String path;
}
