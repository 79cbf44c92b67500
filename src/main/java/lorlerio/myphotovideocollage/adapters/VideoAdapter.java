/*
 * Lists saved video paths by file name, and a tap opens LorlerioShareActivity with the full path
 * as the "path" extra. The list is held by reference, so changes the caller makes to it show after
 * its next notifyDataSetChanged. Launching goes through the stored Activity rather than the
 * Context, so the share screen starts in that activity's task without a new-task flag.
 */
package lorlerio.myphotovideocollage.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biznified.myphotovideocollage.R;

import java.io.File;
import java.util.List;

import lorlerio.myphotovideocollage.Activity.LorlerioShareActivity;

/**
 * List of the saved videos by file name. A tap opens the share screen for that video.
 */
public class VideoAdapter extends BaseAdapter {
    private final Context context;
    private final Activity activity;
    private final List<String> paths;

    public VideoAdapter(Context context, Activity activity, List<String> paths) {
        this.context = context;
        this.activity = activity;
        this.paths = paths;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        // Final so the click listener built below captures this row's path. The listener is
        // replaced on every bind, so a recycled row never opens its earlier video.
        final String path = paths.get(position);
        ((TextView) view.findViewById(R.id.txt_video_name)).setText(new File(path).getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LorlerioShareActivity.class);
                intent.putExtra("path", path);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
