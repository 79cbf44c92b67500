/*
 * Serves one "Abc" sample cell per entry of Assets.fontPaths, with the typefaces loaded lazily.
 * The typefaces array runs parallel to fontPaths and is sized once, when the adapter is built.
 * getView loads a position's font from the app assets on its first bind and reuses it afterwards,
 * so each font file is read at most once per adapter.
 */
package lorlerio.myphotovideocollage.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorlerio.myphotovideocollage.common.Assets;

/**
 * Grid of the text fonts: "Abc" in each font of Assets.fontPaths, in order.
 */
public class FontGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A null entry means that position's font has not been loaded yet.
     */
    private final Typeface[] typefaces = new Typeface[Assets.fontPaths.length];

    public FontGridAdapter(Context context, Activity activity) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Assets.fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return Assets.fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            // Cells fill the column width and are 48 dp tall; for example, density 3 gives 144 px.
            int height = (int) (48 * context.getResources().getDisplayMetrics().density);
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            view.setGravity(Gravity.CENTER);
            // 18 is in sp, the unit setTextSize(float) uses.
            view.setTextSize(18);
            view.setText("Abc");
        }
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), Assets.fontPaths[position]);
        }
        view.setTypeface(typefaces[position]);
        return view;
    }
}
