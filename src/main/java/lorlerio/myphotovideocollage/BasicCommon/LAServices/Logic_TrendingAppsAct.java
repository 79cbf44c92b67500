package lorlerio.myphotovideocollage.BasicCommon.LAServices;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import biznified.myphotovideocollage.R;

/**
 * Promoted apps come from an ad service that is not part of this project, so this screen only
 * says that none can be shown here, with a way back.
 */
public class Logic_TrendingAppsAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);
        findViewById(R.id.btn_trending_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
