/*
 * Lets the user reorder the shared Assets.loadedPhotos list in place through a thumbnail grid. The
 * click listener is a two-step state machine on firstPick. The first tap stores a position; the
 * second swaps the two entries and clears it. Every tap calls notifyDataSetChanged so the adapter
 * redraws thumbnails and the highlight from the list and firstPick. Done only finishes, since the
 * new order already sits in the shared list.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import biznified.myphotovideocollage.R;

import java.util.Collections;

import lorlerio.myphotovideocollage.common.Assets;

/**
 * Reorders the loaded photos (Assets.loadedPhotos): tap one thumbnail, then another, and they swap.
 */
public class Lorlerio_ChangePositionsActivity extends Activity {
    /** Position of the first tapped thumbnail, or -1 when none is waiting for its partner. */
    int firstPick = -1;
    PositionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_positions);
        GridView grid = (GridView) findViewById(R.id.grid_positions);
        adapter = new PositionsAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (firstPick == -1) {
                    firstPick = position;
                } else {
                    // For example, picks 0 then 2 on [A, B, C] give [C, B, A]. Tapping the same
                    // thumbnail twice swaps a position with itself, which leaves the list as it
                    // was and just clears the pick.
                    Collections.swap(Assets.loadedPhotos, firstPick, position);
                    firstPick = -1;
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_positions_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set; other screens read the new order from Assets.loadedPhotos.
                finish();
            }
        });
    }

    /** Thumbnails of Assets.loadedPhotos; the first pick gets a coloured background. */
    class PositionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Assets.loadedPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return Assets.loadedPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // Each new cell is a square a third of the screen width; for example, 1080 px
                // gives 360 px cells.
                int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
                imageView = new ImageView(Lorlerio_ChangePositionsActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(6, 6, 6, 6);
            }
            imageView.setImageBitmap(Assets.loadedPhotos.get(position).bitmap);
            // Set on every bind, because a recycled view may still carry the highlight of another
            // position.
            imageView.setBackgroundColor(position == firstPick ? Color.YELLOW : Color.TRANSPARENT);
            return imageView;
        }
    }
}
