/*
 * Serves one plain View per palette colour. A cell is created at a fixed square size only when no
 * recycled view is passed, and each bind just repaints its background. The Activity constructor
 * argument is not stored.
 */
package lorlerio.myphotovideocollage.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import lorlerio.myphotovideocollage.common.Assets;

/**
 * Grid of colour swatches, Assets.colorPalette in order, so a position indexes the palette.
 */
public class ColorAdapter extends BaseAdapter {
    private final Context context;

    public ColorAdapter(Context context, Activity activity) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Assets.colorPalette.length;
    }

    @Override
    public Object getItem(int position) {
        return Assets.colorPalette[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // 40 dp in pixels, truncated; for example, density 2.625 gives 105 px.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            view = new View(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        view.setBackgroundColor(Assets.colorPalette[position]);
        return view;
    }
}
