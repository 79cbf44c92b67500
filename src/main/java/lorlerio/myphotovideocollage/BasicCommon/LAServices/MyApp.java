package lorlerio.myphotovideocollage.BasicCommon.LAServices;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application. Holds the image chosen on the home screen for the screens that follow.
 */
public class MyApp extends Application {
    public Bitmap selectedBitmap;
}
