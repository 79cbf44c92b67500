/*
 * Shows the files in the collage folder as a grid, ordered by absolute path. The constructor and
 * every notifyDataSetChanged rescan the folder through loadFiles, so files written or deleted
 * since the last scan appear. Selection is kept as paths in the shared Assets.selectedCollages
 * list. Each bind shows the check mark from that list, and each tap toggles the path and triggers
 * the rescan.
 */
package lorlerio.myphotovideocollage.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import biznified.myphotovideocollage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.BitmapUtils;

/**
 * Grid of the saved collages. A tap selects or unselects a collage in Assets.selectedCollages; the
 * folder is read again on every notifyDataSetChanged.
 */
public class CollageAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> paths = new ArrayList<>();

    public CollageAdapter(Context context) {
        this.context = context;
        loadFiles();
    }

    private void loadFiles() {
        paths.clear();
        File[] files = new File(BitmapUtils.getCollageFolder(context)).listFiles();
        // listFiles returns null when the folder is missing or cannot be read; the grid then stays
        // empty instead of throwing.
        if (files == null) {
            return;
        }
        // File objects sort by path name, so cells follow file names alphabetically.
        Arrays.sort(files);
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rescanning before calling super means the views the grid then requests see the new file
        // list.
        loadFiles();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_collage, parent, false);
        }
        final String path = paths.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Thumbnails decode at a quarter of each side, 1/16 of the pixels; for example, 2048 x
        // 2048 becomes 512 x 512.
        options.inSampleSize = 4;
        ((ImageView) view.findViewById(R.id.img_collage)).setImageBitmap(BitmapFactory.decodeFile(path, options));
        view.findViewById(R.id.txt_collage_check).setVisibility(Assets.selectedCollages.contains(path) ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Assets.selectedCollages.contains(path)) {
                    Assets.selectedCollages.remove(path);
                } else {
                    Assets.selectedCollages.add(path);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
