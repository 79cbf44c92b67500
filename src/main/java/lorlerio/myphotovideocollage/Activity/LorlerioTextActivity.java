/*
 * Turns typed text into a PNG in the cache directory and reports it to the calling screen through
 * setResult. Done with non-empty text goes to save. save renders the text, writes the file,
 * appends a matching TextStyle to the shared Assets.layers list and returns the path and a random
 * tag. Empty text, the cancel button, back and a failed write all go to cancel with isSave false.
 * The tag links the returned image to its style entry.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import biznified.myphotovideocollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.TextStyle;

/**
 * Asks for a text, draws it into a PNG and returns it (isSave, ImagePath, tag) to the editor that
 * started this screen for result. Every way out returns an intent.
 */
public class LorlerioTextActivity extends Activity implements View.OnClickListener {
    EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = (EditText) findViewById(R.id.edt_text_input);
        findViewById(R.id.btn_text_done).setOnClickListener(this);
        findViewById(R.id.btn_text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_text_done:
                String text = textInput.getText().toString();
                // Empty input counts as a cancel, so no image file is written for it.
                if (text.isEmpty()) {
                    cancel();
                } else {
                    save(text);
                }
                break;
            case R.id.btn_text_cancel:
                cancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without this override, back would end the screen with RESULT_CANCELED and no data
        // instead of the isSave false extra.
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, new Intent().putExtra("isSave", false));
        finish();
    }

    /** Draws the text in black on a transparent bitmap, saves it and registers its TextStyle. */
    private void save(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // 30 sp converted to pixels; for example, scaledDensity 2 gives 60 px text.
        paint.setTextSize(30 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int padding = 20;
        // The size is the measured text width and the font's full top-to-bottom height (top is
        // negative, bottom positive), plus 20 px on each side. For example, text 200 px wide with
        // top -57 and bottom 15 gives a bitmap of 240 x 112.
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(metrics.bottom - metrics.top) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Putting the baseline at padding - top places the font's highest point exactly on the top
        // padding edge.
        new Canvas(bitmap).drawText(text, padding, padding - metrics.top, paint);

        // The tag runs from T0 to T99999 and also names the file, so the returned path and the
        // style share it.
        String tag = "T" + new Random().nextInt(100000);
        File file = new File(getCacheDir(), "text_" + tag + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write ends the screen as cancelled before any style is added to
            // Assets.layers.
            cancel();
            return;
        }

        TextStyle style = new TextStyle();
        style.text = text;
        style.tag = tag;
        style.fillType = "color";
        style.textColor = Color.BLACK;
        style.shadowColor = Color.argb(0, 255, 255, 255);
        style.fontIndex = 0;
        style.gradientIndex = 0;
        style.patternIndex = 0;
        // Stored as the unscaled 30, the size the bitmap was drawn with before density scaling.
        style.textSize = 30;
        style.alpha = 1f;
        style.shadowOffset = 1f;
        Assets.layers.add(style);

        Intent result = new Intent();
        result.putExtra("isSave", true);
        result.putExtra("ImagePath", file.getAbsolutePath());
        result.putExtra("tag", tag);
        setResult(RESULT_OK, result);
        finish();
    }
}
