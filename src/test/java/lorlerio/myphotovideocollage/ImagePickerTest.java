/*
 * Robolectric tests for the multi-image picker. The picker groups images into albums, shows an
 * album's images in a grid and lets taps add picks, including repeated picks of one image. Each
 * pick updates a numbered badge on its grid cell, a thumbnail strip and a counter, with a limit of
 * eight. The helpers below open the Camera album with two known images and then tap grid
 * positions, read badges, the counter and strip thumbnails, and press OK, which hands the ordered
 * picks to the collage maker through Assets.selectedFiles.
 */
package lorlerio.myphotovideocollage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioCollageMakerActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioMainActivity;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.SelectionLimit;
import lorlerio.myphotovideocollage.utils.AlbumItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void albumsAreOneRowPerFolderNewestFirstAndOpenTheirImages() throws Exception {
        // The third argument orders the images: b, with the largest value, is expected first in
        // its album's grid.
        TestSupport.image("Camera", 0xffff0000, 100);
        File b = TestSupport.image("Camera", 0xff00ff00, 300);
        TestSupport.image("Trips", 0xff0000ff, 200);
        LorlerioMainActivity activity = Robolectric.buildActivity(LorlerioMainActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.list_album);
        // Two folders give two album rows, with Camera first.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", ((AlbumItem) albums.getAdapter().getItem(0)).bucketName);
        assertEquals("Trips", ((AlbumItem) albums.getAdapter().getItem(1)).bucketName);
        // Clicking album 0 fills the grid with that folder's two images.
        albums.performItemClick(null, 0, 0);
        GridView grid = activity.findViewById(R.id.grid_images);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(b.getAbsolutePath(), grid.getAdapter().getItem(0));
    }

    /**
     * Set by open and used by every test except the first.
     */
    private File a, b;
    private ActivityController<LorlerioMainActivity> controller;
    private LorlerioMainActivity activity;
    private GridView grid;

    private void open() throws Exception {
        // With these values a is at grid position 0 (red) and b at position 1 (blue), as the later
        // assertions rely on.
        a = TestSupport.image("Camera", 0xffff0000, 200);
        b = TestSupport.image("Camera", 0xff0000ff, 100);
        controller = Robolectric.buildActivity(LorlerioMainActivity.class).setup();
        activity = controller.get();
        ((ListView) activity.findViewById(R.id.list_album)).performItemClick(null, 0, 0);
        grid = activity.findViewById(R.id.grid_images);
    }

    private void tap(int... positions) {
        for (int p : positions) {
            // Idling before each tap lets the grid lay out and refresh its children, so
            // getChildAt(p) returns the current cell.
            TestSupport.idle();
            grid.performItemClick(grid.getChildAt(p), p, p);
        }
    }

    private String badge(int position) {
        TestSupport.idle();
        TextView badge = grid.getChildAt(position).findViewById(R.id.txt_selected_item_num);
        // A hidden badge reads as "", so an unpicked cell compares equal to the empty string.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.txt_total_count)).getText().toString();
    }

    private LinearLayout strip() {
        return activity.findViewById(R.id.ll_scroll_view);
    }

    private int thumbPixel(int index) {
        ImageView thumb = strip().getChildAt(index).findViewById(R.id.img_scroll_selected);
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // Reads the centre pixel of the strip thumbnail at index, to tell which image it shows.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void ok() {
        activity.findViewById(R.id.img_selected_items_okay).performClick();
    }

    @Test
    public void tapsAddPicksWithBadgeStripAndCounterUpToEight() throws Exception {
        open();
        tap(0, 0, 1);
        // Two taps on position 0 give badge "2" there, and one tap on position 1 gives "1".
        assertEquals("2", badge(0));
        assertEquals("1", badge(1));
        assertEquals(3, strip().getChildCount());
        // Strip entries follow tap order: index 1 is the second red pick and index 2 is the blue
        // one.
        assertTrue(Color.red(thumbPixel(1)) > 200 && Color.blue(thumbPixel(2)) > 200);
        assertEquals("3 selected / 8", counter());
        // Five taps on position 1 bring the total to 8. The final tap on position 0 is refused
        // with a toast, and its badge stays "2".
        tap(1, 1, 1, 1, 1, 0);
        assertEquals("Sorry Max limit is   8 files", ShadowToast.getTextOfLatestToast());
        assertEquals("2", badge(0));
        assertEquals(8, strip().getChildCount());
        assertEquals("8 selected / 8", counter());
    }

    @Test
    public void closeMarkRemovesOnePickAndClearEmptiesAll() throws Exception {
        open();
        tap(0, 0, 1);
        // The close mark on strip entry 0 removes one red pick, so badge 0 drops to "1" and two
        // picks remain.
        strip().getChildAt(0).findViewById(R.id.img_scroll_close).performClick();
        assertEquals(2, strip().getChildCount());
        assertEquals("1", badge(0));
        assertEquals(2, SelectionLimit.selectedCount);
        assertTrue(counter().startsWith("2 selected"));
        // Clearing empties the strip, both badges, the counter and Assets.selectedImages.
        activity.findViewById(R.id.img_empty_selected_imgs).performClick();
        assertEquals(0, strip().getChildCount());
        assertEquals("", badge(0) + badge(1));
        assertEquals("0 selected", counter());
        assertTrue(Assets.selectedImages.isEmpty());
    }

    @Test
    public void longPressOpensTheImageInAViewer() throws Exception {
        open();
        tap(0);
        TestSupport.idle();
        // A long press on position 1 opens b's file in an external image viewer instead of picking
        // it.
        grid.getChildAt(1).performLongClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(Uri.fromFile(b), intent.getData());
        controller.pause().stop().restart().start().resume(); // back from the viewer: the pick is gone, its badge too
        assertEquals("", badge(0));
    }

    @Test
    public void okNeedsAPickThenOpensTheMakerWithPicksInOrder() throws Exception {
        open();
        // OK with no picks only shows a toast and starts nothing.
        ok();
        assertEquals("Please select atleast one image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(0, 0, 1);
        ok();
        assertEquals(LorlerioCollageMakerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String pa = a.getAbsolutePath(), pb = b.getAbsolutePath();
        // Paths are handed over in tap order, with duplicates kept, and the picker finishes.
        assertEquals(Arrays.asList(pa, pa, pb), Assets.selectedFiles);
        assertTrue(activity.isFinishing());
    }
}
