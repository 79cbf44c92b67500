/*
 * Inflates item_album rows, reusing convertView when the list passes one. Each bind decodes the
 * cover image again from album.path.
 */
package lorlerio.myphotovideocollage.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biznified.myphotovideocollage.R;

import java.util.List;

import lorlerio.myphotovideocollage.utils.AlbumItem;

/**
 * Album list of the image picker: one row per bucket, with a small cover and the bucket name.
 */
public class AlbumAdapter extends ArrayAdapter<AlbumItem> {

    public AlbumAdapter(Context context, int resource, List<AlbumItem> albums) {
        super(context, resource, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_album, parent, false);
        }
        AlbumItem album = getItem(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/8 of each side, so a 4000 x 3000 photo becomes 500 x 375, 1/64 of the
        // pixels. If the file cannot be decoded, decodeFile returns null and the cover shows no
        // image.
        options.inSampleSize = 8;
        ((ImageView) view.findViewById(R.id.img_album_cover)).setImageBitmap(BitmapFactory.decodeFile(album.path, options));
        ((TextView) view.findViewById(R.id.txt_album_name)).setText(album.bucketName);
        return view;
    }
}
