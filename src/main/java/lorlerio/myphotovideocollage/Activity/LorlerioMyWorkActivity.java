/*
 * Lists the saved videos returned by StorageUtils.getSavedVideos, or shows the empty text when
 * there are none. The list is read once, in onCreate, so a video saved while this screen stays
 * open appears only after the screen is created again.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biznified.myphotovideocollage.R;

import java.util.List;

import lorlerio.myphotovideocollage.adapters.VideoAdapter;
import lorlerio.myphotovideocollage.utils.StorageUtils;

public class LorlerioMyWorkActivity extends Activity implements View.OnClickListener {
    ListView workList;
    TextView emptyText;
    VideoAdapter workAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        workList = (ListView) findViewById(R.id.list_all_videos);
        emptyText = (TextView) findViewById(R.id.txt_no_video);
        findViewById(R.id.btn_mywork_back).setOnClickListener(this);
        List<String> videoPaths = StorageUtils.getSavedVideos(this);
        // With no videos no adapter is set, leaving the list blank behind the empty text.
        if (videoPaths.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            workAdapter = new VideoAdapter(this, this, videoPaths);
            workList.setAdapter(workAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mywork_back:
                finish();
                break;
        }
    }
}
