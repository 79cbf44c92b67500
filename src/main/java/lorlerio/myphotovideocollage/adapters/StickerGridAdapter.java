/*
 * Turns any int array of drawable resource ids into a grid of square image cells, so one class
 * serves each such table by being given a different array. getItem returns the resource id itself,
 * boxed as an Integer.
 */
package lorlerio.myphotovideocollage.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of images, one per resource id: the stickers of one category, and the text fills.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final Context context;
    private final int[] resIds;

    public StickerGridAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        return resIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // Square cells of 56 dp. FIT_CENTER scales each image to fit inside the cell without
            // cropping, keeping its aspect ratio.
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every bind, because a recycled cell still shows the image of its last position.
        view.setImageResource(resIds[position]);
        return view;
    }
}
