/*
 * Robolectric tests of the audio picker and the saved-videos screen. Tracks are registered in the
 * media store and given playback info for the shadow MediaPlayer, then screens are built, tapped
 * and checked through their views, started intents and the shared AudioHolder player. One test
 * follows a song from the video maker into the picker, through preview and Done, and back to
 * playback in the maker.
 */
package lorlerio.myphotovideocollage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioMyWorkActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioSelectAudioActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioShareActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioVideoMakingActivity;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.AudioHolder;
import lorlerio.myphotovideocollage.common.BitmapUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioAndMyWorkTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Registers a track titled name and gives the shadow player a 5000 ms duration and no
     * preparation delay for its path.
     */
    private static String audio(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name + ".mp3");
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        String path = TestSupport.dataOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return path;
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup takes the activity through create, start and resume; TestSupport.idle runs before
        // its views are read.
        T activity = Robolectric.buildActivity(type).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static String name(String path) {
        // The title is the file name without .mp3, for example ".../Music/song.mp3" gives "song".
        return new File(path).getName().replace(".mp3", "");
    }

    private static String title(ListView list, int i) {
        // Rows are read as list children, so this expects the list to be laid out and row i to be
        // on screen.
        return ((TextView) list.getChildAt(i).findViewById(R.id.txt_audio_title)).getText().toString();
    }

    private static void tap(Activity picker, int i) {
        ((ListView) picker.findViewById(R.id.list_audio)).getChildAt(i).performClick();
    }

    @Test
    public void audioPickerListsByTitleOrShowsItsEmptyText() {
        LorlerioSelectAudioActivity picker = open(LorlerioSelectAudioActivity.class);
        assertEquals(0, ((ListView) picker.findViewById(R.id.list_audio)).getAdapter().getCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.txt_no_audio).getVisibility());
        picker.findViewById(R.id.btn_audio_done).performClick(); // nothing to choose: Done leaves
        assertTrue(picker.isFinishing());
        String b = audio("Beta");
        String a = audio("alpha");
        // A new picker is opened because the list only has to hold the tracks that exist when the
        // activity is set up.
        picker = open(LorlerioSelectAudioActivity.class);
        ListView list = picker.findViewById(R.id.list_audio);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(name(a), title(list, 0));
        assertEquals(name(b), title(list, 1));
        assertEquals(View.GONE, picker.findViewById(R.id.txt_no_audio).getVisibility());
    }

    @Test
    public void chosenAudioPreviewsThenBecomesTheSoundtrackThatPlayUses() throws Exception {
        String song = audio("song");
        // One collage is selected so the video maker has a frame to work with.
        Assets.selectedCollages.add(TestSupport.jpeg("c", "c.jpg", 0xff00ff00, 40, 40).getAbsolutePath());
        ActivityController<LorlerioVideoMakingActivity> maker = Robolectric.buildActivity(LorlerioVideoMakingActivity.class).setup();
        TestSupport.idle();
        maker.get().findViewById(R.id.btn_music).performClick();
        // The picker is built from the intent the maker started, as the music button would open
        // it.
        Intent intent = shadowOf(maker.get()).getNextStartedActivity();
        maker.pause();
        LorlerioSelectAudioActivity picker = Robolectric.buildActivity(LorlerioSelectAudioActivity.class, intent).setup().get();
        TestSupport.idle();
        // Tapping a row is expected to start a preview on the shared player and record the track
        // in Assets.currentPath.
        tap(picker, 0);
        MediaPlayer preview = AudioHolder.getInstance().player;
        assertTrue(preview.isPlaying());
        assertEquals(DataSource.toDataSource(song), shadowOf(preview).getDataSource());
        assertEquals(song, Assets.currentPath);
        // Done is expected to return the path in the "result" extra, release the preview to END
        // and clear the shared player.
        picker.findViewById(R.id.btn_audio_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(song, shadowOf(picker).getResultIntent().getStringExtra("result"));
        assertNull(AudioHolder.getInstance().player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        // No activity result is delivered to the maker here; play is still expected to use the
        // chosen song.
        maker.resume();
        maker.get().findViewById(R.id.btn_play_pause).performClick();
        MediaPlayer player = AudioHolder.getInstance().player;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(song), shadowOf(player).getDataSource());
    }

    @Test
    public void myWorkListsTheSavedVideosOrItsEmptyTextAndBackCloses() throws Exception {
        // The first screen is opened before any video file exists, to check the empty text.
        LorlerioMyWorkActivity work = open(LorlerioMyWorkActivity.class);
        assertEquals(View.VISIBLE, work.findViewById(R.id.txt_no_video).getVisibility());
        File folder = new File(BitmapUtils.getVideoFolder(RuntimeEnvironment.getApplication()));
        // VID_2 is created before VID_1 and notes.txt is added, so the checks cover name order and
        // the .mp4 filter: 2 rows, VID_1 first.
        new File(folder, "VID_2.mp4").createNewFile();
        new File(folder, "VID_1.mp4").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        work = open(LorlerioMyWorkActivity.class);
        ListView list = work.findViewById(R.id.list_all_videos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("VID_1.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
        assertEquals("VID_2.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.txt_video_name)).getText().toString());
        assertEquals(View.GONE, work.findViewById(R.id.txt_no_video).getVisibility());
        work.findViewById(R.id.btn_mywork_back).performClick();
        assertTrue(work.isFinishing());
    }

    @Test
    public void tappingASavedVideoOpensItsShareScreen() throws Exception {
        // The file exists before the screen opens, so it is the first row.
        File video = new File(BitmapUtils.getVideoFolder(RuntimeEnvironment.getApplication()), "VID_1.mp4");
        video.createNewFile();
        LorlerioMyWorkActivity work = open(LorlerioMyWorkActivity.class);
        ((ListView) work.findViewById(R.id.list_all_videos)).getChildAt(0).performClick();
        Intent intent = shadowOf(work).getNextStartedActivity();
        assertEquals(LorlerioShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("path"));
        // Setting up the share screen from that intent checks that it starts with the given path.
        Robolectric.buildActivity(LorlerioShareActivity.class, intent).setup();
    }

    @Test
    public void backReleasesThePreviewOnceAndASecondReleaseDoesNothing() {
        audio("song");
        LorlerioSelectAudioActivity picker = open(LorlerioSelectAudioActivity.class);
        tap(picker, 0);
        MediaPlayer preview = AudioHolder.getInstance().player;
        // Back is expected to release the preview, leaving the player in END and the holder empty.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertNull(AudioHolder.getInstance().player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        // A second release through the back button after finishing must leave the holder null and
        // not throw.
        picker.findViewById(R.id.btn_audio_back).performClick();
        assertNull(AudioHolder.getInstance().player);
    }
}
