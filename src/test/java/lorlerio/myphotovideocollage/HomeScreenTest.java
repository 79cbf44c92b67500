/*
 * Robolectric tests for the home screen and the screens it opens. Each test builds MainActivity,
 * clicks one of its views and reads the next Intent recorded by the activity's shadow. Several
 * tests then build the target activity from that Intent to check its list content or its buttons.
 * The tests cover the permission request, the saved collage and video lists, the rate, privacy and
 * share actions, the promoted apps screen and the exit flow.
 */
package lorlerio.myphotovideocollage;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioFinalCollageActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioMyWorkActivity;
import lorlerio.myphotovideocollage.Activity.MainActivity;
import lorlerio.myphotovideocollage.BasicCommon.LAServices.AppLinks;
import lorlerio.myphotovideocollage.BasicCommon.LAServices.Logic_ExitActivity;
import lorlerio.myphotovideocollage.BasicCommon.LAServices.Logic_TrendingAppsAct;
import lorlerio.myphotovideocollage.common.BitmapUtils;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * The application is used to grant permissions and to locate the video folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Expected store listing address. The share text checks the same address in its https form by
     * replacing the leading "http".
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=biznified.myphotovideocollage";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private MainActivity home() {
        // setup() runs the lifecycle through resume, which is where the tests expect permissions
        // to be requested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Returns the Intent started by the click, or null when the click started nothing.
     */
    private Intent click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void requestsOnlyThePermissionsNotYetGranted() {
        // INTERNET and VIBRATE are pre-granted, so they must not appear in the request.
        shadowOf(app).grantPermissions(INTERNET, VIBRATE);
        ShadowActivity.PermissionsRequest request = shadowOf(home()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Request code 100 asks for exactly the four permissions still missing, in this order.
        assertArrayEquals(new String[]{READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO},
                request.requestedPermissions);
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // Once all permissions are granted, a fresh home screen makes no request at all.
        assertNull(shadowOf(home()).getLastRequestedPermission());
    }

    @Test
    public void createOpensTheCollageList() throws Exception {
        // A saved JPEG placed in the collage folder must be the grid's single entry, listed by its
        // absolute path.
        File collage = TestSupport.jpeg("My Photo Video Collage/Collages", "COLLAGE_1.jpg", 0xffff0000, 40, 40);
        Intent intent = click(home(), R.id.iv_create);
        assertEquals(LorlerioFinalCollageActivity.class.getName(), intent.getComponent().getClassName());
        GridView grid = Robolectric.buildActivity(LorlerioFinalCollageActivity.class, intent).setup().get().findViewById(R.id.grid_collages);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(collage.getAbsolutePath(), grid.getAdapter().getItem(0));
    }

    @Test
    public void myWorkOpensTheSavedVideos() throws Exception {
        // One empty file in the video folder is enough for one entry in the work list.
        new File(BitmapUtils.getVideoFolder(app), "VID_1.mp4").createNewFile();
        Intent intent = click(home(), R.id.iv_mywok);
        assertEquals(LorlerioMyWorkActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(LorlerioMyWorkActivity.class, intent).setup().get().findViewById(R.id.list_all_videos);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void rateOpensTheStorePrivacyTheAddressAndShareOffersTheText() {
        MainActivity home = home();
        Intent rate = click(home, R.id.iv_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        Intent privacy = click(home, R.id.iv_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AppLinks.privacyPolicyUrl, privacy.getDataString());
        Intent chooser = click(home, R.id.iv_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // substring(4) drops "http" from STORE, so the share text must carry the https form of the
        // store address.
        assertEquals("Hi! Check it out My Photo Video Collage Application: https" + STORE.substring(4), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promotedAppsOpensItsScreen() {
        Intent intent = click(home(), R.id.iv_ad);
        assertEquals(Logic_TrendingAppsAct.class.getName(), intent.getComponent().getClassName());
        Logic_TrendingAppsAct screen = Robolectric.buildActivity(Logic_TrendingAppsAct.class, intent).setup().get();
        screen.findViewById(R.id.btn_trending_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOpensTheExitScreenWhichClosesOrReturnsHome() {
        MainActivity home = home();
        // Back finishes the home screen and starts the exit screen in its place.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Logic_ExitActivity.class.getName(), intent.getComponent().getClassName());
        Logic_ExitActivity exit = Robolectric.buildActivity(Logic_ExitActivity.class, intent).setup().get();
        exit.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(exit.isFinishing());
        // A second exit screen is built from the same Intent because the first one is already
        // finishing.
        exit = Robolectric.buildActivity(Logic_ExitActivity.class, intent).setup().get();
        exit.findViewById(R.id.btn_exit_no).performClick();
        assertTrue(exit.isFinishing());
        // "No" finishes the exit screen and starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }
}
