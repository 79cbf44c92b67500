package lorlerio.myphotovideocollage.adapters;

import android.content.Context;

import lorlerio.myphotovideocollage.common.Assets;

/**
 * Grid of the text fill patterns, Assets.textPatternIds in order.
 */
public class PatternAdapter extends StickerGridAdapter {

    public PatternAdapter(Context context) {
        super(context, Assets.textPatternIds);
    }
}
