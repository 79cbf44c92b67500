/*
 * Image picker that lists the device's image buckets, shows the images of the tapped bucket in a
 * grid and builds a selection with repeats, capped by SelectionLimit. Album rows come from one
 * MediaStore query. Tapping one runs a second query filtered by bucket id, whose DATA paths fill
 * imagePaths and the grid. Each grid tap adds one copy of a path to Assets.selectedImages (a path
 * with a count) and raises SelectionLimit.selectedCount, and the strip shows one thumbnail per
 * copy. Confirming goes through the ad helper to onAdAction, which flattens the picks into
 * Assets.selectedFiles and opens the collage maker.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import biznified.myphotovideocollage.R;

import java.io.File;
import java.util.ArrayList;

import lorlerio.myphotovideocollage.BasicCommon.ads.AdManager;
import lorlerio.myphotovideocollage.adapters.AlbumAdapter;
import lorlerio.myphotovideocollage.adapters.ImageAdapter;
import lorlerio.myphotovideocollage.utils.AlbumItem;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.SelectedEntry;
import lorlerio.myphotovideocollage.common.SelectionLimit;

public class LorlerioMainActivity extends Activity implements View.OnClickListener, AdManager.AdListener {
    GridView imageGrid;
    LinearLayout selectedStrip;
    TextView selectedCountText;
    ListView albumList;
    private AlbumAdapter albumAdapter;
    private ImageAdapter imageAdapter;
    private ArrayList<String> imagePaths;
    private Cursor bucketCursor, albumCursor;
    /**
     * Column order matters: loadAlbums reads these by index 0, 1 and 2.
     */
    private static final String[] mediaColumns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    private final int noSelection = 0;
    /**
     * createCode is the id sent with the confirm button's interstitial and handled in onAdAction.
     */
    private final int createCode = 1, doneCode = 2;
    int pendingCount = 0;
    final int firstCode = 1, secondCode = 2;
    AdManager adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_main);
        selectedCountText = (TextView) findViewById(R.id.txt_total_count);
        albumList = (ListView) findViewById(R.id.list_album);
        selectedStrip = (LinearLayout) findViewById(R.id.ll_scroll_view);
        imageGrid = (GridView) findViewById(R.id.grid_images);
        findViewById(R.id.img_empty_selected_imgs).setOnClickListener(this);
        findViewById(R.id.img_selected_items_okay).setOnClickListener(this);
        findViewById(R.id.btn_main_back).setOnClickListener(this);
        // Caps the total picks at eight, with repeated copies of the same image counted.
        SelectionLimit.setMaxCount(8);
        loadAlbums();
        initAds();
    }

    private void initAds() {
        adHelper = new AdManager(this, this);
        adHelper.prepareInterstitial(false);
    }

    private void loadAlbums() {
        // Every image row is read, newest first, and albums are built from those rows.
        albumCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, "datetaken DESC");
        ArrayList<AlbumItem> albumFiles = new ArrayList<>();
        try {
            while (albumCursor.moveToNext()) {
                AlbumItem album = new AlbumItem(
                        albumCursor.getInt(0),
                        albumCursor.getString(1),
                        albumCursor.getString(2)
                );
                // Keeps only the first of equal AlbumItem values; rows arrive newest first, so a
                // kept item holds the newest path among its equals.
                if (!albumFiles.contains(album)) {
                    albumFiles.add(album);
                }
            }

            // Tests the raw row count, not the list size; with zero rows the list gets no adapter
            // and there is nothing to tap.
            if (albumCursor.getCount() > 0) {
                albumAdapter = new AlbumAdapter(this, 0, albumFiles);
                albumList.setAdapter(albumAdapter);
            } else {
                Toast.makeText(this, "No media file available", Toast.LENGTH_SHORT).show();
            }

            albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AlbumItem album = (AlbumItem) adapterView.getItemAtPosition(position);
                    // Images are filtered by bucket id, so separate buckets that share a name stay
                    // apart.
                    loadBucketImages(album.bucketId);
                }
            });
        } finally {
            // The adapter was given albumFiles, not the cursor, so closing here leaves the album
            // list intact; finally also closes it if reading a row throws.
            albumCursor.close();
        }
    }

    private void loadBucketImages(int bucketId) {
        try {
            // The bucket id is bound as an argument
            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            // DATA is the column populateImages reads by name for each grid path.
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            bucketCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    new String[]{String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // On a failed query the grid keeps whatever it showed before, as for an empty album.
            populateImages(bucketCursor);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No media file available.", Toast.LENGTH_SHORT).show();
        } finally {
            // Closed on every path, an empty album and a failed read included.
            if (bucketCursor != null)
                bucketCursor.close();
        }
    }

    /**
     * Copies every DATA path, in cursor order, into a fresh imagePaths. The grid, the long-press
     * viewer and the selection all index that list by grid position. With zero rows, imagePaths
     * and the grid keep the previous bucket's content and only the toast shows. Both listeners are
     * set again on every call, each replacing the last.
     */
    private void populateImages(Cursor p_cursor) {
        if (p_cursor.getCount() > 0) {
            imagePaths = new ArrayList<>();
            for (int i = 0; i < p_cursor.getCount(); i++) {
                p_cursor.moveToPosition(i);
                int dataColumnIndex = p_cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePaths.add(p_cursor.getString(dataColumnIndex));
            }
            refreshImageGrid();
        } else {
            Toast.makeText(this, "No media file available.", Toast.LENGTH_SHORT).show();
        }

        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Long press opens the file in an external image viewer; returning true consumes
                // the gesture so it is not also handled as a tap.
                File file = new File(imagePaths.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
                return true;
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ImageAdapter adapter = (ImageAdapter) adapterView.getAdapter();
                // At the cap a tap only warns. With maxCount 8, the ninth tap adds nothing. The
                // singular or plural wording follows selectedCount.
                if (SelectionLimit.maxCount == SelectionLimit.selectedCount) {
                    if (SelectionLimit.selectedCount < 2) {
                        Toast.makeText(LorlerioMainActivity.this, "Sorry Max limit is   " + SelectionLimit.selectedCount + " file", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LorlerioMainActivity.this, "Sorry Max limit is   " + SelectionLimit.selectedCount + " files", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    TextView selectedText = (TextView) view.findViewById(R.id.txt_selected_item_num);
                    selectedText.setVisibility(View.VISIBLE);
                    // A tap on an already picked path adds another copy, not a new entry: tapping
                    // one image three times leaves one entry with count 3 and raises selectedCount
                    // by 3.
                    int selectedIndex = findSelectedIndex(imagePaths.get(position));
                    if (selectedIndex == -1) {
                        SelectedEntry entry = new SelectedEntry();
                        entry.path = imagePaths.get(position);
                        entry.count = 1;
                        Assets.selectedImages.add(entry);
                        selectedText.setText("1");
                    } else {
                        Assets.selectedImages.get(selectedIndex).count = Assets.selectedImages.get(selectedIndex).count + 1;
                        selectedText.setText(Assets.selectedImages.get(selectedIndex).count + "");
                    }
                    adapter.notifyDataSetChanged();
                    // Kept in step with the entry counts: each add, remove and clear in this class
                    // changes both, which the strip and syncSelectedPaths rely on.
                    SelectionLimit.selectedCount += 1;
                    refreshSelectedStrip();
                    selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + " selected" + " / " + SelectionLimit.maxCount);
                }
            }
        });
    }

    /**
     * Linear search by path string; -1 means the path has not been picked yet.
     */
    private int findSelectedIndex(String path) {
        for (int i = 0; i < Assets.selectedImages.size(); i++) {
            if (Assets.selectedImages.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the whole strip from Assets.selectedImages on every change and decodes each file
     * again at half width and height (inSampleSize 2), so an image picked three times is decoded
     * three times.
     */
    private void refreshSelectedStrip() {
        selectedStrip.removeAllViews();
        for (int i = 0; i < Assets.selectedImages.size(); i++) {
            // One thumbnail per selected copy of the image
            for (int j = 0; j < Assets.selectedImages.get(i).count; j++) {
                View viewLayoutScroll = getLayoutInflater().inflate(R.layout.layout_scroll_selected_pics, null);
                File file = new File(Assets.selectedImages.get(i).path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inSampleSize = 2;
                Bitmap bitmapScroll = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                ImageView imgscroll = (ImageView) viewLayoutScroll.findViewById(R.id.img_scroll_selected);
                ImageView imgclose = (ImageView) viewLayoutScroll.findViewById(R.id.img_scroll_close);
                imgscroll.setImageBitmap(bitmapScroll);
                // The tag is the entry index, not the thumbnail index, so every copy of one image
                // removes from the same entry. The strip is rebuilt after each removal, which
                // keeps the tags matching the shifted list.
                imgclose.setTag(i);
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        // Removes one copy; when the count reaches zero the entry itself goes and
                        // later entries shift down by one.
                        Assets.selectedImages.get(index).count -= 1;
                        if (Assets.selectedImages.get(index).count == 0) {
                            Assets.selectedImages.remove(index);
                        }
                        SelectionLimit.selectedCount--;
                        // This label leaves out the " / max" part that a grid tap writes.
                        selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + " selected");
                        // The grid gets a new adapter so the per-cell badges are redrawn from
                        // scratch.
                        refreshImageGrid();
                        refreshSelectedStrip();
                    }
                });
                selectedStrip.addView(viewLayoutScroll);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_empty_selected_imgs:
                // Clears the counter, the picks, the strip and the grid badges together so they
                // stay consistent.
                SelectionLimit.selectedCount = 0;
                selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + " selected");
                Assets.selectedImages.clear();
                refreshSelectedStrip();
                refreshImageGrid();
                break;
            case R.id.img_selected_items_okay:
                // Starts the confirm path; onAdAction handles createCode.
                adHelper.showInterstitial(createCode,false);
                break;
            case R.id.btn_main_back:
                finish();
                break;
        }
    }

    /**
     * Expands each entry into count copies of its path, in selection order: entries A with count 2
     * and then B with count 1 give [A, A, B].
     */
    public void syncSelectedPaths() {
        Assets.selectedFiles.clear();
        for (int i = 0; i < Assets.selectedImages.size(); i++) {
            for (int j = 0; j < Assets.selectedImages.get(i).count; j++) {
                Assets.selectedFiles.add(Assets.selectedImages.get(i).path);
            }
        }
    }

    public void refreshImageGrid() {
        // A new adapter on each refresh drops any per-cell state the old one held.
        imageAdapter = new ImageAdapter(this, 0, imagePaths);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void onAdAction(int actionId) {
        switch (actionId) {
            case createCode:
                // Flattens the picks first so the emptiness check below sees the final list;
                // collage items from a previous run are dropped as well.
                syncSelectedPaths();
                if (Assets.collageItems.size() > 0)
                    Assets.collageItems.clear();
                if (Assets.selectedFiles.size() == 0)
                    Toast.makeText(this, "Please select atleast one image", Toast.LENGTH_SHORT).show();
                else {
                    startActivity(new Intent(this, LorlerioCollageMakerActivity.class));
                    // Finishing takes the picker off the back stack, so going back from the
                    // collage maker skips it.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key discards the picks, so the next picker starts with a zero count.
        SelectionLimit.selectedCount = 0;
        selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + " selected");
        Assets.selectedImages.clear();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the front, including coming back from the long-press viewer, and
        // always discards the current selection. The strip is emptied and the grid rebuilt, so no
        // badge shows a discarded pick.
        super.onResume();
        SelectionLimit.selectedCount = 0;
        Assets.selectedImages.clear();
        if (Assets.collageItems.size() > 0)
            Assets.collageItems.clear();
        if (selectedStrip != null)
            selectedStrip.removeAllViews();
        refreshImageGrid();
        if (selectedCountText != null)
            selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + " selected");
    }
}
