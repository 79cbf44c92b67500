/*
 * Plays one video file and offers it to other apps through the system chooser. onCreate reads the
 * "path" extra once into a field, starts playback and routes both buttons to onClick. The share
 * branch later builds a file Uri from that same field, so playback and sharing both depend on the
 * extra set by the launching screen.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import biznified.myphotovideocollage.R;

import java.io.File;

/**
 * Plays the video named by the extra "path" and shares it with other apps.
 */
public class LorlerioShareActivity extends Activity implements View.OnClickListener {
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Kept in a field because onClick builds the share Uri from it later, after onCreate has
        // returned.
        path = getIntent().getStringExtra("path");
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.start();
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed at video/mp4 whatever the file's extension.
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, "Share video"));
                break;
            case R.id.btn_share_back:
                finish();
                break;
        }
    }
}
