/*
 * Lists audio files given as path strings, each shown by file name without its last extension.
 * Each row's click handler uses the shared AudioHolder player, creating it on first use, then runs
 * reset, setDataSource, prepare and start. A new tap therefore stops whatever was playing and
 * starts the new file. The choice is then written into Assets for the video maker to read.
 */
package lorlerio.myphotovideocollage.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biznified.myphotovideocollage.R;

import java.io.File;
import java.io.IOException;

import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.AudioHolder;

/**
 * List of the audio files by title. A tap plays the file in the shared player and records it as
 * the choice (Assets.selectedIndex, Assets.currentPath, Assets.audioChosen).
 */
public class AudioAdapter extends BaseAdapter {
    private final Context context;
    private final String[] paths;

    public AudioAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false);
        }
        final String path = paths[position];
        String name = new File(path).getName();
        // Only the last extension is stripped, and only when the dot is not the first character:
        // "a.b.mp3" shows "a.b", while ".hidden" stays as is.
        int dot = name.lastIndexOf('.');
        ((TextView) view.findViewById(R.id.txt_audio_title)).setText(dot > 0 ? name.substring(0, dot) : name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioHolder holder = AudioHolder.getInstance();
                if (holder.player == null) {
                    holder.player = new MediaPlayer();
                }
                try {
                    // reset returns the player to the idle state that setDataSource requires,
                    // whether it was playing, had finished or is new.
                    holder.player.reset();
                    holder.player.setDataSource(path);
                    // prepare is synchronous, so the tap waits until the file is ready.
                    holder.player.prepare();
                    holder.player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // These assignments run after the try block, so they happen even when playback
                // threw.
                Assets.selectedIndex = position;
                Assets.currentPath = path;
                Assets.audioChosen = true;
            }
        });
        return view;
    }
}
