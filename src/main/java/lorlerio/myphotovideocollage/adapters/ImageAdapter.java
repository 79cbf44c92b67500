package lorlerio.myphotovideocollage.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biznified.myphotovideocollage.R;

import java.util.ArrayList;
import java.util.List;

import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.SelectedEntry;

/**
 * Image grid of the picker. Each cell shows a thumbnail and a badge with how many times that image
 * is picked in Assets.selectedImages.
 */
public class ImageAdapter extends ArrayAdapter<String> {

    public ImageAdapter(Context context, int resource, List<String> paths) {
        // The picker rebuilds the grid before any album is opened (its list is still null then).
        super(context, resource, paths == null ? new ArrayList<String>() : paths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
        }
        String path = getItem(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        ((ImageView) view.findViewById(R.id.img_item_image)).setImageBitmap(BitmapFactory.decodeFile(path, options));
        int count = 0;
        for (SelectedEntry entry : Assets.selectedImages) {
            if (entry.path.equals(path)) {
                count += entry.count;
            }
        }
        TextView badge = (TextView) view.findViewById(R.id.txt_selected_item_num);
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        return view;
    }
}
