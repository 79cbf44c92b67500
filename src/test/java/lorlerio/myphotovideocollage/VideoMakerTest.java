/*
 * Drives the video-making screen under Robolectric, from the slideshow preview and its timing
 * through filters, frames, stickers, text, reordering and the export to JPEG frames and an MP4,
 * and ends on the share screen. Each test starts from cleared statics and four solid-colour
 * collages, then calls build or open before clicking, advancing the looper clock and draining
 * background work. Background tasks wait in a queue that only work runs, so a test chooses when
 * loading or exporting happens. The export tests run ffmpeg and ffprobe as processes to check the
 * real video files.
 */
package lorlerio.myphotovideocollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioSelectAudioActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioShareActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioTextActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioVideoMakingActivity;
import lorlerio.myphotovideocollage.Activity.Lorlerio_ChangePositionsActivity;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.BitmapUtils;
import lorlerio.myphotovideocollage.common.TextStyle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps hold real pixels, so drawn views and decoded JPEGs can be sampled
 * by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The slideshow ticker reads System.currentTimeMillis: instrumented, it follows the looper's clock.
@Config(instrumentedPackages = "lorlerio.myphotovideocollage.Activity")
public class VideoMakerTest {
    /**
     * Collage i is written as c{i}.jpg in COLORS[i], so any sampled pixel shows which collage is
     * on screen or in a frame.
     */
    static final int[] COLORS = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffff00ff};
    /**
     * The colours the tests expect at sampled points from the first non-empty filter, frame and
     * sticker entries.
     */
    static final int FILTER = 0xffff5822, FRAME = 0xffff8f00, STICKER = 0xfffdd835;
    /**
     * AsyncTasks are queued here instead of run, so loading and exporting happen only when work is
     * called.
     */
    final List<Runnable> pending = new ArrayList<>();
    ActivityController<LorlerioVideoMakingActivity> controller;
    LorlerioVideoMakingActivity maker;

    /**
     * Collages are added to selectedCollages in index order, which is the order the preview and
     * the exported frames follow.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Must come before build, or the activity's first AsyncTask would run on the real executor
        // and escape the queue.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        for (int i = 0; i < 4; i++)
            Assets.selectedCollages.add(TestSupport.jpeg("Collages", "c" + i + ".jpg", COLORS[i], 64, 64).getPath());
    }

    /**
     * setup runs create, start and resume, but queued loading stays pending until work.
     */
    void build() {
        controller = Robolectric.buildActivity(LorlerioVideoMakingActivity.class).setup();
        maker = controller.get();
    }

    /**
     * For tests that need every photo loaded before they start clicking.
     */
    void open() {
        build();
        work();
    }

    /** Runs the background work the app started, then the main looper. */
    void work() {
        while (!pending.isEmpty()) pending.remove(0).run();
        // Lets the main looper deliver what the finished tasks posted back, such as closing the
        // progress dialog.
        TestSupport.idle();
    }

    /**
     * Idles after the click so posted UI work settles before the next assertion.
     */
    void click(int id) {
        maker.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Moves the looper clock and runs every message that falls due, and the instrumented ticker
     * reads the same clock, so slideshow steps fire at exact times.
     */
    void advance(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View view(int id) {
        return maker.findViewById(id);
    }

    /**
     * Alpha is ignored and each channel may be off by up to 13, which covers JPEG loss: expected
     * red 255 passes at 243 but fails at 241.
     */
    static void assertColor(int expected, int actual) {
        String msg = String.format("expected %08x, was %08x", expected, actual);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 14);
        assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) < 14);
        assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) < 14);
    }

    /**
     * Samples the centre pixel of the preview's bitmap; the cast fails if the preview holds
     * anything but a BitmapDrawable.
     */
    void assertShows(int color) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.img_preview)).getDrawable()).getBitmap();
        assertColor(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Blends the colour with FILTER at roughly half weight each. For COLORS[0], red is (255·127 +
     * 255·128)/255 = 255, green is (0 + 88·128)/255 = 44 and blue is (0 + 34·128)/255 = 17.
     */
    static int overFilter(int c) {
        return Color.rgb((Color.red(c) * 127 + Color.red(FILTER) * 128) / 255,
                (Color.green(c) * 127 + Color.green(FILTER) * 128) / 255, (Color.blue(c) * 127 + Color.blue(FILTER) * 128) / 255);
    }

    /**
     * Merges stderr into stdout so error text is returned, and reads the whole output before
     * waitFor so a full pipe cannot stall the process. The tool must be on the PATH.
     */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /**
     * ffprobe prints the container duration in seconds as a bare number; any error text makes the
     * parse throw.
     */
    static double duration(File video) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()));
    }

    File images() {
        return new File(BitmapUtils.getImageFolder(maker));
    }

    /**
     * Exported videos are named VID_n.mp4 in the app's video folder.
     */
    File video(int n) {
        return new File(BitmapUtils.getVideoFolder(maker), "VID_" + n + ".mp4");
    }

    /**
     * The export must end by opening the share screen with the video's path in the "path" extra.
     */
    void assertSharing(File video) {
        Intent share = shadowOf(maker).getNextStartedActivity();
        assertEquals(LorlerioShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getPath(), share.getStringExtra("path"));
    }

    /**
     * Before work runs, the first collage is already shown. Afterwards the step is 2 s: at 1.9 s
     * the first is still shown, at 2.6 s the second, and at 4.8 s the third. Pausing freezes the
     * third through a further 10 s.
     */
    @Test
    public void previewShowsTheFirstAtOnceLoadsAllAndPlaysOneImageEveryTwoSeconds() {
        build();
        assertShows(COLORS[0]);
        work();
        assertEquals(4, Assets.loadedPhotos.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btn_play_pause);
        advance(1900);
        assertShows(COLORS[0]);
        advance(700);
        assertShows(COLORS[1]);
        advance(2200);
        assertShows(COLORS[2]);
        click(R.id.btn_play_pause);
        advance(10000);
        assertShows(COLORS[2]);
    }

    /**
     * Each round plays from where the last one paused. With 1 s, the first collage shows at 0.5 s
     * and the second at 1.5 s; with 4 s, the fourth shows at 3.5 s and the preview wraps to the
     * first at 4.5 s.
     */
    @Test
    public void timeChoicesAndManualEntrySetSecondsPerImage() {
        open();
        int[] choices = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4};
        for (int s = 1; s <= 4; s++) {
            click(R.id.btn_time_slote);
            assertEquals(View.VISIBLE, view(R.id.include_time).getVisibility());
            click(choices[s - 1]);
            assertEquals(View.GONE, view(R.id.include_time).getVisibility());
            click(R.id.btn_play_pause);
            advance(s * 1000 - 500);
            assertShows(COLORS[s - 1]);
            advance(1000);
            assertShows(COLORS[s % 4]);
            click(R.id.btn_play_pause);
        }
        click(R.id.btn_time_slote);
        click(R.id.txt_manual);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText entry = dialog.findViewById(R.id.edt_txt_new_playlist);
        // Empty, non-numeric and decimal entries leave the dialog open; only the whole number 5 is
        // accepted.
        for (String wrong : new String[]{"", "abc", "2.5"}) {
            entry.setText(wrong);
            dialog.findViewById(R.id.txt_new_playlist_create).performClick();
            assertTrue("dialog closed on " + wrong, dialog.isShowing());
        }
        entry.setText("5");
        dialog.findViewById(R.id.txt_new_playlist_create).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("5", ((TextView) view(R.id.txt_extra)).getText().toString());
        click(R.id.btn_play_pause);
        // With 5 s per image, the first collage is still shown at 4.5 s and the second at 6 s.
        advance(4500);
        assertShows(COLORS[0]);
        advance(1500);
        assertShows(COLORS[1]);
    }

    /**
     * The point (80, 160) lies on the photo and (160, 5) on the top edge, where the frame draws.
     */
    @Test
    public void filterAndFrameEntriesLayTheirImageOverThePreviewAndTheFirstRemovesIt() {
        open();
        click(R.id.btn_effects);
        assertEquals(View.VISIBLE, view(R.id.include_filters).getVisibility());
        LinearLayout filters = (LinearLayout) view(R.id.ll_filters);
        filters.getChildAt(1).performClick();
        assertColor(overFilter(COLORS[0]), TestSupport.draw(view(R.id.fl_main)).getPixel(80, 160));
        // Entry 0 of each list clears the overlay and restores the plain photo pixel.
        filters.getChildAt(0).performClick();
        assertColor(COLORS[0], TestSupport.draw(view(R.id.fl_main)).getPixel(80, 160));
        click(R.id.btn_frames);
        // Opening the frames panel hides the filters panel.
        assertEquals(View.GONE, view(R.id.include_filters).getVisibility());
        LinearLayout frames = (LinearLayout) view(R.id.ll_frames);
        frames.getChildAt(1).performClick();
        assertColor(FRAME, TestSupport.draw(view(R.id.fl_main)).getPixel(160, 5));
        assertColor(COLORS[0], TestSupport.draw(view(R.id.fl_main)).getPixel(80, 160));
        frames.getChildAt(0).performClick();
        assertColor(COLORS[0], TestSupport.draw(view(R.id.fl_main)).getPixel(160, 5));
    }

    /**
     * Text comes back from the text screen as an image file, is shown as a sticker and is then
     * edited in place through the maker's own text panel.
     */
    @Test
    public void stickerAndTextStickerFromTheTextScreenEditableInTheTextPanel() {
        open();
        FrameLayout layer = (FrameLayout) view(R.id.fl_stickerview);
        click(R.id.btn_stickers);
        ((LinearLayout) view(R.id.ll_scroll_sticker_category)).getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, view(R.id.include_stickers).getVisibility());
        assertEquals(1, layer.getChildCount());
        // The sticker is added to the sticker layer and closes its panel, and its colour appears
        // at the centre.
        assertColor(STICKER, TestSupport.draw(view(R.id.fl_main)).getPixel(160, 160));
        click(R.id.btn_texts);
        ShadowActivity.IntentForResult asked = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(LorlerioTextActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(maker).receiveResult(asked.intent, Activity.RESULT_CANCELED, null); // a result with no data adds nothing
        assertEquals(1, layer.getChildCount());
        // The text screen is built from the same intent the maker sent, and its result is handed
        // back as if it had returned.
        LorlerioTextActivity text = Robolectric.buildActivity(LorlerioTextActivity.class, asked.intent).setup().get();
        ((EditText) text.findViewById(R.id.edt_text_input)).setText("Hello there");
        text.findViewById(R.id.btn_text_done).performClick();
        Intent result = shadowOf(text).getResultIntent();
        shadowOf(maker).receiveResult(asked.intent, shadowOf(text).getResultCode(), result);
        TestSupport.idle();
        assertEquals(2, layer.getChildCount());
        View textSticker = layer.getChildAt(1);
        String tag = textSticker.getTag().toString();
        // Text stickers carry a tag starting with "T", unlike the picture sticker.
        assertTrue(tag.startsWith("T"));
        // The sticker shows at the size the maker decodes it (halved, like its photos); its edit handle is its top-right corner.
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        Bitmap drawn = BitmapFactory.decodeFile(result.getStringExtra("ImagePath"), half);
        // The bitmap is centred in the sticker view, so its top-right corner lies half the bitmap
        // width right of centre and half its height above. For a 320 by 320 view and a 100 by 40
        // bitmap, the touch is at (210, 140).
        float x = (textSticker.getWidth() + drawn.getWidth()) / 2f, y = (textSticker.getHeight() - drawn.getHeight()) / 2f;
        textSticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        textSticker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
        assertEquals("text panel opened by the edit handle", View.VISIBLE, view(R.id.include_text).getVisibility());
        click(R.id.btn_text_add);
        ((EditText) view(R.id.edt_txt_text)).setText("Bye");
        TestSupport.idle();
        click(R.id.txt_done);
        assertEquals(View.GONE, view(R.id.include_text).getVisibility());
        assertEquals(2, layer.getChildCount());
        // Done replaces the text sticker's view with a new one that keeps the same tag, and
        // Assets.layers then holds exactly one style keyed by that tag with the new text.
        assertNotSame(textSticker, layer.getChildAt(1));
        assertEquals(tag, layer.getChildAt(1).getTag());
        assertEquals(1, Assets.layers.size());
        TextStyle style = Assets.layers.get(0);
        assertEquals(tag, style.tag);
        assertEquals("Bye", style.text);
        ((SeekBar) view(R.id.seekbar_txt_size)).setProgress(50); // a size left from other text
        CollageMakerTest.edit(layer.getChildAt(1));
        // After editing the replaced sticker, the size bar shows 30 instead of the leftover 50.
        assertEquals(30, ((SeekBar) view(R.id.seekbar_txt_size)).getProgress());
        click(R.id.txt_done);
        assertEquals(2, layer.getChildCount());
    }

    @Test
    public void positionsScreenReordersAndPreviewAndVideoFollow() {
        open();
        click(R.id.btn_add_photos);
        Intent started = shadowOf(maker).getNextStartedActivity();
        assertEquals(Lorlerio_ChangePositionsActivity.class.getName(), started.getComponent().getClassName());
        // The maker goes to the background while the positions screen runs, and comes back through
        // restart.
        controller.pause().stop();
        Lorlerio_ChangePositionsActivity positions = Robolectric.buildActivity(Lorlerio_ChangePositionsActivity.class, started).setup().get();
        GridView grid = positions.findViewById(R.id.grid_positions);
        // Tapping slot 0 and then slot 3 swaps them, so the order becomes collages 3, 1, 2, 0.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 3, 3);
        positions.findViewById(R.id.btn_positions_done).performClick();
        assertTrue(positions.isFinishing());
        controller.restart().start().resume();
        TestSupport.idle();
        click(R.id.btn_play_pause);
        advance(2500);
        // The preview starts at the new first item, collage 3, so 2 s steps then show collages 1,
        // 2 and 0.
        assertShows(COLORS[1]);
        advance(2500);
        assertShows(COLORS[2]);
        advance(2500);
        assertShows(COLORS[0]);
        click(R.id.btn_done);
        work();
        // The exported frames IMG_000 to IMG_003 follow the reordered list.
        int[] order = {COLORS[3], COLORS[1], COLORS[2], COLORS[0]};
        for (int i = 0; i < 4; i++)
            assertColor(order[i], BitmapFactory.decodeFile(new File(images(), "IMG_00" + i + ".jpg").getPath()).getPixel(160, 160));
    }

    /**
     * Each frame holds its collage under the filter, the frame and the sticker, and the video
     * lasts four images at the default 2 s each.
     */
    @Test
    public void doneMergesEveryCollageWithItsLayersAndEncodesTheNextVideo() throws Exception {
        open();
        new FileOutputStream(video(1)).close();
        new FileOutputStream(video(3)).close(); // video 2 was deleted: the next free name is 4
        click(R.id.btn_effects);
        ((LinearLayout) view(R.id.ll_filters)).getChildAt(1).performClick();
        click(R.id.btn_frames);
        ((LinearLayout) view(R.id.ll_frames)).getChildAt(1).performClick();
        click(R.id.btn_stickers);
        ((LinearLayout) view(R.id.ll_scroll_sticker_category)).getChildAt(0).performClick();
        // This stale fifth frame must be gone after the export, or the list of names would have
        // five entries.
        new FileOutputStream(new File(images(), "IMG_004.jpg")).close(); // a frame left from an earlier video
        click(R.id.btn_done);
        work();
        String[] names = images().list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"IMG_000.jpg", "IMG_001.jpg", "IMG_002.jpg", "IMG_003.jpg"}, names);
        for (int i = 0; i < 4; i++) {
            Bitmap frame = BitmapFactory.decodeFile(new File(images(), names[i]).getPath());
            // The frame width is 320 pixels, which the sampled points (80, 160), (160, 5) and
            // (160, 160) assume.
            assertEquals(320, frame.getWidth());
            assertColor(overFilter(COLORS[i]), frame.getPixel(80, 160));
            assertColor(FRAME, frame.getPixel(160, 5));
            assertColor(STICKER, frame.getPixel(160, 160));
        }
        assertEquals(8.0, duration(video(4)), 0.2);
        assertSharing(video(4));
    }

    @Test
    public void doneWithTheChosenSoundtrackMuxesItForSecondsTimesCount() throws Exception {
        open();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/tone.wav");
        song.getParentFile().mkdirs();
        // A 20 s sine tone gives a soundtrack longer than the video, so the expected 12 s (3 s
        // times four images) shows the audio is cut to the video's length.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=20", song.getPath());
        click(R.id.btn_time_slote);
        click(R.id.txt_3);
        click(R.id.btn_music);
        assertEquals(LorlerioSelectAudioActivity.class.getName(), shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
        // The pause and resume mirror a trip to the audio picker, so the maker rereads the choice
        // on resume.
        controller.pause();
        // what a tap on the song's row in the audio picker records
        Assets.currentPath = song.getPath();
        Assets.audioChosen = true;
        controller.resume();
        click(R.id.btn_done);
        work();
        assertEquals(12.0, duration(video(1)), 0.2);
        // Exactly one video stream followed by one audio stream.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video(1).getPath()));
        assertSharing(video(1));
    }

    /**
     * The file need not exist: the test checks only that the player gets the path and starts, and
     * that sharing wraps an mp4 SEND with the file's Uri in a chooser.
     */
    @Test
    public void shareScreenPlaysTheVideoAndSharesTheFile() {
        File video = new File(Environment.getExternalStorageDirectory(), "VID_1.mp4");
        Intent intent = new Intent().putExtra("path", video.getPath());
        LorlerioShareActivity share = Robolectric.buildActivity(LorlerioShareActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) share.findViewById(R.id.video_view));
        assertEquals(video.getPath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
