package lorlerio.myphotovideocollage.adapters;

import android.app.Activity;
import android.content.Context;

import lorlerio.myphotovideocollage.common.Assets;

/**
 * Grid of the text gradients, Assets.gradientIds in order.
 */
public class GradientAdapter extends StickerGridAdapter {

    public GradientAdapter(Context context, Activity activity) {
        super(context, Assets.gradientIds);
    }
}
