/*
 * Robolectric tests that drive the collage-making screen through its real views and check the
 * results. Each test opens the maker with generated photos, clicks toolbar buttons and strip
 * entries, and sends synthetic touch events. It then checks drawables, backgrounds, view bounds,
 * image matrices or rendered pixels. Every helper that clicks, picks or touches calls
 * TestSupport.idle afterwards, so posted work has run before the next assertion. Photos reach the
 * maker through the static Assets.selectedFiles list, which is why a test that opens the maker a
 * second time clears that list first.
 */
package lorlerio.myphotovideocollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioCollageMakerActivity;
import lorlerio.myphotovideocollage.Activity.LorlerioTextActivity;
import lorlerio.myphotovideocollage.BasicCommon.ads.AdManager;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.BitmapUtils;
import lorlerio.myphotovideocollage.common.TextStyle;
import lorlerio.myphotovideocollage.views.EditableOverlayView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMakerTest {
    /**
     * Set by open and used by every lookup and click helper, so each test must call open before
     * using them.
     */
    LorlerioCollageMakerActivity maker;

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the same shared state, including the
        // static lists open and the maker read.
        TestSupport.reset();
    }

    /**
     * Each colour becomes one image file in the Camera folder, and its path is appended to
     * Assets.selectedFiles before the activity is built. For example, open(RED, BLUE) gives the
     * maker two photos, so its two-photo layouts apply.
     */
    void open(int... colors) throws Exception {
        for (int c : colors) Assets.selectedFiles.add(TestSupport.image("Camera", c, 1).getAbsolutePath());
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views have been laid out before any test reads their bounds.
        maker = Robolectric.buildActivity(LorlerioCollageMakerActivity.class).setup().get();
        TestSupport.idle();
    }

    <T extends View> T view(int id) {
        // The generic return lets callers assign the result to any View subtype without a cast. A
        // wrong type fails with ClassCastException at the assignment.
        return maker.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        TestSupport.idle();
    }

    /**
     * index is the child position inside a strip container such as ll_layouts or ll_backgrounds,
     * and that child view receives the click.
     */
    void pick(int strip, int index) {
        ((ViewGroup) view(strip)).getChildAt(index).performClick();
        TestSupport.idle();
    }

    /**
     * xy holds one x,y pair per pointer, and pointers get ids 0..n-1 in pair order. For example,
     * touch(v, ACTION_DOWN, 100, 100, 140, 100) builds a two-pointer event. An odd trailing value
     * is dropped by the integer division.
     */
    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, button state, device, edge flags, source and flags are all 0 and
        // precision is 1. Going through dispatchTouchEvent lets the view route the event to its
        // children and listeners.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        TestSupport.idle();
    }

    /**
     * The single MOVE jumps straight to the end point, so code that tracks deltas sees one step of
     * (x1 - x0, y1 - y0) before UP.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Centre of the pixels of one handle colour, as the sticker is drawn. */
    static float[] handle(View v, int color) {
        // Only exact colour matches (alpha included) are averaged, and the 0.5 offset averages
        // pixel centres. If no pixel matches, n stays 0 and both coordinates come out NaN.
        Bitmap b = TestSupport.draw(v);
        float sx = 0, sy = 0, n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) { sx += x + .5f; sy += y + .5f; n++; }
        return new float[]{sx / n, sy / n};
    }

    /**
     * Throws ClassCastException if the drawable is not a BitmapDrawable.
     */
    static Bitmap bitmapOf(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Each RGB channel may differ by at most 23 and alpha is not compared, so scaled, blurred or
     * compressed pixels still count as a match.
     */
    static boolean near(int c, int e) {
        return Math.abs(Color.red(c) - Color.red(e)) < 24 && Math.abs(Color.green(c) - Color.green(e)) < 24
                && Math.abs(Color.blue(c) - Color.blue(e)) < 24;
    }

    ViewGroup stickers() {
        // Container that receives each sticker and text overlay view; tests read its children by
        // index in insertion order.
        return view(R.id.rl_stickers);
    }

    /** Runs LorlerioTextActivity as the text button starts it, types the text, presses Done and hands back its result. */
    String addText(String text) {
        click(R.id.btn_text);
        // The Intent the text button recorded on the shadow; it is reused below both to build the
        // text screen and as the request that gets the result.
        Intent started = shadowOf(maker).getNextStartedActivity();
        assertEquals(LorlerioTextActivity.class.getName(), started.getComponent().getClassName());
        LorlerioTextActivity screen = Robolectric.buildActivity(LorlerioTextActivity.class, started).setup().get();
        ((TextView) screen.findViewById(R.id.edt_text_input)).setText(text);
        screen.findViewById(R.id.btn_text_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // Delivers the text screen's result to the maker as if it had come back from that screen.
        // Without this the maker would never see the typed text.
        shadowOf(maker).receiveResult(started, Activity.RESULT_OK, result);
        TestSupport.idle();
        // The "tag" extra is what tests compare against the new sticker view's tag.
        return result.getStringExtra("tag");
    }

    /** The first background entry: picks a hue at full saturation and brightness, then presses a button. */
    void answerColourPicker(float hue, int button) {
        pick(R.id.ll_backgrounds, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hueBar = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The y used here puts hue 360 at the top of the bar and hue 0 at the bottom. For example,
        // hue 120 lands two thirds of the way down.
        touch(hueBar, MotionEvent.ACTION_DOWN, 0, hueBar.getMeasuredHeight() * (360 - hue) / 360);
        // The top-right corner of the square is the position for full saturation and brightness.
        touch(square, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0);
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    static void edit(View sticker) {
        // Taps the centre of the blue handle. The text test shows that this tap opens the text
        // panel for a text sticker.
        float[] e = handle(sticker, Color.BLUE);
        touch(sticker, MotionEvent.ACTION_DOWN, e[0], e[1]);
        touch(sticker, MotionEvent.ACTION_UP, e[0], e[1]);
    }

    void item(int grid, int position) {
        ((GridView) view(grid)).performItemClick(null, position, position);
        TestSupport.idle();
    }

    @Test
    public void showsPhotosInFirstLayoutAndRelaysThemInAnother() throws Exception {
        open(Color.RED, Color.BLUE);
        ImageView p1 = view(R.id.photo_1), p2 = view(R.id.photo_2);
        // Pixel (20, 15) is sampled inside each photo's bitmap to tell which generated photo it
        // holds.
        assertTrue(near(bitmapOf(p1).getPixel(20, 15), Color.RED) && near(bitmapOf(p2).getPixel(20, 15), Color.BLUE));
        // In the first two-photo layout the second photo sits to the right of the first at the
        // same top.
        assertTrue(p2.getLeft() > p1.getRight() && p2.getTop() == p1.getTop());
        click(R.id.btn_layouts);
        assertEquals(View.VISIBLE, view(R.id.include_layouts).getVisibility());
        pick(R.id.ll_layouts, 1);
        // The views are looked up again after the layout pick, so the assertions read the views
        // now in the hierarchy.
        p1 = view(R.id.photo_1);
        p2 = view(R.id.photo_2);
        assertTrue(near(bitmapOf(p1).getPixel(20, 15), Color.RED) && near(bitmapOf(p2).getPixel(20, 15), Color.BLUE));
        // Layout entry 1 stacks the same two photos vertically at the same left.
        assertTrue(p2.getTop() > p1.getBottom() && p2.getLeft() == p1.getLeft());

        // Clearing the list makes the second open start with a single green photo rather than
        // three.
        Assets.selectedFiles.clear();
        open(Color.GREEN);
        Bitmap blur = bitmapOf(view(R.id.photo_blur_bg));
        assertEquals(40, blur.getWidth());
        assertTrue(near(blur.getPixel(20, 15), Color.GREEN));
        // With one photo the maker shows a blurred copy as background, expected 40 pixels wide,
        // and hides the layouts button.
        assertEquals(View.GONE, view(R.id.btn_layouts).getVisibility());
    }

    @Test
    public void backgroundColourPickerAndPattern() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_bgs);
        assertEquals(View.VISIBLE, view(R.id.include_backgrounds).getVisibility());
        // Hue 0 confirmed with the positive button sets the outer area red, while rl_collage keeps
        // colour 0 (transparent).
        answerColourPicker(0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.RED, ((ColorDrawable) view(R.id.rl_main).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) view(R.id.rl_collage).getBackground()).getColor());
        // Choosing hue 120 and pressing the negative button must leave the red background
        // unchanged.
        answerColourPicker(120, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.RED, ((ColorDrawable) view(R.id.rl_main).getBackground()).getColor());
        pick(R.id.ll_backgrounds, 2);
        BitmapDrawable tiles = (BitmapDrawable) view(R.id.rl_main).getBackground();
        assertEquals(Shader.TileMode.REPEAT, tiles.getTileModeX());
        // Background entry 2 is a bitmap repeating on X, pixel-identical to the decoded
        // patternIds[2] resource.
        assertTrue(tiles.getBitmap().sameAs(BitmapFactory.decodeResource(maker.getResources(), Assets.patternIds[2])));
    }

    @Test
    public void ratioReshapesTheCollageArea() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_ratio);
        assertEquals(View.VISIBLE, view(R.id.include_ratios).getVisibility());
        // c is the square canvas edge. Each w[i], h[i] pair is the size expected after ratio entry
        // i; for example, entry 3 gives c*2/3 by c, which is 720x1080 when c is 1080.
        int c = BitmapUtils.getCanvasSize(maker);
        int[] w = {c, c / 2, c, c * 2 / 3, c, c, c * 3 / 4}, h = {c, c, c / 2, c, c * 2 / 3, c * 3 / 4, c};
        // Walking from the last entry to the first checks entry 0 last, after the other entries
        // have reshaped the area.
        for (int i = w.length - 1; i >= 0; i--) {
            pick(R.id.ll_ratios, i);
            assertEquals(w[i] + "x" + h[i], view(R.id.rl_main).getWidth() + "x" + view(R.id.rl_main).getHeight());
        }
    }

    @Test
    public void frameCoversTheCollageAtItsSizeAndFirstEntryRemovesIt() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_ratio);
        pick(R.id.ll_ratios, 3);
        click(R.id.btn_frames);
        assertEquals(View.VISIBLE, view(R.id.include_frames).getVisibility());
        // A frame picked after ratio 3 is expected to be a bitmap exactly the size of rl_main.
        pick(R.id.ll_frames, 1);
        View main = view(R.id.rl_main);
        Bitmap frame = bitmapOf(view(R.id.photo_frame));
        assertEquals(main.getWidth() + "x" + main.getHeight(), frame.getWidth() + "x" + frame.getHeight());
        // Changing the ratio while a frame is shown must rebuild the frame at the new rl_main
        // size.
        pick(R.id.ll_ratios, 4);
        frame = bitmapOf(view(R.id.photo_frame));
        assertEquals(main.getWidth() + "x" + main.getHeight(), frame.getWidth() + "x" + frame.getHeight());
        // Frame entry 0 removes the frame drawable.
        pick(R.id.ll_frames, 0);
        assertNull(((ImageView) view(R.id.photo_frame)).getDrawable());
    }

    @Test
    public void borderIsAppliedWhenTheBarIsReleased() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_setting);
        assertEquals(View.VISIBLE, view(R.id.include_size_settings).getVisibility());
        SeekBar bar = view(R.id.seekbar_size);
        View collage = view(R.id.rl_collage);
        float y = bar.getHeight() / 2f;
        // The drag starts at a quarter of the bar's width and moves to three quarters, at
        // mid-height.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4f, y);
        // During MOVE the padding stays 0, so the border only changes when the finger lifts.
        assertEquals(0, collage.getPaddingLeft());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f, y);
        int p = bar.getProgress();
        // p > 20 shows the drag really moved the bar before the padding check.
        assertTrue(p > 20);
        // The released progress becomes the same padding on all four sides of rl_collage.
        assertEquals(p + " " + p + " " + p + " " + p, collage.getPaddingLeft() + " " + collage.getPaddingTop() + " "
                + collage.getPaddingRight() + " " + collage.getPaddingBottom());
    }

    @Test
    public void dragMovesAndPinchScalesAndTurnsThePhoto() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_sticker);
        // Adding a sticker first puts a layer above the photo, so the drag below has to pass
        // through it.
        item(R.id.grid_sticker, 0);
        ImageView photo = view(R.id.photo_1);
        drag(view(R.id.rl_main), 10, 10, 40, 30); // beside the sticker: through the layers above the photo
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        // The drag from (10, 10) to (40, 30) must translate the first photo by exactly (30, 20).
        assertEquals(30, m[Matrix.MTRANS_X], 0.01);
        assertEquals(20, m[Matrix.MTRANS_Y], 0.01);
        drag(view(R.id.photo_2), 5, 5, 5, 5); // a touch on the other photo starts from its own place
        // A zero-length drag on photo_2 leaves its matrix at identity, so state from photo_1's
        // drag does not carry over.
        assertTrue(((ImageView) view(R.id.photo_2)).getImageMatrix().isIdentity());
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer's index, 1, is packed into the action's pointer-index bits.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        // The pointer vector goes from (40, 0) to (0, 80), which is scale 2 and a 90 degree turn.
        // That gives MSCALE_X = 2·cos 90° = 0 and MSKEW_Y = 2·sin 90° = 2.
        touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 100, 180);
        photo.getImageMatrix().getValues(m);
        assertEquals(0, m[Matrix.MSCALE_X], 0.01);
        assertEquals(2, m[Matrix.MSKEW_Y], 0.01);
    }

    @Test
    public void stickerIsAddedSelectedAndMovedScaledTurnedAndDeletedByTouch() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_sticker);
        assertEquals(View.VISIBLE, view(R.id.include_stickers).getVisibility());
        pick(R.id.ll_scroll_sticker_category, 1);
        GridView grid = view(R.id.grid_sticker);
        // Category 1 fills the grid with the heartIds resources in order.
        assertEquals(Assets.heartIds.length, grid.getAdapter().getCount());
        assertEquals(Assets.heartIds[1], grid.getAdapter().getItem(1));
        item(R.id.grid_sticker, 1);
        // Choosing a sticker closes the panel and adds exactly one overlay view.
        assertEquals(View.GONE, view(R.id.include_stickers).getVisibility());
        assertEquals(1, stickers().getChildCount());
        EditableOverlayView sticker = (EditableOverlayView) stickers().getChildAt(0);
        assertTrue(sticker.getTag().toString().startsWith("S"));
        // half is half the decoded sticker width. The red handle is expected at the image's
        // top-left corner, (cx - half, cy - half), with the image centred in the view.
        float half = BitmapFactory.decodeResource(maker.getResources(), Assets.heartIds[1]).getWidth() / 2f;
        float cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f;
        assertArrayEquals(new float[]{cx - half, cy - half}, handle(sticker, Color.RED), 0.01f);
        // Dragging from the centre moves the sticker by (40, 30), and the red handle follows by
        // the same amount.
        drag(sticker, cx, cy, cx + 40, cy + 30);
        cx += 40;
        cy += 30;
        assertArrayEquals(new float[]{cx - half, cy - half}, handle(sticker, Color.RED), 0.01f);
        // Dragging the bottom-right corner from (h, h) to (-1.5h, 1.5h) relative to the centre
        // means scale 1.5 and a 90 degree turn. That carries the top-left corner (-h, -h) to
        // (1.5h, -1.5h); the 1 pixel tolerance absorbs rounding.
        drag(sticker, cx + half, cy + half, cx - 1.5f * half, cy + 1.5f * half);
        assertArrayEquals(new float[]{cx + 1.5f * half, cy - 1.5f * half}, handle(sticker, Color.RED), 1f);
        // Touching the red handle at its new place removes the sticker.
        touch(sticker, MotionEvent.ACTION_DOWN, cx + 1.5f * half, cy - 1.5f * half);
        assertEquals(0, stickers().getChildCount());
        pick(R.id.ll_layouts, 1); // another layout keeps the chosen category in the grid
        assertEquals(Assets.heartIds[1], ((GridView) view(R.id.grid_sticker)).getAdapter().getItem(1));
    }

    @Test
    public void textBecomesStickerAndEditingRestylesIt() throws Exception {
        open(Color.RED, Color.BLUE);
        String tag = addText("Hi");
        assertEquals(1, stickers().getChildCount());
        View sticker = stickers().getChildAt(0);
        // The overlay view carries the same tag the text screen returned.
        assertEquals(tag, sticker.getTag());
        edit(sticker);
        assertEquals(View.VISIBLE, view(R.id.include_text).getVisibility());
        TextView preview = view(R.id.txt_preview);
        assertEquals("Hi", preview.getText().toString());
        View shown = (View) preview.getParent();
        // Each change touches a different text style control. A change that leaves the preview's
        // rendered pixels identical fails with its index.
        Runnable[] changes = {
                () -> { click(R.id.btn_text_style); item(R.id.grid_text_styles, 1); },
                () -> { click(R.id.btn_text_gradient); item(R.id.grid_text_gradient, 1); },
                () -> { click(R.id.btn_text_pattern); item(R.id.grid_text_pattern, 1); },
                () -> { click(R.id.btn_text_color); item(R.id.grid_text_color, 6); },
                () -> { click(R.id.btn_text_shadow); item(R.id.grid_text_shadow_color, 2); },
                () -> ((SeekBar) view(R.id.seekbar_txt_shadow)).setProgress(6),
                () -> { click(R.id.btn_text_size); ((SeekBar) view(R.id.seekbar_txt_size)).setProgress(50); },
                () -> ((SeekBar) view(R.id.seekbar_txt_opacity)).setProgress(5),
        };
        for (int i = 0; i < changes.length; i++) {
            Bitmap before = TestSupport.draw(shown);
            changes[i].run();
            TestSupport.idle();
            assertFalse("change " + i, before.sameAs(TestSupport.draw(shown)));
        }
        click(R.id.txt_done);
        assertEquals(View.GONE, view(R.id.include_text).getVisibility());
        assertEquals(1, stickers().getChildCount());
        View restyled = stickers().getChildAt(0);
        // Done replaces the overlay with a new view that keeps the same tag.
        assertNotSame(sticker, restyled);
        assertEquals(tag, restyled.getTag());
        touch(view(R.id.photo_1), MotionEvent.ACTION_DOWN, 5, 5); // takes the sticker out of edit: no handles drawn
        Bitmap drawn = TestSupport.draw(restyled);
        boolean blue = false;
        for (int y = 0; y < drawn.getHeight(); y++)
            for (int x = 0; x < drawn.getWidth(); x++) {
                int p = drawn.getPixel(x, y);
                // Transparent pixels are skipped. The colour is compared against colorPalette[6],
                // the entry chosen in the colour grid, and a pixel still matches at reduced
                // opacity because near ignores alpha.
                blue |= Color.alpha(p) > 0 && near(p | 0xff000000, Assets.colorPalette[6]);
            }
        assertTrue(blue);
    }

    @Test
    public void reopenedTextStickerKeepsItsTextAndSizeAndEachEditReplacesIt() throws Exception {
        open(Color.RED, Color.BLUE);
        addText("Hi");
        edit(stickers().getChildAt(0));
        ((SeekBar) view(R.id.seekbar_txt_size)).setProgress(50);
        click(R.id.txt_done);
        String tag = addText("Yo");
        for (int i = 0; i < 2; i++) {
            edit(stickers().getChildAt(1));
            // The bar shows 30, not the first sticker's 50, on each reopening, so it is loaded
            // from the sticker being edited.
            assertEquals(30, ((SeekBar) view(R.id.seekbar_txt_size)).getProgress());
            click(R.id.txt_done);
        }
        // Editing the second sticker twice replaces it in place without adding views.
        assertEquals(2, stickers().getChildCount());
        // Assets.layers keeps the second sticker's tag and text at index 1, matching its position
        // among the overlays.
        TextStyle style = Assets.layers.get(1);
        assertEquals(tag, style.tag);
        assertEquals("Yo", style.text);
    }

    @Test
    public void everyThirdCountedActionGoesThroughTheAdGateAndStillOpens() throws Exception {
        open(Color.RED, Color.BLUE);
        List<Integer> gated = new ArrayList<>();
        // Reflection swaps the private adController for a subclass that records each action id and
        // then calls super, so the gate still behaves as before.
        Field field = LorlerioCollageMakerActivity.class.getDeclaredField("adController");
        field.setAccessible(true);
        field.set(maker, new AdManager(maker, maker) {
            @Override
            public void showInterstitial(int actionId, boolean flag) {
                gated.add(actionId);
                super.showInterstitial(actionId, flag);
            }
        });
        int[] buttons = {R.id.btn_bgs, R.id.btn_ratio, R.id.btn_sticker, R.id.btn_setting, R.id.btn_frames};
        int[] panels = {R.id.include_backgrounds, R.id.include_ratios, R.id.include_stickers, R.id.include_size_settings, R.id.include_frames};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(View.VISIBLE, view(panels[i]).getVisibility());
        }
        // Of the five panel buttons, only one goes through the gate, recorded with id 3, and every
        // panel still opens.
        assertEquals(List.of(3), gated);
        click(R.id.btn_text);
        // The text button adds a gate call with id 5, and the text screen is still started
        // afterwards.
        assertEquals(List.of(3, 5), gated);
        assertEquals(LorlerioTextActivity.class.getName(), shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createSavesTheCollageAndBackLeavesWithoutSaving() throws Exception {
        open(Color.GREEN, Color.BLUE);
        click(R.id.btn_bgs);
        pick(R.id.ll_backgrounds, 1);
        click(R.id.btn_frames);
        pick(R.id.ll_frames, 1);
        click(R.id.btn_sticker);
        item(R.id.grid_sticker, 0);
        // Moving the first photo before saving makes the saved image reflect the photo's matrix as
        // well as the background, frame and sticker.
        drag(view(R.id.photo_1), 5, 5, 65, 65);
        // The rendered rl_main is the reference the saved file is compared against.
        Bitmap shown = TestSupport.draw(view(R.id.rl_main));
        File folder = new File(BitmapUtils.getCollageFolder(maker));
        // The collage folder must be empty before Create, so the single file found afterwards is
        // the one Create wrote.
        assertEquals(0, folder.list().length);
        click(R.id.btn_create);
        assertTrue(maker.isFinishing());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image must match the rendered area pixel for pixel in size.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), image.getWidth() + "x" + image.getHeight());
        int off = 0;
        for (int y = 0; y < shown.getHeight(); y++)
            for (int x = 0; x < shown.getWidth(); x++)
                if (!near(image.getPixel(x, y), shown.getPixel(x, y))) off++;
        // Fewer than one pixel in twenty may differ beyond near's tolerance, which allows for
        // compression.
        assertTrue("pixels off " + off, off < shown.getWidth() * shown.getHeight() / 20);
        assertTrue(near(image.getPixel(80, 80), Color.GREEN));

        Assets.selectedFiles.clear();
        open(Color.GREEN, Color.BLUE);
        click(R.id.btn_collage_back);
        // Back finishes the maker, and the folder still holds only the first collage.
        assertTrue(maker.isFinishing());
        assertEquals(1, folder.list().length);
    }
}
