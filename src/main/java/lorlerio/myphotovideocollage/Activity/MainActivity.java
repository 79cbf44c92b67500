/*
 * Home screen that asks for any runtime permissions not yet granted, shows a banner and prepares
 * an interstitial. Its buttons lead to the collage flow, the saved-work list, the store page, the
 * privacy page, a share chooser and a promo screen. The create and my-work buttons go through the
 * ad helper, and onAdAction opens the activity that matches the request code passed in.
 * onActivityResult handles a picked image under request code 2 by decoding it into
 * MyApp.selectedBitmap before opening the collage screen.
 */
package lorlerio.myphotovideocollage.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biznified.myphotovideocollage.R;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import lorlerio.myphotovideocollage.BasicCommon.LAServices.AppLinks;
import lorlerio.myphotovideocollage.BasicCommon.LAServices.Logic_ExitActivity;
import lorlerio.myphotovideocollage.BasicCommon.LAServices.Logic_TrendingAppsAct;
import lorlerio.myphotovideocollage.BasicCommon.LAServices.MyApp;
import lorlerio.myphotovideocollage.BasicCommon.ads.AdManager;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdManager.AdListener {
    /**
     * Request codes given to the interstitial and matched in onAdAction.
     */
    final int createRequestCode = 1;
    final int myWorkRequestCode = 2;
    ImageView createButton, myWorkButton, rateButton, privacyButton, shareButton, adButton;
    AdManager adHelper;
    Uri selectedImageUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The permission request is asynchronous, so the views and ads are set up whether or not
        // the user grants anything.
        checkPermissions();
        initViews();
        initAds();
    }

    private void initAds() {
        adHelper = new AdManager(this, this);
        adHelper.prepareInterstitial(false);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        AdView adView = (AdView) findViewById(R.id.adView);
        adHelper.loadBanner(adView, adContainer, false);
    }

    private void initViews() {
        createButton = (ImageView) findViewById(R.id.iv_create);
        myWorkButton = (ImageView) findViewById(R.id.iv_mywok);
        rateButton = (ImageView) findViewById(R.id.iv_rate);
        privacyButton = (ImageView) findViewById(R.id.iv_privacy);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        adButton = (ImageView) findViewById(R.id.iv_ad);
        createButton.setOnClickListener(this);
        myWorkButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        adButton.setOnClickListener(this);
    }

    /**
     * Checked one by one in checkPermissions; only those not yet granted are requested.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Collects each permission not yet granted and asks for all of them in one request under code
     * 100, the code onRequestPermissionsResult tests; returns false when a request was made and
     * true when everything is already granted.
     */
    private boolean checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String p : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    100
            );
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The exit screen is started before this activity finishes, so it comes up on top as the
        // home screen closes.
        startActivity(new Intent(this, Logic_ExitActivity.class));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_create:
                adHelper.showInterstitial(createRequestCode, false);
                break;
            case R.id.iv_mywok:
                adHelper.showInterstitial(myWorkRequestCode, false);
                break;
            case R.id.iv_rate:
                Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                intentRate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK opens the store page in its own task.
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentRate);
                break;
            case R.id.iv_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.privacyPolicyUrl)));
                break;
            case R.id.iv_share:
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                // The share text is the app name followed by this package's store page address.
                String sharable = "Hi! Check it out " + getResources().getString(R.string.app_name);
                sharable = sharable + " Application: https://play.google.com/store/apps/details?id=" + this.getPackageName();
                intentShare.putExtra(Intent.EXTRA_TEXT, sharable);
                intentShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(intentShare, "Share with Friends"));

                break;
            case R.id.iv_ad:
                startActivity(new Intent(this, Logic_TrendingAppsAct.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if ((grantResults.length > 0)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; code 2 expects data carrying the picked image's
        // content URI.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    selectedImageUri = data.getData();
                    // The URI is turned into a file path through its DATA column so that
                    // BitmapFactory can decode the file.
                    String path = getRealPath(selectedImageUri, this);
                    // Decodes the full-size file, then stores the bitmap in the MyApp application
                    // object, where it outlives this activity, before the collage screen opens.
                    Bitmap chosenImageBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                    ((MyApp) this.getApplication()).selectedBitmap = chosenImageBitmap;
                    Intent newActivity = new Intent(this, LorlerioFinalCollageActivity.class);
                    startActivity(newActivity);
                    break;
            }
        }
    }

    /**
     * Queries the DATA column of the given content URI and returns the first row's value, the file
     * path; managedQuery ties the cursor's lifetime to the passed activity.
     */
    public String getRealPath(Uri contentUri, Activity context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onAdAction(int actionId) {
        switch (actionId) {
            case createRequestCode:
                // Checks permissions again and asks for any still missing, but the collage screen
                // opens at once without waiting for the answer.
                checkPermissions();
                startActivity(new Intent(this, LorlerioFinalCollageActivity.class));
                break;
            case myWorkRequestCode:
                startActivity(new Intent(this, LorlerioMyWorkActivity.class));
                break;
        }
    }
}
