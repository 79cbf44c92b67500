/*
 * Shows the collages built so far in a grid and acts as the hub between adding another photo
 * collage and making a video from them. The add button clears the shared picker state and opens
 * the image picker. The video button passes createAction to the AdManager interstitial, and the
 * selection count is checked in onAdAction, which handles that id. Assets.selectedCollages is
 * emptied on create and on every resume, so picks never survive leaving the screen.
 */
package lorlerio.myphotovideocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import biznified.myphotovideocollage.R;

import lorlerio.myphotovideocollage.BasicCommon.ads.AdManager;
import lorlerio.myphotovideocollage.adapters.CollageAdapter;
import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.SelectionLimit;

public class LorlerioFinalCollageActivity extends Activity implements View.OnClickListener, AdManager.AdListener {
    CollageAdapter collageAdapter;
    GridView collageGrid;
    /**
     * Action ids handed to the ad helper and echoed back through onAdAction.
     */
    final int createAction = 1, addAction = 2;
    AdManager adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_collages);
        collageGrid = (GridView) findViewById(R.id.grid_collages);
        findViewById(R.id.btn_main_back).setOnClickListener(this);
        findViewById(R.id.btn_create_video).setOnClickListener(this);
        findViewById(R.id.btn_add_photo_collage).setOnClickListener(this);
        collageAdapter = new CollageAdapter(this);
        collageGrid.setAdapter(collageAdapter);
        Assets.selectedCollages.clear();
        initAds();
        // The empty-state text follows the adapter's count; onResume repeats this because the
        // count can change while another screen is in front.
        if (collageAdapter.getCount() == 0)
            findViewById(R.id.txt_no_collage).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.txt_no_collage).setVisibility(View.GONE);
    }

    private void initAds() {
        adHelper = new AdManager(this, this);
        adHelper.prepareInterstitial(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (collageAdapter != null) {
            // Refreshes the grid on every return so collages made on other screens appear, and
            // clears any selection made before leaving.
            collageAdapter.notifyDataSetChanged();
            Assets.selectedCollages.clear();
            if (collageAdapter.getCount() == 0)
                findViewById(R.id.txt_no_collage).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.txt_no_collage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdAction(int actionId) {
        switch (actionId) {
            case createAction:
                // Needs four or more selected collages: with three the toast shows and no video
                // screen opens.
                if (Assets.selectedCollages.size() < 4)
                    Toast.makeText(this, "Please select atleast four collages.", Toast.LENGTH_SHORT).show();
                else {
                    startActivity(new Intent(this, LorlerioVideoMakingActivity.class));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_photo_collage:
                // Resets the shared picker state (count, picked images, current collage items) so
                // the image picker starts from nothing.
                SelectionLimit.selectedCount = 0;
                Assets.selectedImages.clear();
                if (Assets.collageItems.size() > 0) {
                    Assets.collageItems.clear();
                }
                Intent addIntent = new Intent(this, LorlerioMainActivity.class);
                startActivity(addIntent);
                break;
            case R.id.btn_create_video:
                // Only hands createAction to the ad helper; the selection check and the start of
                // the video screen live in onAdAction, which handles that id.
                adHelper.showInterstitial(createAction, true);
                break;
            case R.id.btn_main_back:
                finish();
                break;
        }
    }
}
