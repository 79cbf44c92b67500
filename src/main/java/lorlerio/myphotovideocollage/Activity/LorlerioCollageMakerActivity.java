/*
 * Builds a photo collage screen and saves it as an image. onCreate counts Assets.selectedFiles and
 * calls loadCollageLayout, which sets a content view for that photo count, loads each photo into a
 * matrix-transformed ImageView and then runs initViews to wire the option strips, text editor,
 * sticker grid and border slider to the new views. Selection indexes, background and frame live in
 * fields, so every layout change rebuilds the screen and reapplies them. onClick routes panel
 * buttons to openPanel, sending every third counted click through AdManager, which calls back
 * onAdAction. Stickers are tagged overlay views, and text styles persist in Assets.layers.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Random;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.BasicCommon.ads.AdManager;
import lorlerio.myphotovideocollage.adapters.ColorAdapter;
import lorlerio.myphotovideocollage.adapters.FontGridAdapter;
import lorlerio.myphotovideocollage.adapters.GradientAdapter;
import lorlerio.myphotovideocollage.adapters.PatternAdapter;
import lorlerio.myphotovideocollage.adapters.StickerGridAdapter;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.BitmapUtils;
import lorlerio.myphotovideocollage.common.TextStyle;
import lorlerio.myphotovideocollage.views.EditableOverlayView;
import yuku.ambilwarna.AmbilWarnaDialog;

public class LorlerioCollageMakerActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdManager.AdListener {
    /**
     * Live preview in the text panel. updatePreviewStyle restyles it, and saveTextSticker draws it
     * into the sticker bitmap, so the preview's current size becomes the sticker's size.
     */
    TextView previewText;
    /**
     * Tag of the text sticker reopened through onEdit. While it is non-empty, saveTextSticker
     * overwrites that entry in Assets.layers and reuses the tag instead of adding a new style.
     */
    String selectedTextTag;
    /**
     * Canvas whose size comes from setCanvasRatio. It carries the chosen background, and
     * captureCollage renders it to the saved image.
     */
    RelativeLayout bitmapLayout;
    RelativeLayout.LayoutParams bitmapLayoutParams;
    /**
     * Holds the photos. The border slider sets its padding on all four sides, and it is made
     * transparent whenever a background is set so that bitmapLayout's background shows through.
     */
    RelativeLayout collageContainer;
    /**
     * Parent of every sticker view added by addStickerView.
     */
    RelativeLayout stickersContainer;
    LinearLayout overlayLayout;
    GridView stickersOptionGrid;
    StickerGridAdapter overlayAdapter;
    SeekBar borderSeekBar;
    Animation slideUp;
    Animation slideDown;
    Animation slideRight;
    Animation slideLeft;
    ImageView photoOne;
    /**
     * Tiled pattern from the last pattern background pick, kept so initViews can put it back on
     * bitmapLayout after a layout change.
     */
    BitmapDrawable containerBG;
    /**
     * Set to null together with the other photoBmp fields before a layout change; loadPhotoViews
     * decodes into a local variable instead.
     */
    Bitmap collageBitmap1;
    Bitmap photoBmp2;
    Bitmap photoBmp3;
    Bitmap photoBmp4;
    Bitmap photoBmp5;
    /**
     * X position of the last touch-down, compared with the lift position in onTouch.
     */
    float pushX;
    /**
     * Sticker views tracked by tag. addStickerView removes the first entry with a repeated tag
     * before adding the new one, and initViews starts a fresh list on every layout build.
     */
    private ArrayList<EditableOverlayView> stickersArrayList;
    AdManager adController;
    /**
     * Frame bitmap at its resource size, or null for no frame. It is scaled to the canvas's
     * current width and height whenever the canvas is resized or rebuilt, so the frame follows the
     * chosen ratio.
     */
    Bitmap selectFrameBmp;
    Bitmap selectPatternBmp;
    ImageView imgPhoto2;
    private EditableOverlayView selectedSticker;
    ImageView imgPhoto3;
    ImageView imgPhoto4;
    ImageView imgPhoto5;
    ImageView imgPhoto6;
    ImageView imgPhoto7;
    ImageView imgPhoto8;
    int totalPhotos;
    /**
     * Decode settings for images returned by the text screen; inMutable makes those bitmaps
     * mutable.
     */
    BitmapFactory.Options decodeOptions;
    ByteArrayOutputStream out;
    /**
     * Padding in pixels for every side of collageContainer. onCreate seeds it with the
     * common_padding dimension divided by density, so 24 px at density 3.0 gives 8. The border
     * slider later replaces it with its progress.
     */
    int collageAllSides;
    LinearLayout layoutsStrip;
    LinearLayout backgroundsStrip;
    LinearLayout ratiosStrip;
    LinearLayout framesStrip;
    ImageView frameImage;
    GridView textStyles;
    GridView textColor;
    GridView textGradient;
    GridView textPattern;
    GridView textShadowColor;
    SeekBar seekBarAlpha;
    SeekBar seekBarSize;
    SeekBar seekBarShadow;
    EditText editTextText;
    /**
     * Text opacity from 0 to 1. The opacity slider sets it to progress / 10, so progress 7 gives
     * 0.7.
     */
    float alphaValue = 1.0f;
    /**
     * updatePreviewStyle uses this as both the x and the y shadow offset; the blur radius there is
     * fixed at 4.
     */
    float shadowRadius = 1.0f;
    /**
     * Fill mode for the preview text. The handlers here store only "color", "gradient" or
     * "pattern", and updatePreviewStyle branches on these three strings.
     */
    String selectedType = "color";
    int selectedColor = Color.BLACK;
    /**
     * White with alpha 0, so the shadow stays invisible until a shadow color is picked.
     */
    int selectedShadowColor = Color.argb(0, Color.red(Color.WHITE), Color
            .green(Color.WHITE), Color.blue(Color.WHITE));
    String selectedTextTagUnused;
    /**
     * Text size passed to TextView.setTextSize, which reads it as scaled pixels. It is also the
     * size slider's progress value.
     */
    int selectedTextSize = 30;
    /**
     * Index into Assets.fontPaths, taken from the font grid position.
     */
    int selectedTextStyle = 0;
    int selectedGradient = 0;
    int selectedPattern = 0;
    /**
     * Resource ids of the sticker category on show. It must stay in step with overlayAdapter,
     * because grid click positions index into it.
     */
    int[] stickerResArray = Assets.emojiIds;
    /**
     * Working matrix shared by all photos. Each touch-down reloads it from the touched view, so
     * moving from one photo to another starts from that photo's own transform.
     */
    private Matrix matrixOpt = new Matrix();
    /**
     * Matrix at the start of the current drag or pinch. Each move rebuilds matrixOpt from it, so
     * offsets and scale are measured from the start of the gesture rather than added up event by
     * event.
     */
    private Matrix savedMatrix = new Matrix();
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second finger went down; the pinch scale is the current distance
     * divided by it.
     */
    private float oldDist = 1f;
    /**
     * Finger angle in degrees when the second finger went down.
     */
    private float oldRotationZ = 0;
    private float newRotationZ = 0;
    /**
     * Set to a four-element array when a second finger lands and cleared on lift; a move rotates
     * only while it is non-null.
     */
    private float[] touchPoints = null;
    int lastAction = 0;
    /**
     * Counted clicks so far. On every third one the panel number goes to the ad controller instead
     * of to openPanel.
     */
    int actionCount = 0;
    /**
     * Panel numbers for openPanel and the ad callback. They are final fields with constant
     * initialisers, which makes them constant variables that can serve as case labels in
     * openPanel's switch.
     */
    final int PANEL_BG = 1;
    final int PANEL_RATIO = 2;
    final int PANEL_STICKER = 3;
    final int PANEL_SETTINGS = 4;
    final int PANEL_TEXT = 5;
    final int PANEL_TEXT_DONE = 6;
    final int PANEL_TEXT_ADD = 7;
    final int PANEL_TEXT_STYLE = 8;
    final int PANEL_TEXT_SIZE = 9;
    final int PANEL_TEXT_COLOR = 10;
    final int PANEL_TEXT_GRADIENT = 11;
    final int PANEL_TEXT_PATTERN = 12;
    final int PANEL_TEXT_SHADOW = 13;
    final int PANEL_CREATE = 14;
    /**
     * Index of the sticker category on show; populateStickerCategories marks the matching icon
     * when it rebuilds the strip.
     */
    int stickerCategory = 0;
    /**
     * The *Selected view fields hold the highlighted item of each strip so that a new click can
     * clear it. The matching int fields keep the index across rebuilds.
     */
    View categoryIconSelected = null;
    View frameSelected = null;
    int selectedFrame = 0;
    View textTabSelected = null;
    /**
     * Current text. The text field's watcher updates it, and updatePreviewStyle puts it in the
     * preview.
     */
    String text = "Preview";
    View ratioSelected = null;
    int selectedRatio = 0;
    View bgSelected = null;
    int selectedBg = 0;
    /**
     * Set once any background is picked, so initViews reapplies it after a layout change: bgColor
     * when isColorBg is set, containerBG otherwise.
     */
    boolean isBgEdited = false;
    boolean isColorBg = false;
    int bgColor = Color.WHITE;
    View layoutSelected = null;
    int selectedLayout = 0;
    float scale = 1f;
    int memoryLimit = 1024 * 1024;
    Runtime rt = Runtime.getRuntime();

    public LorlerioCollageMakerActivity() {
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event must carry two pointers. For
     * example, (0,0) and (30,40) give 50.
     */
    private float distanceBetweenFingers(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Resizes bitmapLayout from the square base size S that BitmapUtils.getCanvasSize returns.
     * Index 0 is S×S, 1 is S/2 wide, 2 is S/2 high, 3 is two thirds wide, 4 is two thirds high, 5
     * is three quarters high and 6 is three quarters wide. Any other index leaves the size
     * unchanged. Each value is multiplied before it is divided, so S=1000 with index 3 gives
     * 666×1000.
     */
    private void setCanvasRatio(int selectedRatio) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bitmapLayout.getLayoutParams();
        if (selectedRatio == 0) {
            layoutParams.width = BitmapUtils.getCanvasSize(this);
            layoutParams.height = BitmapUtils.getCanvasSize(this);
        } else if (selectedRatio == 1) {
            layoutParams.width = BitmapUtils.getCanvasSize(this) / 2;
            layoutParams.height = BitmapUtils.getCanvasSize(this);
        } else if (selectedRatio == 2) {
            layoutParams.width = BitmapUtils.getCanvasSize(this);
            layoutParams.height = BitmapUtils.getCanvasSize(this) / 2;
        } else if (selectedRatio == 3) {
            layoutParams.width = BitmapUtils.getCanvasSize(this) * 2 / 3;
            layoutParams.height = BitmapUtils.getCanvasSize(this);
        } else if (selectedRatio == 4) {
            layoutParams.width = BitmapUtils.getCanvasSize(this);
            layoutParams.height = BitmapUtils.getCanvasSize(this) * 2 / 3;
        } else if (selectedRatio == 5) {
            layoutParams.width = BitmapUtils.getCanvasSize(this);
            layoutParams.height = BitmapUtils.getCanvasSize(this) * 3 / 4;
        } else if (selectedRatio == 6) {
            layoutParams.width = BitmapUtils.getCanvasSize(this) * 3 / 4;
            layoutParams.height = BitmapUtils.getCanvasSize(this);
        }
        // The same params object is written back so that the next layout pass picks up the new
        // size.
        this.bitmapLayout.setLayoutParams(layoutParams);
        // A frame must cover the resized canvas, so it is rescaled from the original bitmap to the
        // new width and height rather than from an earlier scaled copy.
        if (this.selectFrameBmp != null) {
            layoutParams = (RelativeLayout.LayoutParams) this.bitmapLayout.getLayoutParams();
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(this.selectFrameBmp, layoutParams.width, layoutParams.height, false);
            this.frameImage.setImageBitmap(createScaledBitmap);
            System.gc();
        }
    }

    /**
     * Wraps a bitmap in a draggable overlay identified by tag and makes it the selected sticker. A
     * tag already in stickersArrayList is replaced, which is how an edited text sticker swaps in
     * its new image. Tags starting with "T" are text stickers that can be reopened; "S" tags come
     * from the sticker grid.
     */
    private void addStickerView(Bitmap bitmap, final String tag) {
        EditableOverlayView editableOverlayView = new EditableOverlayView(this);
        editableOverlayView.setIsText(false);
        editableOverlayView.setBitmap(bitmap);
        editableOverlayView.setTag(tag);
        editableOverlayView.setOperationListener(new EditableOverlayView.OperationListener() {
            @Override
            public void onSelect(EditableOverlayView editableOverlayView) {
                LorlerioCollageMakerActivity.this.selectedSticker.setInEdit(false);
                LorlerioCollageMakerActivity.this.selectedSticker = editableOverlayView;
                LorlerioCollageMakerActivity.this.selectedSticker.setInEdit(true);
            }

            @Override
            public void onTap(EditableOverlayView editableOverlayView) {
            }

            @Override
            public void onEdit(EditableOverlayView editableOverlayView) {
                // Only text stickers react here. The tag is looked up in Assets.layers, every
                // saved style field is loaded back into the editor's fields and controls, and the
                // text panel is shown. With one matching entry the inner body runs once.
                String tag = editableOverlayView.getTag().toString();
                LorlerioCollageMakerActivity.this.selectedSticker.setInEdit(true);
                // text stickers carry a tag starting with "T"; reopen the text editor with their saved style
                if (tag.startsWith("T")) {
                    for (TextStyle layer : Assets.layers) {
                        if (!tag.equals(layer.tag)) continue;
                        LorlerioCollageMakerActivity.this.selectedTextTag = tag;
                        LorlerioCollageMakerActivity.this.findViewById(R.id.include_text).setVisibility(View.VISIBLE);
                        for (TextStyle textStyle : Assets.layers) {
                            if (!tag.equals(textStyle.tag)) continue;
                            LorlerioCollageMakerActivity.this.shadowRadius = textStyle.shadowOffset;
                            LorlerioCollageMakerActivity.this.alphaValue = textStyle.alpha;
                            LorlerioCollageMakerActivity.this.selectedColor = textStyle.textColor;
                            LorlerioCollageMakerActivity.this.selectedShadowColor = textStyle.shadowColor;
                            LorlerioCollageMakerActivity.this.selectedTextStyle = textStyle.fontIndex;
                            LorlerioCollageMakerActivity.this.text = textStyle.text;
                            // Setting the text fires the watcher, which redraws the preview with
                            // only the fields loaded so far; the final updatePreviewStyle call
                            // applies the rest.
                            LorlerioCollageMakerActivity.this.editTextText.setText(textStyle.text);
                            // Setting the progress fires the slider listener when the value
                            // changes, and the listener writes progress / 10 back into alphaValue.
                            // A stored 0.75 therefore becomes progress 7 and then 0.7.
                            LorlerioCollageMakerActivity.this.seekBarAlpha.setProgress((int) (LorlerioCollageMakerActivity.this.alphaValue * 10.0f));
                            // The offset is cast to int for the slider, and the listener then
                            // stores that whole number back into shadowRadius.
                            LorlerioCollageMakerActivity.this.seekBarShadow.setProgress((int) LorlerioCollageMakerActivity.this.shadowRadius);
                            // The size is stored before setProgress, so the size listener, if it
                            // fires, writes the same value.
                            LorlerioCollageMakerActivity.this.selectedTextSize = textStyle.textSize;
                            LorlerioCollageMakerActivity.this.seekBarSize.setProgress(LorlerioCollageMakerActivity.this.selectedTextSize);
                            LorlerioCollageMakerActivity.this.selectedGradient = textStyle.gradientIndex;
                            LorlerioCollageMakerActivity.this.selectedPattern = textStyle.patternIndex;
                            LorlerioCollageMakerActivity.this.selectedType = textStyle.fillType;
                            LorlerioCollageMakerActivity.this.updatePreviewStyle();
                        }
                    }
                }
            }

            @Override
            public void onDelete(EditableOverlayView editableOverlayView) {
                // Removes from the container every tracked view with this sticker's tag. The views
                // stay in stickersArrayList, and a text style stays in Assets.layers.
                String tag = editableOverlayView.getTag().toString();
                for (EditableOverlayView sticker : LorlerioCollageMakerActivity.this.stickersArrayList) {
                    if (!tag.equals(sticker.getTag().toString())) continue;
                    LorlerioCollageMakerActivity.this.stickersContainer.removeView(sticker);
                }
            }
        });
        // replace an existing sticker with the same tag
        for (EditableOverlayView existing : this.stickersArrayList) {
            if (tag.equals(existing.getTag().toString())) {
                this.stickersContainer.removeView(existing);
                // Only the first view with a matching tag is removed, from the container and the
                // list, so the next edit finds the view that is on screen.
                this.stickersArrayList.remove(existing);
                // Stopping here also keeps the for-each iterator from stepping over a list that
                // was just changed, which would throw ConcurrentModificationException.
                break;
            }
        }
        // The child gets the container's own layout params, which initViews set to match parent,
        // so each overlay spans the whole sticker area.
        this.stickersContainer.addView(editableOverlayView, this.stickersContainer.getLayoutParams());
        this.stickersArrayList.add(editableOverlayView);
        // Selecting after adding clears edit mode on the old selection and turns it on for the new
        // view.
        this.selectSticker(editableOverlayView);
    }

    /**
     * Stores the point halfway between the two pointers, so (100,200) and (300,400) give
     * (200,300). It is the pivot for pinch scaling.
     */
    private void midPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Renders the preview TextView into a bitmap at its current size and turns it into a text
     * sticker. The preview must be laid out with a non-zero size, since Bitmap.createBitmap throws
     * on a zero width or height. A new sticker gets a fresh "T" tag and a TextStyle in
     * Assets.layers. A reopened one overwrites its stored style and keeps its tag, so
     * addStickerView replaces the old view.
     */
    private void saveTextSticker(String content) {
        Bitmap bitmap = Bitmap.createBitmap(this.previewText.getWidth(), this.previewText.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.previewText.draw(canvas);
        // The new style copies every editor field, but it is stored only when no sticker is being
        // edited.
        TextStyle textStyle = new TextStyle();
        textStyle.textColor = this.selectedColor;
        textStyle.text = content;
        textStyle.shadowColor = this.selectedShadowColor;
        textStyle.alpha = this.alphaValue;
        textStyle.shadowOffset = this.shadowRadius;
        textStyle.fontIndex = this.selectedTextStyle;
        textStyle.fillType = this.selectedType;
        textStyle.gradientIndex = this.selectedGradient;
        textStyle.patternIndex = this.selectedPattern;
        textStyle.textSize = this.selectedTextSize;
        // Random tag from T0 to T99999, used only for a new sticker.
        String tag = "T" + new Random().nextInt(100000);
        if (this.selectedTextTag != null && !this.selectedTextTag.isEmpty()) {
            // editing an existing text sticker: update its stored style
            for (TextStyle existing : Assets.layers) {
                if (!this.selectedTextTag.equals(existing.tag)) continue;
                existing.textColor = this.selectedColor;
                existing.text = content;
                existing.shadowColor = this.selectedShadowColor;
                existing.alpha = this.alphaValue;
                existing.shadowOffset = this.shadowRadius;
                existing.fontIndex = this.selectedTextStyle;
                existing.fillType = this.selectedType;
                existing.gradientIndex = this.selectedGradient;
                existing.patternIndex = this.selectedPattern;
                existing.textSize = this.selectedTextSize;
            }
            // Reusing the tag makes addStickerView replace the old view; the textStyle built above
            // is not stored in this branch.
            tag = this.selectedTextTag;
        } else {
            textStyle.tag = tag;
            Assets.layers.add(textStyle);
        }
        this.addStickerView(bitmap, tag);
    }

    /**
     * Clears edit mode on the current selection, if there is one, before marking the given view,
     * so the previous sticker stops showing edit handles.
     */
    private void selectSticker(EditableOverlayView editableOverlayView) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = editableOverlayView;
        this.selectedSticker.setInEdit(true);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180; equal x and
     * y differences give 45. onTouch rotates by the change in this angle.
     */
    private float angleBetweenFingers(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * Replaces the whole content view with the layout for the photo count. Through loadPhotoViews
     * it then reloads every photo and rewires every control. Case 1 has a single layout and
     * ignores the index; every other case needs an index inside its layout array. A count outside
     * 1 to 8 sets no content view.
     */
    private void loadCollageLayout(int selectedLayout) {
        switch (this.totalPhotos) {
            case 1:
                setContentView(R.layout.collage_one);
                this.loadPhotoViews();
                break;
            case 2:
                setContentView(Assets.twoPhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            case 3:
                setContentView(Assets.threePhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            case 4:
                setContentView(Assets.fourPhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            case 5:
                setContentView(Assets.fivePhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            case 6:
                setContentView(Assets.sixPhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            case 7:
                setContentView(Assets.sevenPhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            case 8:
                setContentView(Assets.eightPhotoLayouts[selectedLayout]);
                this.loadPhotoViews();
                break;
            default:
                break;
        }
    }

    /**
     * Finds and wires every control of the content view just set, so it must run after
     * setContentView; loadPhotoViews calls it last. It also reapplies the state held in fields:
     * canvas ratio, background and frame, plus the highlighted item in each strip through the
     * populate methods.
     */
    private void initViews() {
        this.bitmapLayout = (RelativeLayout) this.findViewById(R.id.rl_main);
        // Starts as an S×S square centred in its parent; setCanvasRatio near the end resizes it to
        // the chosen ratio.
        this.bitmapLayoutParams = new RelativeLayout.LayoutParams(BitmapUtils.getCanvasSize(this), BitmapUtils.getCanvasSize(this));
        this.bitmapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.bitmapLayout.setLayoutParams(this.bitmapLayoutParams);
        this.collageContainer = (RelativeLayout) this.findViewById(R.id.rl_collage);
        this.stickersContainer = (RelativeLayout) this.findViewById(R.id.rl_stickers);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.END_OF);
        this.stickersContainer.setLayoutParams(layoutParams);
        this.findViewById(R.id.btn_collage_back).setOnClickListener(this);
        this.layoutsStrip = (LinearLayout) this.findViewById(R.id.ll_layouts);
        this.populateLayouts();
        this.findViewById(R.id.btn_layouts).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel_layout).setOnClickListener(this);
        this.backgroundsStrip = (LinearLayout) this.findViewById(R.id.ll_backgrounds);
        this.findViewById(R.id.btn_bgs).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel_background).setOnClickListener(this);
        this.populateBackgrounds();
        this.ratiosStrip = (LinearLayout) this.findViewById(R.id.ll_ratios);
        this.findViewById(R.id.btn_ratio).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel_ratio).setOnClickListener(this);
        this.populateRatios();
        this.framesStrip = (LinearLayout) this.findViewById(R.id.ll_frames);
        this.findViewById(R.id.btn_frames).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel_frame).setOnClickListener(this);
        this.frameImage = (ImageView) this.findViewById(R.id.photo_frame);
        this.populateFrames();
        this.findViewById(R.id.btn_cancel_text).setOnClickListener(this);
        this.findViewById(R.id.txt_done).setOnClickListener(this);
        this.findViewById(R.id.btn_txt_align_left).setOnClickListener(this);
        this.findViewById(R.id.btn_txt_align_center).setOnClickListener(this);
        this.findViewById(R.id.btn_txt_align_right).setOnClickListener(this);
        this.textStyles = (GridView) this.findViewById(R.id.grid_text_styles);
        this.textColor = (GridView) this.findViewById(R.id.grid_text_color);
        this.textGradient = (GridView) this.findViewById(R.id.grid_text_gradient);
        this.textPattern = (GridView) this.findViewById(R.id.grid_text_pattern);
        this.textShadowColor = (GridView) this.findViewById(R.id.grid_text_shadow_color);
        this.seekBarShadow = (SeekBar) this.findViewById(R.id.seekbar_txt_shadow);
        this.seekBarAlpha = (SeekBar) this.findViewById(R.id.seekbar_txt_opacity);
        this.seekBarSize = (SeekBar) this.findViewById(R.id.seekbar_txt_size);
        // Each style grid stores its choice, switches selectedType if it is a fill grid, and then
        // redraws the preview.
        GradientAdapter gradientAdapter = new GradientAdapter(this, this);
        this.textGradient.setAdapter(gradientAdapter);
        this.textGradient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LorlerioCollageMakerActivity.this.selectedGradient = position;
                LorlerioCollageMakerActivity.this.selectedType = "gradient";
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }
        });
        PatternAdapter patternAdapter = new PatternAdapter(this);
        this.textPattern.setAdapter(patternAdapter);
        this.textPattern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LorlerioCollageMakerActivity.this.selectedPattern = position;
                LorlerioCollageMakerActivity.this.selectedType = "pattern";
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }
        });
        // Slider values feed the same fields that saveTextSticker stores, so the saved sticker
        // matches the preview.
        this.seekBarShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LorlerioCollageMakerActivity.this.shadowRadius = progress;
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.seekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LorlerioCollageMakerActivity.this.alphaValue = progress / 10.0f;
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LorlerioCollageMakerActivity.this.selectedTextSize = progress;
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.editTextText = (EditText) this.findViewById(R.id.edt_txt_text);
        this.previewText = (TextView) this.findViewById(R.id.txt_preview);
        this.editTextText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LorlerioCollageMakerActivity.this.text = charSequence.toString();
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }
        });
        this.setupTextButtons();
        FontGridAdapter fontGridAdapter = new FontGridAdapter(this, this);
        this.textStyles.setAdapter(fontGridAdapter);
        this.textStyles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LorlerioCollageMakerActivity.this.selectedTextStyle = position;
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }
        });
        ColorAdapter colorAdapter = new ColorAdapter(this, this);
        this.textColor.setAdapter(colorAdapter);
        // Both color grids share one adapter, and their positions index Assets.colorPalette.
        this.textShadowColor.setAdapter(colorAdapter);
        this.textColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a color switches the fill back to plain color, which drops any gradient
                // or pattern.
                LorlerioCollageMakerActivity.this.selectedColor = Assets.colorPalette[position];
                LorlerioCollageMakerActivity.this.selectedType = "color";
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }
        });
        this.textShadowColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LorlerioCollageMakerActivity.this.selectedShadowColor = Assets.colorPalette[position];
                LorlerioCollageMakerActivity.this.updatePreviewStyle();
            }
        });
        // A fresh list for this content view, so views tracked under a previous layout are no
        // longer listed.
        this.stickersArrayList = new ArrayList<>();
        this.overlayLayout = (LinearLayout) this.findViewById(R.id.ll_scroll_sticker_category);
        this.stickersOptionGrid = (GridView) this.findViewById(R.id.grid_sticker);
        this.findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
        this.findViewById(R.id.btn_sticker).setOnClickListener(this);
        this.overlayAdapter = new StickerGridAdapter(this, this.stickerResArray);
        this.stickersOptionGrid.setAdapter(this.overlayAdapter);
        this.populateStickerCategories();
        // A grid tap decodes the resource at that position in stickerResArray, adds it under a
        // random "S" tag and closes the sticker panel.
        this.stickersOptionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String tag = "S" + new Random().nextInt(100000);
                Bitmap bitmap = BitmapFactory.decodeResource(LorlerioCollageMakerActivity.this.getResources(), LorlerioCollageMakerActivity.this.stickerResArray[position]);
                LorlerioCollageMakerActivity.this.addStickerView(bitmap, tag);
                LorlerioCollageMakerActivity.this.findViewById(R.id.include_stickers).setVisibility(View.GONE);
            }
        });
        this.findViewById(R.id.btn_setting).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel_settings).setOnClickListener(this);
        this.borderSeekBar = (SeekBar) this.findViewById(R.id.seekbar_size);
        // The padding value is stored on every move, but it is applied to collageContainer only
        // when the finger lifts.
        this.borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LorlerioCollageMakerActivity.this.collageAllSides = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LorlerioCollageMakerActivity.this.collageContainer.setPadding(LorlerioCollageMakerActivity.this.collageAllSides, LorlerioCollageMakerActivity.this.collageAllSides, LorlerioCollageMakerActivity.this.collageAllSides, LorlerioCollageMakerActivity.this.collageAllSides);
            }
        });
        this.findViewById(R.id.btn_create).setOnClickListener(this);
        // With one photo the layouts button is hidden, and a blurred copy of the first photo is
        // placed in photo_blur_bg.
        if (this.totalPhotos == 1) {
            this.findViewById(R.id.btn_layouts).setVisibility(View.GONE);
            ((ImageView) this.findViewById(R.id.photo_blur_bg))
                    .setImageBitmap(BitmapUtils.blurBitmap(BitmapUtils.loadBitmap(Assets.selectedFiles.get(0), this), this, this));
        }
        // Reapplies the chosen ratio to the fresh bitmapLayout, which also rescales any frame.
        this.setCanvasRatio(this.selectedRatio);
        // A picked background is put back on the new bitmapLayout, and collageContainer is made
        // transparent so that the background shows.
        if (this.isBgEdited) {
            if (this.isColorBg) {
                this.bitmapLayout.setBackgroundColor(this.bgColor);
            } else {
                this.bitmapLayout.setBackgroundDrawable(this.containerBG);
            }
            this.collageContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        // Scales the frame to the canvas size again, matching what setCanvasRatio just did.
        if (this.selectFrameBmp != null) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.bitmapLayout.getLayoutParams();
            Bitmap bitmap = Bitmap.createScaledBitmap(this.selectFrameBmp, layoutParams2.width, layoutParams2.height, false);
            this.frameImage.setImageBitmap(bitmap);
            System.gc();
        }
    }

    /**
     * Creates the ad controller with this activity as its listener, which is how it reaches
     * onAdAction. onCreate runs this before the first layout, so adController exists before any
     * onClick uses it.
     */
    private void initAds() {
        this.adController = new AdManager(this, this);
        this.adController.prepareInterstitial(false);
    }

    /**
     * Builds one icon for each entry of Assets.stickerPreviewIds and tags each with its index. A
     * click switches the grid to that category by setting overlayAdapter and stickerResArray
     * together; an index above 5 keeps the current ones.
     */
    private void populateStickerCategories() {
        this.overlayLayout.removeAllViews();
        for (int i = 0; i < Assets.stickerPreviewIds.length; ++i) {
            View view = this.getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The tag set further down is the index, so parsing it recovers the category.
                    int n2 = Integer.parseInt(view2.getTag().toString());
                    if (LorlerioCollageMakerActivity.this.categoryIconSelected != null) {
                        LorlerioCollageMakerActivity.this.categoryIconSelected.setSelected(false);
                    }
                    view2.setSelected(true);
                    LorlerioCollageMakerActivity.this.categoryIconSelected = view2;
                    LorlerioCollageMakerActivity.this.stickerCategory = n2;
                    if (n2 == 0) {
                        LorlerioCollageMakerActivity.this.overlayAdapter = new StickerGridAdapter(LorlerioCollageMakerActivity.this, Assets.emojiIds);
                        LorlerioCollageMakerActivity.this.stickerResArray = Assets.emojiIds;
                    } else if (n2 == 1) {
                        LorlerioCollageMakerActivity.this.overlayAdapter = new StickerGridAdapter(LorlerioCollageMakerActivity.this, Assets.heartIds);
                        LorlerioCollageMakerActivity.this.stickerResArray = Assets.heartIds;
                    } else if (n2 == 2) {
                        LorlerioCollageMakerActivity.this.overlayAdapter = new StickerGridAdapter(LorlerioCollageMakerActivity.this, Assets.candyIds);
                        LorlerioCollageMakerActivity.this.stickerResArray = Assets.candyIds;
                    } else if (n2 == 3) {
                        LorlerioCollageMakerActivity.this.overlayAdapter = new StickerGridAdapter(LorlerioCollageMakerActivity.this, Assets.messageIds);
                        LorlerioCollageMakerActivity.this.stickerResArray = Assets.messageIds;
                    } else if (n2 == 4) {
                        LorlerioCollageMakerActivity.this.overlayAdapter = new StickerGridAdapter(LorlerioCollageMakerActivity.this, Assets.toyIds);
                        LorlerioCollageMakerActivity.this.stickerResArray = Assets.toyIds;
                    } else if (n2 == 5) {
                        LorlerioCollageMakerActivity.this.overlayAdapter = new StickerGridAdapter(LorlerioCollageMakerActivity.this, Assets.monsterIds);
                        LorlerioCollageMakerActivity.this.stickerResArray = Assets.monsterIds;
                    }
                    // The grid is reset and shown even when the index matched no category.
                    LorlerioCollageMakerActivity.this.stickersOptionGrid.setAdapter(LorlerioCollageMakerActivity.this.overlayAdapter);
                    LorlerioCollageMakerActivity.this.stickersOptionGrid.setVisibility(View.VISIBLE);
                }
            });
            // Re-marks the stored category when the strip is rebuilt after a layout change.
            if (i == this.stickerCategory) {
                view.setSelected(true);
                this.categoryIconSelected = view;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.img_scroll_sticker_icon);
            imageView.setImageResource(Assets.stickerPreviewIds[i]);
            view.setTag(i);
            this.overlayLayout.addView(view);
        }
    }

    /**
     * Builds one thumbnail for each entry of Assets.frameIds, decoding and shrinking each one on
     * every rebuild. Index 0 removes the frame; any other index decodes the frame and scales it to
     * bitmapLayout's current size.
     */
    private void populateFrames() {
        this.framesStrip.removeAllViews();
        for (int i = 0; i < Assets.frameIds.length; ++i) {
            View view = this.getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    int n2 = Integer.parseInt(view2.getTag().toString());
                    if (LorlerioCollageMakerActivity.this.frameSelected != null) {
                        LorlerioCollageMakerActivity.this.frameSelected.setSelected(false);
                    }
                    view2.setSelected(true);
                    LorlerioCollageMakerActivity.this.frameSelected = view2;
                    LorlerioCollageMakerActivity.this.selectedFrame = n2;
                    if (n2 == 0) {
                        LorlerioCollageMakerActivity.this.frameImage.setImageDrawable(null);
                        LorlerioCollageMakerActivity.this.selectFrameBmp = null;
                    } else {
                        // The full-size bitmap is kept in selectFrameBmp so that later canvas
                        // resizes scale from the original.
                        LorlerioCollageMakerActivity.this.selectFrameBmp = BitmapFactory.decodeResource(LorlerioCollageMakerActivity.this.getResources(), Assets.frameIds[n2]);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LorlerioCollageMakerActivity.this.bitmapLayout.getLayoutParams();
                        Bitmap bitmap = Bitmap.createScaledBitmap(LorlerioCollageMakerActivity.this.selectFrameBmp, layoutParams.width, layoutParams.height, false);
                        LorlerioCollageMakerActivity.this.frameImage.setImageBitmap(bitmap);
                    }
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.img_layout);
            imageView.setImageBitmap(BitmapUtils.createThumbnail(BitmapFactory.decodeResource(this.getResources(), Assets.frameIds[i]), this));
            if (i == this.selectedFrame) {
                view.setSelected(true);
                this.frameSelected = view;
            }
            view.setTag(i);
            this.framesStrip.addView(view);
        }
    }

    /**
     * Copies every text-style field onto previewText, and saveTextSticker later draws exactly what
     * this shows. The font file is loaded from assets on each call, and a gradient or pattern
     * image is decoded again each time too.
     */
    private void updatePreviewStyle() {
        this.previewText.setText(this.text);
        this.previewText.setAlpha(this.alphaValue);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), Assets.fontPaths[this.selectedTextStyle]);
        this.previewText.setTypeface(typeface);
        this.previewText.setShadowLayer(4.0f, this.shadowRadius, this.shadowRadius, this.selectedShadowColor);
        this.previewText.setTextSize(this.selectedTextSize);
        // In color mode the shader is cleared first, because a shader left on the paint would keep
        // painting the text instead of the plain color.
        if (this.selectedType.equals("color")) {
            this.previewText.getPaint().setShader(null);
            this.previewText.setTextColor(this.selectedColor);
        } else if (this.selectedType.equals("gradient")) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), Assets.gradientIds[this.selectedGradient]);
            // Gradient and pattern fills tile their image across the text through the paint's
            // shader; the text color is left unchanged.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.previewText.getPaint().setShader(bitmapShader);
        } else if (this.selectedType.equals("pattern")) {
            this.selectPatternBmp = BitmapFactory.decodeResource(this.getResources(), Assets.textPatternIds[this.selectedPattern]);
            BitmapShader bitmapShader = new BitmapShader(this.selectPatternBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.previewText.getPaint().setShader(bitmapShader);
        }
    }

    private void setupTextButtons() {
        this.findViewById(R.id.btn_text).setOnClickListener(this);
        this.findViewById(R.id.btn_text_add).setOnClickListener(this);
        this.findViewById(R.id.btn_text_color).setOnClickListener(this);
        this.findViewById(R.id.btn_text_gradient).setOnClickListener(this);
        this.findViewById(R.id.btn_text_pattern).setOnClickListener(this);
        this.findViewById(R.id.btn_text_shadow).setOnClickListener(this);
        this.findViewById(R.id.btn_text_size).setOnClickListener(this);
        this.findViewById(R.id.btn_text_style).setOnClickListener(this);
    }

    /**
     * Builds the ratio strip. A click stores the index and resizes the canvas through
     * setCanvasRatio, which ignores indexes above 6.
     */
    private void populateRatios() {
        this.ratiosStrip.removeAllViews();
        for (int i = 0; i < Assets.ratioSelectorIds.length; ++i) {
            View view = this.getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    int n2 = Integer.parseInt(view2.getTag().toString());
                    if (LorlerioCollageMakerActivity.this.ratioSelected != null) {
                        LorlerioCollageMakerActivity.this.ratioSelected.setSelected(false);
                    }
                    view2.setSelected(true);
                    LorlerioCollageMakerActivity.this.ratioSelected = view2;
                    LorlerioCollageMakerActivity.this.selectedRatio = n2;
                    LorlerioCollageMakerActivity.this.setCanvasRatio(n2);
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.img_layout);
            imageView.setImageResource(Assets.ratioSelectorIds[i]);
            if (i == this.selectedRatio) {
                view.setSelected(true);
                this.ratioSelected = view;
            }
            view.setTag(i);
            this.ratiosStrip.addView(view);
        }
    }

    /**
     * Builds the background strip from Assets.patternIds. Entry 0 opens the color picker, and any
     * other entry tiles its pattern over bitmapLayout. In both cases isBgEdited is set, so the
     * choice survives a layout rebuild.
     */
    private void populateBackgrounds() {
        this.backgroundsStrip.removeAllViews();
        for (int i = 0; i < Assets.patternIds.length; ++i) {
            View view = this.getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    int n2 = Integer.parseInt(view2.getTag().toString());
                    if (LorlerioCollageMakerActivity.this.bgSelected != null) {
                        LorlerioCollageMakerActivity.this.bgSelected.setSelected(false);
                    }
                    view2.setSelected(true);
                    LorlerioCollageMakerActivity.this.bgSelected = view2;
                    LorlerioCollageMakerActivity.this.selectedBg = n2;
                    LorlerioCollageMakerActivity.this.isBgEdited = true;
                    // the first entry opens a color picker instead of a tiled pattern
                    if (n2 == 0) {
                        // isColorBg is set before the dialog answers, so even after a cancel the
                        // next rebuild applies bgColor, which starts as white.
                        LorlerioCollageMakerActivity.this.isColorBg = true;
                        LorlerioCollageMakerActivity.this.showColorPicker(false);
                    } else {
                        LorlerioCollageMakerActivity.this.isColorBg = false;
                        Bitmap bitmap = BitmapFactory.decodeResource(LorlerioCollageMakerActivity.this.getResources(), Assets.patternIds[n2]);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        LorlerioCollageMakerActivity.this.containerBG = bitmapDrawable;
                        LorlerioCollageMakerActivity.this.bitmapLayout.setBackgroundDrawable(bitmapDrawable);
                        LorlerioCollageMakerActivity.this.collageContainer.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.img_layout);
            imageView.setImageResource(Assets.patternIds[i]);
            if (i == this.selectedBg) {
                view.setSelected(true);
                this.bgSelected = view;
            }
            view.setTag(i);
            this.backgroundsStrip.addView(view);
        }
    }

    /**
     * Builds one thumbnail for each layout available to the photo count. A click drops the
     * photoBmp references and reloads through loadCollageLayout, which sets a new content view and
     * rebuilds this strip as well.
     */
    private void populateLayouts() {
        this.layoutsStrip.removeAllViews();
        for (int i = 0; i < this.getLayoutIds().length; ++i) {
            View view = this.getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    int n2 = Integer.parseInt(view2.getTag().toString());
                    if (LorlerioCollageMakerActivity.this.layoutSelected != null) {
                        LorlerioCollageMakerActivity.this.layoutSelected.setSelected(false);
                    }
                    view2.setSelected(true);
                    LorlerioCollageMakerActivity.this.layoutSelected = view2;
                    LorlerioCollageMakerActivity.this.selectedLayout = n2;
                    LorlerioCollageMakerActivity.this.collageBitmap1 = null;
                    LorlerioCollageMakerActivity.this.photoBmp4 = null;
                    LorlerioCollageMakerActivity.this.photoBmp2 = null;
                    LorlerioCollageMakerActivity.this.photoBmp5 = null;
                    LorlerioCollageMakerActivity.this.photoBmp3 = null;
                    System.gc();
                    // After this call the views held in fields belong to the new content view.
                    LorlerioCollageMakerActivity.this.loadCollageLayout(n2);
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.img_layout);
            imageView.setImageResource(this.getLayoutIds()[i]);
            if (i == this.selectedLayout) {
                view.setSelected(true);
                this.layoutSelected = view;
            }
            view.setTag(i);
            this.layoutsStrip.addView(view);
        }
    }

    /**
     * Returns the thumbnail ids for the layout strip by photo count. One photo uses the two-photo
     * set, and initViews hides the layouts button in that case. Any count above 7 gets the
     * eight-photo set.
     */
    private int[] getLayoutIds() {
        if (this.totalPhotos == 1) {
            return Assets.twoPhotoSelectors;
        }
        if (this.totalPhotos == 2) {
            return Assets.twoPhotoSelectors;
        }
        if (this.totalPhotos == 3) {
            return Assets.threePhotoSelectors;
        }
        if (this.totalPhotos == 4) {
            return Assets.fourPhotoSelectors;
        }
        if (this.totalPhotos == 5) {
            return Assets.fivePhotoSelectors;
        }
        if (this.totalPhotos == 6) {
            return Assets.sixPhotoSelectors;
        }
        if (this.totalPhotos == 7) {
            return Assets.sevenPhotoSelectors;
        }
        return Assets.eightPhotoSelectors;
    }

    /**
     * Clears sticker edit mode so the handles are not drawn, then renders bitmapLayout and
     * everything it draws into an ARGB_8888 bitmap of the same size. The layout must already be
     * measured, since a zero width or height makes createBitmap throw.
     */
    public Bitmap captureCollage() {

        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }

        Bitmap bitmap = Bitmap.createBitmap(this.bitmapLayout.getWidth(), this.bitmapLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.bitmapLayout.draw(canvas);
        return bitmap;
    }

    /**
     * ImageView draws with a custom matrix only under ScaleType.MATRIX, so this setting is what
     * lets the matrix built in onTouch move, scale and rotate the photo.
     */
    public void makeTouchable(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.setClickable(true);
    }

    /**
     * Opens a color picker that starts at the current bgColor, with an alpha control when
     * supportsAlpha is set.
     * Cancel leaves the old color.
     */
    public void showColorPicker(boolean supportsAlpha) {
        new AmbilWarnaDialog(this, this.bgColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The color is stored in bgColor so that initViews can reapply it after a layout
                // change.
                LorlerioCollageMakerActivity.this.bgColor = color;
                LorlerioCollageMakerActivity.this.bitmapLayout.setBackgroundColor(LorlerioCollageMakerActivity.this.bgColor);
                LorlerioCollageMakerActivity.this.collageContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }).show();
    }

    /**
     * Fills photo_1 through photo_N in the current layout, where N is totalPhotos and at most 8
     * are read. Each view gets the file at the same position in Assets.selectedFiles, a tag from
     * "1" to "8" and touch handling. The layout must contain each of those ids. The method ends
     * with initViews, so the photos are loaded before the controls are wired.
     */
    public void loadPhotoViews() {
        Bitmap bitmap;
        if (this.totalPhotos > 0) {
            this.photoOne = (ImageView) this.findViewById(R.id.photo_1);
            // Each photo is decoded through BitmapUtils.loadBitmap, and the nested ifs stop at the
            // photo count.
            bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(0), this);
            this.photoOne.setImageBitmap(bitmap);
            this.photoOne.setTag("1");
            this.makeTouchable(this.photoOne);
            System.gc();

            if (this.totalPhotos > 1) {
                this.imgPhoto2 = (ImageView) this.findViewById(R.id.photo_2);
                bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(1), this);
                this.imgPhoto2.setImageBitmap(bitmap);
                this.imgPhoto2.setTag("2");
                this.makeTouchable(this.imgPhoto2);
                System.gc();

                if (this.totalPhotos > 2) {
                    this.imgPhoto3 = (ImageView) this.findViewById(R.id.photo_3);
                    bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(2), this);
                    this.imgPhoto3.setImageBitmap(bitmap);
                    this.imgPhoto3.setTag("3");
                    this.makeTouchable(this.imgPhoto3);
                    System.gc();

                    if (this.totalPhotos > 3) {
                        this.imgPhoto4 = (ImageView) this.findViewById(R.id.photo_4);
                        bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(3), this);
                        this.imgPhoto4.setImageBitmap(bitmap);
                        this.imgPhoto4.setTag("4");
                        this.makeTouchable(this.imgPhoto4);
                        System.gc();

                        if (this.totalPhotos > 4) {
                            this.imgPhoto5 = (ImageView) this.findViewById(R.id.photo_5);
                            bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(4), this);
                            this.imgPhoto5.setImageBitmap(bitmap);
                            this.imgPhoto5.setTag("5");
                            this.makeTouchable(this.imgPhoto5);
                            System.gc();

                            if (this.totalPhotos > 5) {
                                this.imgPhoto6 = (ImageView) this.findViewById(R.id.photo_6);
                                bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(5), this);
                                this.imgPhoto6.setImageBitmap(bitmap);
                                this.imgPhoto6.setTag("6");
                                this.makeTouchable(this.imgPhoto6);
                                System.gc();

                                if (this.totalPhotos > 6) {
                                    this.imgPhoto7 = (ImageView) this.findViewById(R.id.photo_7);
                                    bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(6), this);
                                    this.imgPhoto7.setImageBitmap(bitmap);
                                    this.imgPhoto7.setTag("7");
                                    this.makeTouchable(this.imgPhoto7);
                                    System.gc();

                                    if (this.totalPhotos > 7) {
                                        this.imgPhoto8 = (ImageView) this.findViewById(R.id.photo_8);
                                        bitmap = BitmapUtils.loadBitmap(Assets.selectedFiles.get(7), this);
                                        this.imgPhoto8.setImageBitmap(bitmap);
                                        this.imgPhoto8.setTag("8");
                                        this.makeTouchable(this.imgPhoto8);
                                        System.gc();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // Wiring comes after the photos, so every control refers to views of the content view just
        // set.
        this.initViews();
    }

    /**
     * AdManager calls this after an ad, with the panel number that onClick passed to it.
     */
    @Override
    public void onAdAction(int actionId) {
        this.openPanel(actionId);
    }

    /**
     * Carries out a panel action by number. onClick calls it directly, and onAdAction calls it
     * after an ad.
     */
    public void openPanel(int panel) {
        // The background, ratio, sticker and settings panels slide up into view; their cancel
        // buttons in onClick slide them down again.
        switch (panel) {
            case PANEL_BG:
                this.findViewById(R.id.include_backgrounds).startAnimation(this.slideUp);
                this.findViewById(R.id.include_backgrounds).setVisibility(View.VISIBLE);
                break;

            case PANEL_RATIO:
                this.findViewById(R.id.include_ratios).startAnimation(this.slideUp);
                this.findViewById(R.id.include_ratios).setVisibility(View.VISIBLE);
                break;

            case PANEL_STICKER:
                this.findViewById(R.id.include_stickers).startAnimation(this.slideUp);
                this.findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
                break;

            case PANEL_SETTINGS:
                this.findViewById(R.id.include_size_settings).startAnimation(this.slideUp);
                this.findViewById(R.id.include_size_settings).setVisibility(View.VISIBLE);
                break;

            case PANEL_TEXT:
                // Text editing starts in a separate screen under request code 2, the code that
                // onActivityResult checks.
                startActivityForResult(new Intent(this, LorlerioTextActivity.class), 2);
                break;

            case PANEL_TEXT_DONE:
                // Closes the text panel and turns the preview into a sticker, either new or
                // replacing the reopened one.
                this.findViewById(R.id.include_text).startAnimation(this.slideDown);
                this.findViewById(R.id.include_text).setVisibility(View.GONE);
                this.saveTextSticker(this.editTextText.getText().toString());
                break;

            case PANEL_TEXT_ADD:
                // Each text tab shows its own control and hides the others; every tab also hides
                // ll_text_alignment.
                this.editTextText.setVisibility(View.VISIBLE);
                this.textStyles.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                this.textGradient.setVisibility(View.GONE);
                this.findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textPattern.setVisibility(View.GONE);
                break;

            case PANEL_TEXT_STYLE:
                this.textStyles.setVisibility(View.VISIBLE);
                this.findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                this.editTextText.setVisibility(View.GONE);
                this.textGradient.setVisibility(View.GONE);
                this.findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textPattern.setVisibility(View.GONE);
                break;

            case PANEL_TEXT_SIZE:
                this.findViewById(R.id.ll_txt_size).setVisibility(View.VISIBLE);
                this.textStyles.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                this.editTextText.setVisibility(View.GONE);
                this.textGradient.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textPattern.setVisibility(View.GONE);
                break;

            case PANEL_TEXT_COLOR:
                this.findViewById(R.id.ll_text_color).setVisibility(View.VISIBLE);
                this.textStyles.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                this.editTextText.setVisibility(View.GONE);
                this.textGradient.setVisibility(View.GONE);
                this.findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textPattern.setVisibility(View.GONE);
                break;

            case PANEL_TEXT_GRADIENT:
                this.textGradient.setVisibility(View.VISIBLE);
                this.textStyles.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                this.editTextText.setVisibility(View.GONE);
                this.findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textPattern.setVisibility(View.GONE);
                break;

            case PANEL_TEXT_PATTERN:
                this.textPattern.setVisibility(View.VISIBLE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textStyles.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                this.editTextText.setVisibility(View.GONE);
                this.textGradient.setVisibility(View.GONE);
                this.findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                break;

            case PANEL_TEXT_SHADOW:
                this.findViewById(R.id.ll_text_shadow).setVisibility(View.VISIBLE);
                this.textStyles.setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                this.editTextText.setVisibility(View.GONE);
                this.textGradient.setVisibility(View.GONE);
                this.findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                this.findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                this.textPattern.setVisibility(View.GONE);
                break;

            case PANEL_CREATE:
                // Saves the rendered collage and closes the screen.
                BitmapUtils.saveBitmap(
                        this, this.captureCollage());
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Handles only request 2 results with isSave true. The image at ImagePath becomes a sticker
     * under the returned tag and replaces any sticker already using that tag. The file is decoded
     * with decodeOptions, so the bitmap is mutable.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2 && intent != null && intent.getBooleanExtra("isSave", false)) {
            String filePath = intent.getStringExtra("ImagePath");
            String tag = intent.getStringExtra("tag");
            this.addStickerView(BitmapFactory.decodeFile(filePath, this.decodeOptions), tag);
        }
    }

    @Override
    public void onClick(View view) {
        // every third counted action goes through the ad controller, which opens the panel afterwards
        switch (view.getId()) {
            case R.id.btn_text:
                // Worked example of the interval: counted clicks 1 and 2 open the panel directly,
                // click 3 goes to the ad controller, 4 and 5 open directly, and 6 goes to the ad
                // controller again.
                this.lastAction = 5;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT, false);
                    break;
                } else {
                    this.openPanel(PANEL_TEXT);
                }
                break;

            case R.id.btn_sticker:
                this.lastAction = 3;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_STICKER, false);
                    break;
                } else {
                    this.openPanel(PANEL_STICKER);
                }
                break;

            case R.id.btn_setting:
                this.lastAction = 4;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_SETTINGS, false);
                    break;
                } else {
                    this.openPanel(PANEL_SETTINGS);
                }
                break;

            // Frames open without the ad check, but the click still counts toward the next third.
            case R.id.btn_frames:
                this.lastAction = 2;
                ++this.actionCount;
                this.findViewById(R.id.include_frames).startAnimation(this.slideUp);
                this.findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_bgs:
                this.lastAction = 0;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_BG, false);
                    break;
                } else {
                    this.openPanel(PANEL_BG);
                }
                break;

            case R.id.btn_ratio:
                this.lastAction = 1;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_RATIO, false);
                    break;
                } else {
                    this.openPanel(PANEL_RATIO);
                }
                break;

            // The layouts button and the cancel buttons are not counted.
            case R.id.btn_layouts:
                this.findViewById(R.id.include_layouts).startAnimation(this.slideUp);
                this.findViewById(R.id.include_layouts).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_cancel_settings:
                this.findViewById(R.id.include_size_settings).startAnimation(this.slideDown);
                this.findViewById(R.id.include_size_settings).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel_frame:
                this.findViewById(R.id.include_frames).startAnimation(this.slideDown);
                this.findViewById(R.id.include_frames).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel_ratio:
                this.findViewById(R.id.include_ratios).startAnimation(this.slideDown);
                this.findViewById(R.id.include_ratios).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel_text:
                this.findViewById(R.id.include_text).startAnimation(this.slideDown);
                this.findViewById(R.id.include_text).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel_stickers:
                this.findViewById(R.id.include_stickers).startAnimation(this.slideDown);
                this.findViewById(R.id.include_stickers).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel_layout:
                this.findViewById(R.id.include_layouts).startAnimation(this.slideDown);
                this.findViewById(R.id.include_layouts).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel_background:
                this.findViewById(R.id.include_backgrounds).startAnimation(this.slideDown);
                this.findViewById(R.id.include_backgrounds).setVisibility(View.GONE);
                break;

            case R.id.btn_text_style:
                this.lastAction = PANEL_TEXT_STYLE;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_STYLE, false);
                } else {
                    this.openPanel(PANEL_TEXT_STYLE);
                }
                // The tab highlight moves to the tapped button whether the panel opens now or
                // after the ad.
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.btn_text_add:
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                this.lastAction = PANEL_TEXT_ADD;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_ADD, false);
                } else {
                    this.openPanel(PANEL_TEXT_ADD);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.btn_text_size:
                this.lastAction = PANEL_TEXT_SIZE;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_SIZE, false);
                } else {
                    this.openPanel(PANEL_TEXT_SIZE);
                }
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.btn_text_color:
                this.lastAction = PANEL_TEXT_COLOR;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_COLOR, false);
                } else {
                    this.openPanel(PANEL_TEXT_COLOR);
                }
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.btn_text_gradient:
                this.lastAction = PANEL_TEXT_GRADIENT;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_GRADIENT, false);
                } else {
                    this.openPanel(PANEL_TEXT_GRADIENT);
                }
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.btn_text_pattern:
                this.lastAction = PANEL_TEXT_PATTERN;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_PATTERN, false);
                } else {
                    this.openPanel(PANEL_TEXT_PATTERN);
                }
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.btn_text_shadow:
                this.lastAction = PANEL_TEXT_SHADOW;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_TEXT_SHADOW, false);
                } else {
                    this.openPanel(PANEL_TEXT_SHADOW);
                }
                if (this.textTabSelected != null) {
                    this.textTabSelected.setSelected(false);
                }
                view.setSelected(true);
                this.textTabSelected = view;
                break;

            case R.id.txt_done:
                this.lastAction = PANEL_TEXT_DONE;
                // Done always goes to the ad controller and is not counted, so saving the text
                // depends on the controller calling onAdAction with PANEL_TEXT_DONE.
                this.adController.showInterstitial(PANEL_TEXT_DONE, false);
                break;

            case R.id.btn_create:
                this.lastAction = PANEL_CREATE;
                ++this.actionCount;
                if (this.actionCount % 3 == 0) {
                    this.adController.showInterstitial(PANEL_CREATE, false);
                } else {
                    this.openPanel(PANEL_CREATE);
                }
                break;

            case R.id.btn_collage_back:
                // Leaves without saving.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The photo count decides which layout set loadCollageLayout and getLayoutIds use.
        this.totalPhotos = Assets.selectedFiles.size();
        Resources r = getResources();
        float px = r.getDimension(R.dimen.common_padding);
        DisplayMetrics metrics = r.getDisplayMetrics();
        this.collageAllSides = ((int) (px / metrics.density));
        out = new ByteArrayOutputStream();
        // Options for decoding images from the text screen: mutable bitmaps, a 16 KB scratch
        // buffer, and inPurgeable set.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inMutable = true;
        decodeOptions.inTempStorage = new byte[16 * 1024];

        this.slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        this.slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);

        this.slideRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right);
        this.slideLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_left);
        // Ads are set up before the layout, so adController exists before any click.
        initAds();

        // Starts with the first layout for the photo count.
        this.loadCollageLayout(0);
    }

    /**
     * Pans, pinch-zooms and rotates a photo made touchable by makeTouchable, and writes the
     * resulting matrix to that view at the end of every event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) view;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                this.pushX = motionEvent.getX();
                // A touch-down takes the touched photo's own matrix as the base for that gesture.
                this.matrixOpt.set(imageView.getImageMatrix());
                this.savedMatrix.set(this.matrixOpt);
                this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                // touchMode 1 is a one-finger drag, 2 is a pinch and 0 is idle. MOVE events
                // change nothing while it is 0.
                this.touchMode = 1;
                this.touchPoints = null;

                // Touching a photo takes edit mode off the selected sticker.
                if (this.selectedSticker != null) {
                    this.selectedSticker.setInEdit(false);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A pinch starts only when the fingers are more than 10 pixels apart, which also
                // keeps the later division by oldDist away from tiny values; fingers closer than
                // that leave the mode at 1.
                this.oldDist = this.distanceBetweenFingers(motionEvent);
                if (this.oldDist > 10.0f) {
                    this.savedMatrix.set(this.matrixOpt);
                    this.midPoint(this.midPoint, motionEvent);
                    this.touchMode = 2;
                }
                // The four coordinates serve only as a flag that a second finger is down.
                this.touchPoints = new float[4];
                this.touchPoints[0] = motionEvent.getX(0);
                this.touchPoints[1] = motionEvent.getX(1);
                this.touchPoints[2] = motionEvent.getY(0);
                this.touchPoints[3] = motionEvent.getY(1);
                // Base angle for the rotation measured on MOVE.
                this.oldRotationZ = this.angleBetweenFingers(motionEvent);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                if (this.pushX - motionEvent.getX() == 0.0f && imageView.getDrawable() != null) {
                }
                // Lifting any finger ends the gesture, and a remaining finger does not drag again
                // until a new touch-down.
                this.touchMode = 0;
                this.touchPoints = null;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.touchMode == 1) {
                    // A drag applies the offset from the touch-down point to the saved matrix, so
                    // moving from (50,50) to (80,40) shifts the photo by (30,-10).
                    this.matrixOpt.set(this.savedMatrix);
                    this.matrixOpt.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                    break;
                }
                // Moves in idle mode leave matrixOpt as it is, and it is still written to the view
                // below.
                if (this.touchMode != 2) break;
                float newDist = this.distanceBetweenFingers(motionEvent);
                if (newDist > 10.0f) {
                    this.matrixOpt.set(this.savedMatrix);
                    // Fingers 100 px apart at the start and 150 px now give 1.5, scaled about the
                    // midpoint stored at pointer-down.
                    float factor = newDist / this.oldDist;
                    this.matrixOpt.postScale(factor, factor, this.midPoint.x, this.midPoint.y);
                }
                // Rotation needs exactly two pointers and the flag set at pointer-down; with a
                // third finger only scaling applies.
                if (this.touchPoints == null || motionEvent.getPointerCount() != 2) break;
                // Rotates by the change in angle since the second finger landed, about the view's
                // centre, which is found with integer division of width and height.
                this.newRotationZ = this.angleBetweenFingers(motionEvent);
                this.matrixOpt.postRotate(this.newRotationZ - this.oldRotationZ, imageView.getWidth() / 2, imageView.getHeight() / 2);
                break;
            }
            default:
                break;
        }
        // Every event writes the working matrix to the touched view, and returning true keeps the
        // gesture's later events coming to this listener.
        imageView.setImageMatrix(this.matrixOpt);
        return true;
    }
}
