/*
 * Drives a slideshow editor that previews a list of photos, lets the user place sticker, text,
 * frame and filter layers over them, and renders the result to an MP4 through a bundled ffmpeg
 * binary. onCreate wires the views and starts FrameLoaderTask, which decodes
 * Assets.selectedCollages into Assets.loadedPhotos and then installs the binary; the preview
 * ticker and the encoder both read that list. Toolbar clicks go through onClick, which on every
 * third counted click passes the tool id to an AdManager whose onAdAction callback ends in the
 * same onToolSelected. Overlays live in stickerLayer and overlayViews in matching order, and each
 * text layer's style is kept in Assets.layers under its tag. The Done button runs VideoEncodeTask,
 * which flattens every layer onto each photo, runs ffmpeg and opens the share screen with the
 * result.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.BasicCommon.ads.AdManager;
import lorlerio.myphotovideocollage.adapters.ColorAdapter;
import lorlerio.myphotovideocollage.adapters.FontGridAdapter;
import lorlerio.myphotovideocollage.adapters.GradientAdapter;
import lorlerio.myphotovideocollage.adapters.PatternAdapter;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.AudioHolder;
import lorlerio.myphotovideocollage.common.BitmapUtils;
import lorlerio.myphotovideocollage.common.PhotoItem;
import lorlerio.myphotovideocollage.common.TextStyle;
import lorlerio.myphotovideocollage.views.EditableOverlayView;
import lorlerio.myphotovideocollage.views.EditableOverlayView.OperationListener;

public class LorlerioVideoMakingActivity extends Activity implements OnClickListener,
        AdManager.AdListener {
    /**
     * Folder named after the app's name string under external storage; onCreate creates it, with
     * any missing parents, when it does not exist yet.
     */
    File appFolder;
    /**
     * The currently highlighted seconds-per-image chip. It starts as txt_2, which matches the
     * default secondsPerImage of 2, so the first chip click restores txt_2's unselected colors.
     */
    TextView selectedTimeView;

    /**
     * Wraps a bitmap in a movable EditableOverlayView tagged with tag, hooks its callbacks, puts
     * it on top of stickerLayer and selects it. Tags starting with "T" are text layers whose style
     * is stored in Assets.layers under the same tag; stickers use "S", and layers from
     * LorlerioTextActivity use whatever tag that screen returns.
     */
    private void addOverlay(final Bitmap overlayBitmap, final String tag) {
        final EditableOverlayView overlay = new EditableOverlayView(this);
        overlay.setIsText(false);
        overlay.setBitmap(overlayBitmap);
        overlay.setTag(tag);
        overlay.setOperationListener(new OperationListener() {

            // Brings a tapped overlay to the front. stickerLayer draws later children on top, so
            // removing and re-adding the view raises it, and moving it to the end of overlayViews
            // keeps the list in the same order as the layer. An overlay that is already last is
            // left alone, and selectOverlay is not called for it.
            @Override
            public void onSelect(EditableOverlayView stickerView) {
                final int currentIndex = overlayViews.indexOf(stickerView);
                if (currentIndex != overlayViews.size() - 1) {
                    EditableOverlayView removedOverlay = overlayViews.remove(currentIndex);
                    stickerLayer.removeView(removedOverlay);
                    stickerLayer.addView(removedOverlay);
                    overlayViews.add(overlayViews.size(), removedOverlay);
                    selectOverlay(stickerView);
                }
            }

            @Override
            public void onTap(EditableOverlayView stickerView) {
            }

            // Reopens the text panel for a text layer and restores every style field from its
            // stored TextStyle. setInEdit is called on selectedOverlay, the last selected view,
            // rather than on stickerView.
            @Override
            public void onEdit(EditableOverlayView stickerView) {
                String stickerTag = stickerView.getTag().toString();

                selectedOverlay.setInEdit(true);

                if (stickerTag.startsWith("T")) // is text sticker
                {
                    for (TextStyle pojo : Assets.layers) {
                        if (stickerTag.equals(pojo.tag)) {
                            currentTextTag = stickerTag;
                            findViewById(R.id.include_text).setVisibility(View.VISIBLE);
                            for (TextStyle layer : Assets.layers) {
                                String tag = layer.tag;
                                if (stickerTag.equals(tag)) {
                                    shadowOffset = layer.shadowOffset;
                                    textAlpha = layer.alpha;
                                    textColor = layer.textColor;
                                    shadowColor = layer.shadowColor;
                                    fontIndex = layer.fontIndex;
                                    textContent = layer.text;
                                    // setText fires the TextWatcher, which copies the text into
                                    // textContent again and redraws the preview with the fields
                                    // restored so far.
                                    textInput.setText(layer.text);

                                    // Setting the seek bars fires their listeners, which write
                                    // back into the fields and call applyTextStyle. Opacity passes
                                    // through progress/10, so alpha 0.7 becomes progress 7 and
                                    // returns as 0.7, while a value such as 0.75 is cut to
                                    // progress 7 and comes back as 0.7.
                                    opacitySeek.setProgress((int) (textAlpha * 10));
                                    shadowSeek.setProgress((int) shadowOffset);
                                    textSize = layer.textSize;
                                    sizeSeek.setProgress(textSize);
                                    // Fill type and indices are restored after the seek bars, so
                                    // the redraws those bars trigger still use the previous fill;
                                    // the applyTextStyle call below is the one that renders with
                                    // every restored value.
                                    gradientIndex = layer.gradientIndex;
                                    patternIndex = layer.patternIndex;
                                    textFillType = layer.fillType;

                                    applyTextStyle();
                                }
                            }
                        }
                    }
                }
            }

            // Takes every view carrying this tag off stickerLayer. The entries stay in
            // overlayViews, and the matching TextStyle stays in Assets.layers.
            @Override
            public void onDelete(EditableOverlayView stickerView) {
                String stickerTag = stickerView.getTag().toString();

                for (EditableOverlayView view : overlayViews) {
                    String tag = view.getTag().toString();
                    if (stickerTag.equals(tag)) {
                        stickerLayer.removeView(view);
                    }
                }
            }
        });
        // An existing view with the same tag is removed first, so re-adding an edited text layer
        // replaces its old bitmap instead of stacking a copy. Only the first match is removed, from
        // the layer and from overlayViews, so the next edit finds the view that is on screen.
        for (EditableOverlayView view : overlayViews) {
            String prevStickerTag = view.getTag().toString();
            if (tag.equals(prevStickerTag)) {
                stickerLayer.removeView(view);
                overlayViews.remove(view);
                break;
            }
        }
        // The shared mainLayoutParams give each overlay the square screen-width size set on
        // mainLayout in onCreate, the same area that renderAndEncodeVideo captures.
        stickerLayer.addView(overlay, mainLayoutParams);
        overlayViews.add(overlay);
        selectOverlay(overlay);

    }

    /**
     * Tag of the text layer being edited. While it is null or empty, addTextLayer creates a new
     * layer; once onEdit sets it, addTextLayer updates that layer instead. Nothing in this class
     * sets it back to null.
     */
    String currentTextTag;

    /**
     * Turns the styled preview TextView into an overlay bitmap at its current on-screen size.
     * previewText must already be laid out, since Bitmap.createBitmap rejects a zero width or
     * height. The style fields are copied into a TextStyle so onEdit can restore them later.
     */
    private void addTextLayer(String text) {
        Bitmap textBitmap = Bitmap.createBitmap(previewText.getWidth(), previewText.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(textBitmap);
        previewText.draw(c);
        TextStyle layer = new TextStyle();
        layer.textColor = textColor;
        layer.text = text;
        layer.shadowColor = shadowColor;
        layer.alpha = textAlpha;
        layer.shadowOffset = shadowOffset;
        layer.fontIndex = fontIndex;
        layer.fillType = textFillType;
        layer.gradientIndex = gradientIndex;
        layer.patternIndex = patternIndex;
        layer.textSize = textSize;
        // A fresh tag is "T" followed by a number from 0 to 99999; the "T" prefix is what onEdit
        // checks to treat an overlay as text.
        String tag = "T" + new Random().nextInt(100000);

        if (currentTextTag == null || currentTextTag.isEmpty()) {
            layer.tag = tag;
            Assets.layers.add(layer);
        } else {
            // Editing updates the stored TextStyle in place and reuses its tag, so addOverlay
            // below replaces the old view instead of adding a second one.
            for (TextStyle pojo : Assets.layers) {
                if (currentTextTag.equals(pojo.tag)) {
                    pojo.textColor = textColor;
                    pojo.text = text;
                    pojo.shadowColor = shadowColor;
                    pojo.alpha = textAlpha;
                    pojo.shadowOffset = shadowOffset;
                    pojo.fontIndex = fontIndex;
                    pojo.fillType = textFillType;
                    pojo.gradientIndex = gradientIndex;
                    pojo.patternIndex = patternIndex;
                    pojo.textSize = textSize;

                }
            }
            tag = currentTextTag;
        }

        addOverlay(textBitmap, tag);

    }

    /**
     * Keeps exactly one overlay in edit mode: the previous selection is switched off before the
     * new one is switched on.
     */
    private void selectOverlay(EditableOverlayView overlayView) {
        if (selectedOverlay != null) {
            selectedOverlay.setInEdit(false);
        }
        selectedOverlay = overlayView;
        overlayView.setInEdit(true);
    }

    /**
     * Asset names that installFfmpeg copies into the app's data folder; both command builders run
     * the binary from that same path.
     */
    String[] binaryNames = new String[]{"ffmpeg"};

    /**
     * Copies each name in binaryNames from the APK assets to /data/data/<package>/<name> using
     * StreamCopier, then runs chmod 755 so the file can be executed. A failed copy or chmod is
     * only printed, and the method still returns normally. It is called from
     * FrameLoaderTask.onPostExecute, on the main thread, after the photos are loaded.
     */
    private void installFfmpeg() {
        for (int i = 0; i < binaryNames.length; i++) {
            try {
                InputStream inputStream = getAssets().open(binaryNames[i]);
                new StreamCopier(inputStream, "/data/data/" + getPackageName() + "/" + binaryNames[i])
                        .copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Process process = null;

        try {
            String chmod = "/system/bin/chmod";
            String[] command = {chmod, "755", "/data/data/" + this.getPackageName() + "/" + "ffmpeg"};
            process = new ProcessBuilder(command).start();
            try {
                // Waits for chmod to finish so the mode is already set before ffmpeg can be
                // started.
                process.waitFor();


            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Built while the activity is constructed on the main thread, so slideshowTicker runs there
     * and can update views directly.
     */
    final Handler handler = new Handler();
    int frameIntervalMs = 100; // ticker interval in ms

    /**
     * How long each photo shows, both in the preview ticker and as ffmpeg's input rate
     * "1/secondsPerImage". The time chips and the manual dialog set it.
     */
    int secondsPerImage = 2;

    private boolean isLoading = false;

    /**
     * Decode settings built in onCreate and shared by every photo decode: inSampleSize 2 decodes
     * at half width and half height, so a 4000x3000 file comes out as 2000x1500.
     */
    BitmapFactory.Options decodeOptions;

    // ------------------------ Bitmap to Video
    // -----------------------------------

    Bitmap patternBitmap;

    /**
     * Runs on VideoEncodeTask's worker thread. Every photo in Assets.loadedPhotos is merged with
     * the chosen filter, frame and sticker layer, saved as a numbered image, and then the images are
     * encoded by the ffmpeg binary that installFfmpeg placed in the app's data folder.
     */
    private void renderAndEncodeVideo() {
        Process process = null;

        // The sticker layer is captured once, at mainLayout's size, and that same bitmap is merged
        // onto every photo.
        Bitmap stickerLayerBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stickerLayerBitmap);
        stickerLayer.draw(canvas);

        Bitmap srcFrameBitmap = null, srcOverlayBitmap = null;

        // Frame and filter bitmaps are decoded only when enabled; otherwise null is passed to
        // mergeLayers for that layer.
        if (frameEnabled) {
            Bitmap tempFrame = BitmapFactory.decodeResource(getResources(), frameResIds[selectedFrameIndex]);
            srcFrameBitmap = BitmapUtils.scaleToScreen(tempFrame, this);
        } else {
            srcFrameBitmap = null;
        }

        if (filterEnabled) {
            Bitmap tempOverlay = BitmapFactory.decodeResource(getResources(), Assets.overlayIds[selectedFilterIndex]);
            srcOverlayBitmap = BitmapUtils.scaleToScreen(tempOverlay, this);
        } else {
            srcOverlayBitmap = null;
        }

        BitmapUtils.prepareImageFolder(this);

        Log.e("siez", " " + Assets.loadedPhotos.size());
        // Each photo is flattened and saved under its index written with three digits, so photo 0
        // is saved as "000" and photo 12 as "012".
        for (int i = 0; i < Assets.loadedPhotos.size(); i++) {

            Bitmap rendered = BitmapUtils.mergeLayers(Assets.loadedPhotos.get(i).bitmap, srcOverlayBitmap, srcFrameBitmap,
                    stickerLayerBitmap);

            BitmapUtils.saveImage(rendered, String.format("%03d", i), this);

        }

        // ------------------ encoding

        try {
            // A printf-style sequence pattern that ffmpeg expands with a frame number to find each
            // saved image in turn.
            String imagesPath = BitmapUtils.getImageFolder(this) + "/IMG_%3d.jpg";
            // The output name is one past the current video count. With 4 videos already saved,
            // this writes VID_5.mp4; a number still in use (after a deletion) is skipped, so no
            // saved video is overwritten.
            int videoNumber = BitmapUtils.getVideoCount(this);
            String outputPath;
            do {
                outputPath = BitmapUtils.getVideoFolder(this) + "/VID_" + ++videoNumber + ".mp4";
            } while (new File(outputPath).exists());

            String[] ffmpegCommand = null;

            // With a track chosen the audio command is built; otherwise ffmpeg gets the images
            // alone.
            if (audioPath != null) {
                ffmpegCommand = buildImageAudioCommand(imagesPath, outputPath);
            } else {
                ffmpegCommand = buildImageOnlyCommand(imagesPath, outputPath);
            }

            // Error output is merged into standard output so one reader drains everything ffmpeg
            // prints.
            process = new ProcessBuilder(ffmpegCommand).redirectErrorStream(true).start();

            InputStream stdout = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));

            Log.e("Photo to video", "***Starting FFMPEG***");
            String line = null;
            // Reading to end of stream blocks until ffmpeg closes its output, normally when it
            // exits, so the share screen opens only after encoding; draining the pipe also keeps
            // ffmpeg from stalling on a full buffer.
            while ((line = reader.readLine()) != null) {
                Log.e("Photo to video", "***" + line + "***");
            }

            Log.e("Photo to video", "***Ending FFMPEG***");

            // The share screen receives the output file path under the "path" extra.
            Intent shareIntent = new Intent(LorlerioVideoMakingActivity.this, LorlerioShareActivity.class);
            shareIntent.putExtra("path", outputPath);

            startActivity(shareIntent);

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // process stays null when building or starting the command failed.
        if (process != null) {
            process.destroy();
        }

    }

    /**
     * Fills the frame strip with one thumbnail per entry of frameResIds. Entry 0 stands for no
     * frame: tapping it turns the frame off and clears frameImage, while any other index turns it
     * on and shows that frame scaled to the screen. Each view's tag holds its index, which the
     * click handler reads back.
     */
    private void populateFrames() {
        frameContainer.removeAllViews();

        for (int i = 0; i < frameResIds.length; i++) {
            View customView = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);
            customView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    if (index == 0) {
                        frameEnabled = false;
                        frameImage.setImageDrawable(null);
                    } else {
                        frameEnabled = true;
                        selectedFrameIndex = index;
                        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), frameResIds[index]);
                        frameImage.setImageBitmap(BitmapUtils.scaleToScreen(resBitmap, LorlerioVideoMakingActivity.this));
                    }

                }
            });
            ImageView imgFrame = (ImageView) customView.findViewById(R.id.img_frame);
            imgFrame.setImageResource(frameResIds[i]);
            customView.setTag(i);
            frameContainer.addView(customView);
        }
    }

    /**
     * Works like populateFrames for the filter strip, using Assets.overlayIds, filterEnabled and
     * selectedFilterIndex; entry 0 again means no filter.
     */
    private void populateFilters() {
        filterContainer.removeAllViews();

        for (int i = 0; i < Assets.overlayIds.length; i++) {
            View customView = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);
            customView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    if (index == 0) {
                        filterEnabled = false;
                        filterImage.setImageDrawable(null);
                    } else {
                        filterEnabled = true;
                        selectedFilterIndex = index;
                        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), Assets.overlayIds[index]);
                        filterImage.setImageBitmap(BitmapUtils.scaleToScreen(resBitmap, LorlerioVideoMakingActivity.this));
                    }

                }
            });
            ImageView imgFrame = (ImageView) customView.findViewById(R.id.img_frame);
            imgFrame.setImageResource(Assets.overlayIds[i]);
            customView.setTag(i);
            filterContainer.addView(customView);
        }
    }

    /**
     * The bottom panel last opened by onToolSelected; opening another hides this one first, so
     * only one of those panels is visible at a time.
     */
    View activePanel = null;

    LinearLayout frameContainer, filterContainer;

    /**
     * Read by renderAndEncodeVideo; when a flag is true the matching selected index picks the
     * resource that gets merged.
     */
    boolean filterEnabled, frameEnabled;
    int selectedFrameIndex, selectedFilterIndex;

    /**
     * Rebuilds Assets.loadedPhotos from Assets.selectedCollages off the main thread. Photos are
     * decoded with decodeOptions (half size per side) and fitted to the preview.
     */
    private class FrameLoaderTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Set by onCreate to the loading dialog before execute; dismissed once loading ends.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the list is rebuilt from scratch
            // instead of appended to.
            Assets.loadedPhotos.clear();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadFrames(params);
        }

        protected Integer loadFrames(Void... params) {
            // Paths are decoded in order, so index i in loadedPhotos is the photo at index i in
            // selectedCollages; the preview ticker and the encoder both walk the list by index.
            for (int i = 0; i < Assets.selectedCollages.size(); i++) {
                Bitmap decoded = BitmapFactory.decodeFile(new File(Assets.selectedCollages.get(i)).getAbsolutePath(), decodeOptions);

                Bitmap fitted = BitmapUtils.fitToPreview(decoded, LorlerioVideoMakingActivity.this, LorlerioVideoMakingActivity.this);

                PhotoItem photo = new PhotoItem();
                photo.bitmap = fitted;
                photo.path = Assets.selectedCollages.get(i);
                Log.e("urlss", " " + photo.path);
                Assets.loadedPhotos.add(photo);
            }
            return null;
        }

        public void setDialog(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Runs on the main thread. ffmpeg is installed only here, after every photo has been
         * loaded.
         */
        protected void onFramesLoaded(Integer result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            installFfmpeg();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onFramesLoaded(result);
        }

        protected void onLoadProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (dialog != null) {
                dialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onLoadProgress(values);
        }
    }

    /**
     * Shows a non-cancelable wait dialog on the main thread, runs renderAndEncodeVideo on a worker
     * thread, and dismisses the dialog when that returns.
     */
    private class VideoEncodeTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(LorlerioVideoMakingActivity.this);
            dialog.setMessage("Please wait..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return encodeInBackground(params);
        }

        protected Integer encodeInBackground(Void... params) {
            renderAndEncodeVideo();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onEncodeFinished(result);
        }

        protected void onEncodeFinished(Integer result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onEncodeProgress(values);
        }

        protected void onEncodeProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (dialog != null) {
                dialog.setProgress(values[0]);
            }
        }

    }

    // ------------------------------ Nav ----------------------------

    AdManager mainNavigator, subNavigator;

    /**
     * Creates two AdManager instances, both reporting back to this activity through onAdAction.
     * The main one is prepared with false and the sub one with true, and onClick picks one per
     * button.
     */
    private void setupNavigators() {
        mainNavigator = new AdManager(this, this);
        subNavigator = new AdManager(this, this);
        mainNavigator.prepareInterstitial(false);
        subNavigator.prepareInterstitial(true);
    }

    /**
     * Tool ids shared by onClick, onToolSelected and AdManager.showInterstitial.
     */
    final int toolPositions = 1;
    final int toolFilters = 2;
    final int toolTextStyle = 3;
    final int toolTextAdd = 4;
    final int toolAudio = 5;
    final int toolPlay = 6;
    final int toolTextDone = 7;
    final int toolTexts = 8;
    final int toolBack = 9;
    final int toolStickers = 10;
    final int toolFrames = 11;
    final int toolTime = 12;
    int activeTool = 0;
    /**
     * Counts tool clicks. onClick increments it for most buttons, and when the new value is a
     * multiple of 3 the tool id goes through an AdManager instead of straight to onToolSelected:
     * counts 1 and 2 open the tool at once, count 3 goes through the ad manager.
     */
    int toolClickCount = 0;

    /**
     * AdManager calls this after an ad, with the tool id that onClick passed to it.
     */
    @Override
    public void onAdAction(int actionId) {
        onToolSelected(actionId);
    }

    /**
     * Called directly from onClick, or later through onAdAction with the same tool id.
     */
    public void onToolSelected(int toolId) {

        // Each case that opens a bottom panel first hides the previous activePanel, then plays
        // slideUpAnim on the new one.
        switch (toolId) {

            case toolPositions:
                Intent i = new Intent(this, Lorlerio_ChangePositionsActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case toolFilters:
                if (activePanel != null) {
                    activePanel.setVisibility(View.GONE);
                }
                activePanel = findViewById(R.id.include_filters);
                findViewById(R.id.include_filters).startAnimation(slideUpAnim);
                findViewById(R.id.include_filters).setVisibility(View.VISIBLE);
                break;

            case toolFrames:
                if (activePanel != null) {
                    activePanel.setVisibility(View.GONE);
                }
                activePanel = findViewById(R.id.include_frames);
                findViewById(R.id.include_frames).startAnimation(slideUpAnim);
                findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
                break;

            case toolStickers:
                if (activePanel != null) {
                    activePanel.setVisibility(View.GONE);
                }
                activePanel = findViewById(R.id.include_stickers);
                findViewById(R.id.include_stickers).startAnimation(slideUpAnim);
                findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
                break;

            // Inside the text panel, shows only the font grid and hides the other text sub-panels.
            case toolTextStyle:
                textStylesGrid.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                textInput.setVisibility(View.GONE);
                textGradientGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textPatternGrid.setVisibility(View.GONE);
                break;

            // Inside the text panel, shows only the text input field.
            case toolTextAdd:

                textInput.setVisibility(View.VISIBLE);
                textStylesGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                textGradientGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textPatternGrid.setVisibility(View.GONE);
                break;

            // Turns the current input text into an overlay through addTextLayer, then closes the
            // text panel.
            case toolTextDone:
                String text = textInput.getText().toString();
                addTextLayer(text);
                findViewById(R.id.include_text).setVisibility(View.GONE);
                break;



            // Text can also be made in LorlerioTextActivity; request code 2 is what
            // onActivityResult checks for the returned image.
            case toolTexts:


                if (activePanel != null) {
                    activePanel.setVisibility(View.GONE);
                }
                Intent intent = new Intent(this, LorlerioTextActivity.class);
                intent.putExtra("videomaking", (String) null);

                startActivityForResult(intent, 2);

                break;

            // Pauses a playing track before the audio picker opens; the choice comes back through
            // Assets and is read in onResume.
            case toolAudio:
                if (audioHolder.player != null) {
                    if (audioHolder.player.isPlaying()) {
                        audioHolder.player.pause();
                    }
                }
                Intent selectAudio = new Intent(this, LorlerioSelectAudioActivity.class);
                startActivity(selectAudio);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            // Toggles preview playback. Pausing records the track position so the next play can
            // resume from it.
            case toolPlay:
                if (isPlaying) {
                    if (audioPath != null) {
                        if (Assets.audioChosen) {
                            if (audioHolder.player != null) {
                                if (audioHolder.player.isPlaying()) {
                                    audioHolder.player.pause();
                                    audioPosition = audioHolder.player.getCurrentPosition();
                                }
                            }

                        }

                    }
                    isPlaying = false;
                    handler.removeCallbacks(slideshowTicker);
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    // Three cases: with no player yet, one is created and prepared from audioPath;
                    // with a saved position, the player seeks back and resumes; with position 0,
                    // which includes a new track taken in onResume, the player is reset and
                    // reloaded from the start.
                    if (audioPath != null) {
                        if (Assets.audioChosen) {
                            try {
                                if (audioHolder.player == null) {
                                    audioHolder.player = new MediaPlayer();
                                    audioHolder.player.reset();
                                    audioHolder.player.setDataSource(audioPath);
                                    audioHolder.player.prepare();
                                    audioHolder.player.start();
                                } else if (audioPosition != 0) {
                                    audioHolder.player.seekTo(audioPosition);
                                    audioHolder.player.start();
                                } else {
                                    audioHolder.player.reset();
                                    audioHolder.player.setDataSource(audioPath);
                                    audioHolder.player.prepare();
                                    audioHolder.player.start();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    // Restarts the timing from now so the current photo gets a full
                    // secondsPerImage before the next one; the first tick runs after
                    // frameIntervalMs.
                    isPlaying = true;
                    lastTickTime = System.currentTimeMillis();
                    tickCounter = 0;
                    handler.postDelayed(slideshowTicker, frameIntervalMs);
                    playPauseButton.setImageResource(R.drawable.pause);
                }

                break;

            // The player is stopped and released here only when it is playing; a paused player is
            // released in onDestroy.
            case toolBack:
                if (audioHolder.player != null) {
                    if (audioHolder.player.isPlaying()) {
                        audioHolder.player.stop();
                        audioHolder.player.release();
                        audioHolder.player = null;

                    }
                }
                finish();
                break;

            case toolTime:
                if (activePanel != null) {
                    activePanel.setVisibility(View.GONE);
                }
                activePanel = findViewById(R.id.include_time);
                findViewById(R.id.include_time).startAnimation(slideUpAnim);
                findViewById(R.id.include_time).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * mainLayout is the square preview area; stickerLayer sits inside it and holds every overlay
     * view.
     */
    FrameLayout mainLayout, stickerLayer;

    ImageView previewImage, playPauseButton, frameImage, filterImage;

    EditText textInput;
    TextView previewText;

    LinearLayout stickerCategoryContainer;

    FrameLoaderTask frameLoader = new FrameLoaderTask();

    Animation slideUpAnim, slideDownAnim, slideRightAnim, slideLeftAnim;

    GridView textStylesGrid, textColorGrid, textGradientGrid, textPatternGrid, shadowColorGrid;
    SeekBar shadowSeek, opacitySeek, sizeSeek;

    View selectedTextButton = null;

    /**
     * textAlpha is a View alpha from 0 to 1; shadowOffset is the shadow's offset in pixels, used
     * for both x and y.
     */
    float textAlpha = 1.0f, shadowOffset = 1.0f;
    /**
     * One of "color", "gradient" or "pattern"; applyTextStyle picks the paint fill from it.
     */
    String textFillType = "color";
    String textContent = "Preview";

    /**
     * The default shadow color is white with alpha 0, fully transparent, so no shadow shows until
     * a shadow color is picked.
     */
    int textColor = Color.BLACK,
            shadowColor = Color.argb(Color.alpha(0), Color.red(Color.WHITE), Color.green(Color.WHITE),
                    Color.blue(Color.WHITE)),
            textSize = 30;
    /**
     * Index into Assets.fontPaths, set from the font grid position.
     */
    int fontIndex = 0;

    int gradientIndex = 0, patternIndex = 0;
    // shows the next image once secondsPerImage seconds have passed
    Runnable slideshowTicker = new Runnable() {

        // Runs every frameIntervalMs and counts seconds by comparing with lastTickTime; a second
        // is counted only once more than 1000 ms have passed, which with 100 ms steps takes about
        // 1.1 s. With secondsPerImage 2 the photo changes on the second counted second, roughly
        // every 2.2 s.
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (now - lastTickTime > 1000) {
                tickCounter++;
                if (tickCounter >= secondsPerImage) {
                    imageIndex++;
                    // Wraps to the first photo after the last. This assumes loadedPhotos holds at
                    // least one photo.
                    if (imageIndex >= Assets.loadedPhotos.size()) {
                        imageIndex = 0;
                    }
                    if (Assets.loadedPhotos.get(imageIndex) != null) {
                        previewImage.setImageBitmap(Assets.loadedPhotos.get(imageIndex).bitmap);
                    }
                    tickCounter = 0;
                }
                lastTickTime = now;
            }
            // Reposts itself, so the loop continues until play is paused, Done is pressed, or
            // onBackPressed or onPause removes it.
            handler.postDelayed(this, frameIntervalMs);
        }
    };

    /**
     * Time at which the last second was counted; set to now each time play starts.
     */
    long lastTickTime;
    int imageIndex, tickCounter;
    boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);
        // Clears any audio choice left in Assets from an earlier session, so onResume, which runs
        // right after onCreate, does not take a stale track.
        Assets.audioChosen=false;
        Assets.currentPath=null;
        audioHolder = AudioHolder.getInstance();
        selectedTimeView = (TextView) findViewById(R.id.txt_2);
        appFolder = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_name));
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        overlayViews = new ArrayList<EditableOverlayView>();

        // inPurgeable lets older platforms reclaim the decoded pixel memory.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 2;

        mainLayout = (FrameLayout) findViewById(R.id.fl_main);
        // Makes the preview square with the screen width on both sides; the same params object is
        // reused for every overlay.
        mainLayoutParams = mainLayout.getLayoutParams();
        mainLayoutParams.width = BitmapUtils.getScreenWidth(this);
        mainLayoutParams.height = BitmapUtils.getScreenWidth(this);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOnClickListener(this);

        stickerLayer = (FrameLayout) findViewById(R.id.fl_stickerview);

        // Shown before the loader starts and dismissed by FrameLoaderTask when loading ends.
        loadingDialog = ProgressDialog.show(this, "", "Please wait...", true);
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);

        previewImage = (ImageView) findViewById(R.id.img_preview);

        filterImage = (ImageView) findViewById(R.id.img_overlay);

        frameImage = (ImageView) findViewById(R.id.img_frame);

        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);

        // Requires at least one entry in selectedCollages. The first photo shows at once, while
        // the loader fills the rest.
        Bitmap imgBitmap = BitmapFactory.decodeFile(new File(Assets.selectedCollages.get(0)).getAbsolutePath(),
                decodeOptions);

        previewImage.setImageBitmap(BitmapUtils.fitToPreview(imgBitmap, this, this));
        // The loader receives the dialog before execute, so its onPostExecute can dismiss it.
        frameLoader.setDialog(loadingDialog);
        frameLoader.execute();
        playPauseButton.setOnClickListener(this);


        extraTimeText = (TextView) findViewById(R.id.txt_extra);
        extraTimeText.setOnClickListener(this);

        findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
        findViewById(R.id.btn_effects).setOnClickListener(this);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        findViewById(R.id.btn_time_slote).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_add_photos).setOnClickListener(this);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_texts).setOnClickListener(this);
        findViewById(R.id.txt_manual).setOnClickListener(this);

        findViewById(R.id.txt_1).setOnClickListener(this);
        findViewById(R.id.txt_2).setOnClickListener(this);
        findViewById(R.id.txt_3).setOnClickListener(this);
        findViewById(R.id.txt_4).setOnClickListener(this);

        findViewById(R.id.btn_cancel_filters).setOnClickListener(this);
        findViewById(R.id.btn_cancel_frame).setOnClickListener(this);
        findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
        findViewById(R.id.btn_cancel_time).setOnClickListener(this);
        findViewById(R.id.btn_cancel_text).setOnClickListener(this);

        frameContainer = (LinearLayout) findViewById(R.id.ll_frames);
        filterContainer = (LinearLayout) findViewById(R.id.ll_filters);

        // The resource arrays must be loaded before the strips are filled, because populateFrames
        // and populateStickers index into them.
        loadResourceArrays();
        populateFrames();
        populateFilters();

        // ------------------- Stickers--------------

        stickerCategoryContainer = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);

        findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);

        populateStickers();

        // ------------------------------- TEXTS -------------
        findViewById(R.id.btn_cancel_text).setOnClickListener(this);
        findViewById(R.id.txt_done).setOnClickListener(this);

        findViewById(R.id.btn_txt_align_left).setOnClickListener(this);
        findViewById(R.id.btn_txt_align_center).setOnClickListener(this);
        findViewById(R.id.btn_txt_align_right).setOnClickListener(this);

        textStylesGrid = (GridView) findViewById(R.id.grid_text_styles);
        textColorGrid = (GridView) findViewById(R.id.grid_text_color);
        textGradientGrid = (GridView) findViewById(R.id.grid_text_gradient);

        textPatternGrid = (GridView) findViewById(R.id.grid_text_pattern);
        shadowColorGrid = (GridView) findViewById(R.id.grid_text_shadow_color);
        shadowSeek = (SeekBar) findViewById(R.id.seekbar_txt_shadow);
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_txt_opacity);
        sizeSeek = (SeekBar) findViewById(R.id.seekbar_txt_size);

        // Choosing a gradient also switches the fill type, so applyTextStyle paints with the
        // gradient tile instead of the solid color.
        GradientAdapter gradAdapter = new GradientAdapter(this, this);
        textGradientGrid.setAdapter(gradAdapter);
        textGradientGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gradientIndex = position;
                textFillType = "gradient";
                applyTextStyle();
            }
        });

        PatternAdapter patAdapter = new PatternAdapter(this);
        textPatternGrid.setAdapter(patAdapter);
        textPatternGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                patternIndex = position;
                textFillType = "pattern";
                applyTextStyle();
            }
        });

        shadowSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress becomes the shadow offset in pixels.
                shadowOffset = progress;
                applyTextStyle();
            }
        });
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to alpha in tenths: progress 5 gives 0.5.
                textAlpha = progress / 10.0f;
                applyTextStyle();
            }
        });
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes the text size, which setTextSize reads in scaled pixels.
                textSize = progress;
                applyTextStyle();
            }
        });
        textInput = (EditText) findViewById(R.id.edt_txt_text);
        previewText = (TextView) findViewById(R.id.txt_preview);
        // Each edit updates textContent and redraws the preview, so Done snapshots the latest
        // text.
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textContent = s.toString();
                applyTextStyle();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Binds the text sub-panel buttons before their adapters are set; all of them go to
        // onClick.
        bindToolButtons();
        FontGridAdapter fontAdapter = new FontGridAdapter(this, this);
        textStylesGrid.setAdapter(fontAdapter);
        textStylesGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fontIndex = position;
                applyTextStyle();
            }
        });
        // One ColorAdapter serves both grids; the clicked position indexes Assets.colorPalette for
        // either the text color or the shadow color.
        ColorAdapter colorAdapter = new ColorAdapter(this, this);
        textColorGrid.setAdapter(colorAdapter);
        shadowColorGrid.setAdapter(colorAdapter);
        textColorGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a text color switches back to a solid fill, which clears any gradient or
                // pattern shader.
                textColor = Assets.colorPalette[position];
                textFillType = "color";
                applyTextStyle();
            }
        });
        shadowColorGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shadowColor = Assets.colorPalette[position];
                applyTextStyle();
            }
        });
        // Ad managers are prepared last, after every view they may later trigger is bound.
        setupNavigators();
    }

    /**
     * Fills the sticker strip with one thumbnail per sticker resource. Tapping adds that sticker
     * as a new overlay under a fresh "S"-plus-number tag and closes the sticker panel; each tap
     * decodes again, so one sticker can be added many times.
     */
    private void populateStickers() {
        stickerCategoryContainer.removeAllViews();

        for (int i = 0; i < stickerResIds.length; i++) {
            View scrolView = getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);
            scrolView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    String stickerTag = "S" + new Random().nextInt(100000);

                    Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerResIds[index]);
                    addOverlay(sticker, stickerTag);
                    findViewById(R.id.include_stickers).setVisibility(View.GONE);

                }
            });
            // Marks the entry at selectedStickerIndex, 0 by default, as selected.
            if (i == selectedStickerIndex) {
                scrolView.setSelected(true);
                selectedStickerView = scrolView;
            }
            ImageView imgScrollView = (ImageView) scrolView.findViewById(R.id.img_scroll_sticker_icon);
            imgScrollView.setImageResource(stickerResIds[i]);
            scrolView.setTag(i);
            stickerCategoryContainer.addView(scrolView);
        }

    }

    int[] stickerResIds, frameResIds;

    int selectedStickerIndex = 0;

    View selectedStickerView = null;

    /**
     * Points the frame and sticker arrays at the lists in Assets; this must run before
     * populateFrames and populateStickers.
     */
    public void loadResourceArrays() {
        frameResIds = Assets.frameIds;
        stickerResIds = Assets.stickerIds;
    }

    /**
     * Redraws previewText from the current style fields. It runs after each style change, and
     * addTextLayer snapshots the result, so the overlay matches the preview. A fill type other
     * than the three known ones leaves the paint's previous shader in place.
     */
    private void applyTextStyle() {

        previewText.setText(textContent);
        previewText.setAlpha(textAlpha);

        // The font is loaded from assets on each call, from the path at fontIndex in
        // Assets.fontPaths.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), Assets.fontPaths[fontIndex]);
        previewText.setTypeface(myTypeface);
        // Shadow blur radius is fixed at 4, with the same offset on x and y.
        previewText.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
        previewText.setTextSize(textSize);

        if (textFillType.equals("color")) {
            // The shader is cleared first, since a shader left from a gradient or pattern would
            // otherwise paint over the solid color.
            previewText.getPaint().setShader(null);
            previewText.setTextColor(textColor);
        } else if (textFillType.equals("gradient")) {

            Bitmap gradientBitmap = BitmapFactory.decodeResource(getResources(), Assets.gradientIds[gradientIndex]);

            // REPEAT tiles the bitmap in both directions, so text larger than the image is still
            // filled.
            BitmapShader shader = new BitmapShader(gradientBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            previewText.getPaint().setShader(shader);
        } else if (textFillType.equals("pattern")) {

            patternBitmap = BitmapFactory.decodeResource(getResources(), Assets.textPatternIds[patternIndex]);
            BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            previewText.getPaint().setShader(shader);
        }

    }

    private void bindToolButtons() {
        findViewById(R.id.btn_text_add).setOnClickListener(this);
        findViewById(R.id.btn_text_color).setOnClickListener(this);
        findViewById(R.id.btn_text_gradient).setOnClickListener(this);
        findViewById(R.id.btn_text_pattern).setOnClickListener(this);
        findViewById(R.id.btn_text_shadow).setOnClickListener(this);
        findViewById(R.id.btn_text_size).setOnClickListener(this);
        findViewById(R.id.btn_text_style).setOnClickListener(this);
    }

    Dialog timeDialog;
    EditText extraTimeEdit;

    /**
     * Builds a new dialog on each call. A value accepted here becomes both secondsPerImage and
     * extraTime and is shown on the txt_extra chip, which can select it again later; typing 5, for
     * example, sets both to 5 and shows "5".
     */
    public void showTimeDialog() {

        timeDialog = new Dialog(this, R.style.Theme_Dialog);
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.setContentView(R.layout.dialog_time_slot);

        extraTimeEdit = (EditText) timeDialog.findViewById(R.id.edt_txt_new_playlist);

        TextView cancelButton = (TextView) timeDialog.findViewById(R.id.txt_new_playlist_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.dismiss();

            }
        });

        TextView createButton = (TextView) timeDialog.findViewById(R.id.txt_new_playlist_create);
        createButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int seconds;
                try {
                    seconds = Integer.parseInt(extraTimeEdit.getText().toString());
                } catch (NumberFormatException e) {
                    // not a whole number, keep the dialog open
                    return;
                }
                // 0 and negatives are no time per image: keep the dialog open
                if (seconds < 1)
                    return;
                secondsPerImage = seconds;
                extraTime = secondsPerImage;
                extraTimeText.setText(extraTime + "");
                // The row holding the extra chip is made visible here, once a manual value exists.
                findViewById(R.id.ll_extra_time).setVisibility(View.VISIBLE);
                timeDialog.dismiss();
            }

        });
        timeDialog.show();
    }

    TextView extraTimeText;
    int extraTime;
    /**
     * Path of the chosen track, set in onResume from Assets.currentPath; null means no audio, and
     * renderAndEncodeVideo then uses buildImageOnlyCommand.
     */
    String audioPath;
    /**
     * Playback position in ms saved when play is paused; 0 means the track is loaded again from
     * the start.
     */
    int audioPosition;

    /**
     * Builds ffmpeg arguments that encode the image sequence img together with the chosen track
     * into res. "-framerate 1/N" reads one image per N seconds, so with N 3 and four photos the
     * images last 12 s; "-r 30" sets the output frame rate, the filter scales to 320x320, and
     * "-shortest" ends the file when either the images or the audio run out.
     */
    public String[] buildImageAudioCommand(String img, String res) {

        return new String[]{"/data/data/" + getPackageName() + "/ffmpeg",
                "-framerate",
                "1/" + secondsPerImage,
                "-i", img,
                "-i", audioPath,
                "-c:v",
                "libx264",
                "-pix_fmt",
                "yuv420p",
                "-r", "30",
                "-vf","scale=320:320",
                "-strict",
                "-2",
                "-shortest",
                res};


    }

    /**
     * Uses the same input rate as buildImageAudioCommand but leaves codec, size and output rate to
     * ffmpeg's defaults.
     */
    public String[] buildImageOnlyCommand(String img, String res) {

        return new String[]{"/data/data/" + getPackageName() + "/ffmpeg",
                "-framerate",
                "1/" + secondsPerImage,
                "-i",
                img,
                res};

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the ticker is removed as well so it stops reposting itself.
        super.onBackPressed();
        handler.removeCallbacks(slideshowTicker);
    }

    @Override
    public void onClick(View v) {

        // on every third tool click the ad controller runs first and then calls onToolSelected
        switch (v.getId()) {
            case R.id.btn_video_maker_back:
                activeTool = toolPlay;
                toolClickCount++;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolBack, true);
                } else {
                    onToolSelected(toolBack);
                }

                break;
            case R.id.btn_effects:
                toolClickCount++;
                activeTool = toolPositions;
                if (toolClickCount % 3 == 0) {
                    mainNavigator.showInterstitial(toolFilters, false);
                } else {
                    onToolSelected(toolFilters);
                }

                break;
            case R.id.btn_frames:

                toolClickCount++;
                activeTool = toolTextStyle;
                if (toolClickCount % 3 == 0) {
                    mainNavigator.showInterstitial(toolFrames, false);
                } else {
                    onToolSelected(toolFrames);
                }

                break;
            case R.id.btn_time_slote:
                toolClickCount++;
                activeTool = toolFilters;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolTime, true);
                } else {
                    onToolSelected(toolTime);
                }

                break;
            // Stops the track and the preview loop before encoding, so neither keeps running while
            // the video is rendered.
            case R.id.btn_done:

                if (audioHolder.player != null) {
                    if (audioHolder.player != null) {
                        if (audioHolder.player.isPlaying()) {
                            audioHolder.player.pause();
                            playPauseButton.setImageResource(R.drawable.play);

                        }
                    }
                }

                handler.removeCallbacks(slideshowTicker);

                // The selected overlay leaves edit mode before renderAndEncodeVideo draws
                // stickerLayer into the sticker bitmap.
                if (selectedOverlay != null) {
                    selectedOverlay.setInEdit(false);
                }
                VideoEncodeTask task = new VideoEncodeTask();
                task.execute();

                break;
            case R.id.btn_add_photos:
                activeTool = 0;
                toolClickCount++;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolPositions, true);
                } else {
                    onToolSelected(toolPositions);
                }

                break;
            case R.id.btn_stickers:
                toolClickCount++;
                activeTool = toolAudio;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolStickers, true);
                } else {
                    onToolSelected(toolStickers);
                }

                break;
            case R.id.btn_music:
                toolClickCount++;
                activeTool = toolStickers;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolAudio, true);
                } else {
                    onToolSelected(toolAudio);
                }

                break;
            case R.id.btn_play_pause:
                toolClickCount++;
                activeTool = toolBack;
                if (toolClickCount % 3 == 0) {
                    mainNavigator.showInterstitial(toolPlay, false);
                } else {
                    onToolSelected(toolPlay);
                }

                break;
            case R.id.btn_texts:
                toolClickCount++;
                activeTool = toolTextDone;
                if (toolClickCount % 3 == 0) {
                    mainNavigator.showInterstitial(toolTexts, false);
                } else {
                    onToolSelected(toolTexts);
                }

                break;

            case R.id.btn_cancel_filters:
                findViewById(R.id.include_filters).startAnimation(slideDownAnim);
                findViewById(R.id.include_filters).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_frame:
                findViewById(R.id.include_frames).startAnimation(slideDownAnim);
                findViewById(R.id.include_frames).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_stickers:
                findViewById(R.id.include_stickers).startAnimation(slideDownAnim);
                findViewById(R.id.include_stickers).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_text:
                findViewById(R.id.include_text).startAnimation(slideDownAnim);
                findViewById(R.id.include_text).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_time:
                findViewById(R.id.include_time).startAnimation(slideDownAnim);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                break;
            // Highlights the manual chip at once and opens the dialog; secondsPerImage changes
            // only when the dialog accepts a value.
            case R.id.txt_manual:
                if (selectedTimeView != null) {

                    selectedTimeView.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                showTimeDialog();
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) findViewById(R.id.txt_extra);
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#6a377d"));

                break;

            // Each fixed chip restores the previous chip's colors, sets secondsPerImage to its own
            // number of seconds, closes the time panel and highlights itself.
            case R.id.txt_1:
                if (selectedTimeView != null) {

                    selectedTimeView.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                secondsPerImage = 1;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#6a377d"));

                break;

            case R.id.txt_2:
                if (selectedTimeView != null) {

                    selectedTimeView.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                secondsPerImage = 2;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#6a377d"));
                break;

            case R.id.txt_3:
                if (selectedTimeView != null) {

                    selectedTimeView.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                secondsPerImage = 3;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#6a377d"));
                break;

            case R.id.txt_4:
                if (selectedTimeView != null) {

                    selectedTimeView.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                secondsPerImage = 4;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#6a377d"));
                break;

            // Reuses the last manual value; before the dialog has accepted one, extraTime is 0, so
            // secondsPerImage becomes 0 as well.
            case R.id.txt_extra:
                if (selectedTimeView != null) {

                    selectedTimeView.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                secondsPerImage = extraTime;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#6a377d"));
                break;

            // Text Tool
            case R.id.btn_text_color:

                // Each text sub-panel button clears the previous button's selection, highlights
                // itself and shows its own sub-panel while hiding the others.
                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.ll_text_color).setVisibility(View.VISIBLE);
                textStylesGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                textInput.setVisibility(View.GONE);
                textGradientGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textPatternGrid.setVisibility(View.GONE);
                selectedTextButton = v;
                break;
            case R.id.btn_text_gradient:
                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                textGradientGrid.setVisibility(View.VISIBLE);
                textStylesGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                textInput.setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textPatternGrid.setVisibility(View.GONE);
                selectedTextButton = v;
                break;
            case R.id.btn_text_pattern:
                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                textPatternGrid.setVisibility(View.VISIBLE);

                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textStylesGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                textInput.setVisibility(View.GONE);
                textGradientGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                selectedTextButton = v;
                break;
            case R.id.btn_text_shadow:
                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.ll_text_shadow).setVisibility(View.VISIBLE);
                textStylesGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                textInput.setVisibility(View.GONE);
                textGradientGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textPatternGrid.setVisibility(View.GONE);
                selectedTextButton = v;
                break;
            case R.id.btn_text_size:
                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.ll_txt_size).setVisibility(View.VISIBLE);
                textStylesGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                textInput.setVisibility(View.GONE);
                textGradientGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                textPatternGrid.setVisibility(View.GONE);
                selectedTextButton = v;
                break;
            case R.id.btn_text_style:
                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                selectedTextButton = v;

                // This button does not increment toolClickCount, so it follows the count left by
                // the last counted click; at start the count is 0, and 0 % 3 == 0 sends it through
                // subNavigator.
                activeTool = toolTime;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolTextStyle, true);
                } else {
                    onToolSelected(toolTextStyle);
                }

                break;
            case R.id.btn_text_add:

                if (selectedTextButton != null) {
                    selectedTextButton.setSelected(false);
                }
                v.setSelected(true);
                selectedTextButton = v;

                // Like the style button, this one uses the current count unchanged, so at start it
                // goes through mainNavigator.
                activeTool = toolFrames;
                if (toolClickCount % 3 == 0) {
                    mainNavigator.showInterstitial(toolTextAdd, false);
                } else {
                    onToolSelected(toolTextAdd);
                }

                break;
            case R.id.txt_done:

                toolClickCount++;
                activeTool = toolTexts;
                if (toolClickCount % 3 == 0) {
                    subNavigator.showInterstitial(toolTextDone, true);
                } else {
                    onToolSelected(toolTextDone);
                }

                break;
            // Tapping the background takes the selected overlay out of edit mode.
            case R.id.fl_main:
                if (selectedOverlay != null) {
                    selectedOverlay.setInEdit(false);
                }
                break;
        }

    }

    ProgressDialog loadingDialog;
    /**
     * Overlays in the same order as stickerLayer's children; the last entry is the topmost view.
     */
    private ArrayList<EditableOverlayView> overlayViews;
    private EditableOverlayView selectedOverlay;
    ProgressBar progressBar;
    ViewGroup.LayoutParams mainLayoutParams;
    /**
     * Player holder obtained from AudioHolder.getInstance in onCreate; play, pause, back and
     * destroy all act on its player field.
     */
    private AudioHolder audioHolder;

    /**
     * Handles only request code 2 from the texts tool, and only when the result sets "isSave". The
     * saved image is decoded at half size and added under the returned tag, replacing any overlay
     * that already uses that tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data != null && data.getBooleanExtra("isSave", false)) {
                String imagePath = data.getStringExtra("ImagePath");
                String tag = data.getStringExtra("tag");

                addOverlay(BitmapFactory.decodeFile(imagePath, decodeOptions), tag);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases any remaining player, whether playing or paused, and clears the
        // reference.
        super.onDestroy();
        if (audioHolder != null) {
            if (audioHolder.player != null) {

                audioHolder.player.stop();
                audioHolder.player.release();
                audioHolder.player = null;
            }
        }
    }

    @Override
    protected void onPause() {
        // Clears every pending callback on handler, including slideshowTicker, and resets
        // isPlaying and the play icon, so the preview stays paused until play is tapped again.
        super.onPause();
        isPlaying = false;
        if (audioHolder != null) {
            if (audioHolder.player != null) {
                if (audioHolder.player.isPlaying()) {
                    audioHolder.player.pause();
                }
            }
        }
        handler.removeCallbacksAndMessages(null);
        playPauseButton.setImageResource(R.drawable.play);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new track is taken only when Assets.audioChosen is set and a path exists. The position
        // is zeroed so the next play prepares the new source from the start.
        if (Assets.audioChosen && Assets.currentPath != null) {
            audioPath = Assets.currentPath;


            audioPosition = 0;
        }
    }

}
