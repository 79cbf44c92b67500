/*
 * A Robolectric test of the saved-collage grid. It starts with no files to check the empty text,
 * writes five JPEG collages into the app's Collages folder and resumes the screen so the grid
 * lists them. Then it toggles check marks, checks the four-collage minimum for making a video and
 * that the chosen paths are passed in tap order, and that the add-photo button clears a stale
 * picker selection.
 */
package lorlerio.myphotovideocollage;

import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioFinalCollageActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioMainActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioVideoMakingActivity;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.SelectedEntry;
import lorlerio.myphotovideocollage.common.SelectionLimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageListTest {
    /**
     * Set once the collages are listed; tap and check both read cells from it.
     */
    private GridView grid;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private void tap(int... positions) {
        for (int p : positions) {
            // Idling before each click lets the grid settle after the previous click.
            TestSupport.idle();
            grid.getChildAt(p).performClick();
        }
    }

    private int check(int position) {
        TestSupport.idle();
        // The check mark's visibility shows whether the cell is selected.
        return grid.getChildAt(position).findViewById(R.id.txt_collage_check).getVisibility();
    }

    @Test
    public void collagesAreListedSelectedAndLeadToVideoOrPicker() throws Exception {
        ActivityController<LorlerioFinalCollageActivity> controller = Robolectric.buildActivity(LorlerioFinalCollageActivity.class).setup();
        LorlerioFinalCollageActivity activity = controller.get();
        View empty = activity.findViewById(R.id.txt_no_collage);
        assertEquals(View.VISIBLE, empty.getVisibility());
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five 60x60 files go under app_name/Collages, the folder getCollageFolder builds.
            File file = TestSupport.jpeg(activity.getString(R.string.app_name) + "/Collages", "COLLAGE_" + i + ".jpg", 0xff00ff00, 60, 60);
            paths.add(file.getAbsolutePath());
        }
        // Pausing and resuming is what makes the screen list the files written after it was
        // created.
        controller.pause().resume();
        grid = activity.findViewById(R.id.grid_collages);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        tap(0);
        assertEquals(View.VISIBLE, check(0));
        // A second tap on the same cell clears its selection.
        tap(0);
        assertEquals(View.GONE, check(0));
        // Three collages are one short of the minimum of four, so the button must only show the
        // toast and start nothing.
        tap(0, 1, 2);
        activity.findViewById(R.id.btn_create_video).performClick();
        assertEquals("Please select atleast four collages.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(3);
        activity.findViewById(R.id.btn_create_video).performClick();
        assertEquals(LorlerioVideoMakingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Cells 0 to 3 were tapped in order, so the first four paths are expected in that order.
        assertEquals(paths.subList(0, 4), Assets.selectedCollages);

        // A stale picker state, one image picked twice and a count of 2, which the add-photo
        // button must clear before opening the picker.
        SelectedEntry old = new SelectedEntry();
        old.path = paths.get(4);
        old.count = 2;
        Assets.selectedImages.add(old);
        SelectionLimit.selectedCount = 2;
        activity.findViewById(R.id.btn_add_photo_collage).performClick();
        assertEquals(LorlerioMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Assets.selectedImages.isEmpty());
        assertEquals(0, SelectionLimit.selectedCount);
    }
}
