package lorlerio.myphotovideocollage.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import lorlerio.myphotovideocollage.common.Assets;

/**
 * Grid of the text fill patterns, Assets.textPatternIds in order.
 */
public class PatternAdapter extends BaseAdapter {
    private final Context context;

    public PatternAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Assets.textPatternIds.length;
    }

    @Override
    public Object getItem(int position) {
        return Assets.textPatternIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        view.setImageResource(Assets.textPatternIds[position]);
        return view;
    }
}
