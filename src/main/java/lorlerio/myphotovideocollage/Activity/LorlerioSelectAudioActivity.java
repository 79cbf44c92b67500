/*
 * Fills a single-choice list with the path of every audio file in MediaStore, ordered by title
 * without regard to case. The Done button does not read the ListView's checked item; it uses the
 * shared Assets.selectedIndex. Back, Done and the back key all release the shared player before
 * leaving.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import biznified.myphotovideocollage.R;

import lorlerio.myphotovideocollage.adapters.AudioAdapter;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.AudioHolder;

/**
 * Lets the user choose one audio file and returns its path to the caller under the extra "result".
 * Any preview playback in the shared AudioHolder player is stopped on every way out.
 */
public class LorlerioSelectAudioActivity extends Activity implements View.OnClickListener {
    AudioAdapter audioAdapter;
    /**
     * Indexed by list position; AudioAdapter gets the same array, so adapter positions and these
     * indexes match.
     */
    private String[] audioPaths;
    ListView audioList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        audioList = (ListView) findViewById(R.id.list_audio);
        findViewById(R.id.btn_audio_back).setOnClickListener(this);
        findViewById(R.id.btn_audio_done).setOnClickListener(this);
        audioPaths = queryAudioPaths();
        audioAdapter = new AudioAdapter(this, audioPaths);
        audioList.setAdapter(audioAdapter);
        audioList.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
        if (audioPaths.length == 0)
            findViewById(R.id.txt_no_audio).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.txt_no_audio).setVisibility(View.GONE);
    }

    /**
     * Reads only DATA and orders rows by lowercased title, so "apple", "Banana" and "cherry" keep
     * that order instead of putting capitals first. The array is sized from getCount and filled in
     * one pass; with no rows it stays empty because moveToFirst is false.
     */
    private String[] queryAudioPaths() {
        String columns[] = new String[]{
                MediaStore.Audio.Media.DATA
        };
        final Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        String[] audioFiles = new String[mCursor.getCount()];
        if (mCursor.moveToFirst()) {
            int i = 0;
            do {
                audioFiles[i] = mCursor.getString(0);
                i++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return audioFiles;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audio_back:
                releasePlayer();
                finish();
                break;
            case R.id.btn_audio_done:
                releasePlayer();
                // With no audio files there is nothing to return: Done leaves as Back does.
                if (audioPaths.length == 0) {
                    finish();
                    break;
                }
                // The returned path is the chosen DATA value, already absolute.
                // Assets.selectedIndex must be a valid index into audioPaths.
                String musicPath = audioPaths[Assets.selectedIndex];
                Intent intent = new Intent();
                intent.putExtra("result", musicPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The player is released here after super.onBackPressed, which starts finishing but
        // returns before the activity is destroyed.
        super.onBackPressed();
        releasePlayer();
    }

    /**
     * Stops and releases the shared player and nulls the field, so a second call finds no player
     * and does nothing.
     */
    private void releasePlayer() {
        AudioHolder instance = AudioHolder.getInstance();
        if (instance.player != null) {
            instance.player.stop();
            instance.player.release();
            instance.player = null;
        }
    }
}
