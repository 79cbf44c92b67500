/*
 * Two-button screen that either ends the app's task or returns home. Yes calls finishAffinity,
 * which finishes this activity and those below it in the task that share its affinity. No starts
 * MainActivity and then finishes this screen so it does not stay on the back stack.
 */
package lorlerio.myphotovideocollage.BasicCommon.LAServices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biznified.myphotovideocollage.R;

import lorlerio.myphotovideocollage.Activity.MainActivity;

/**
 * The screen that leaving home opens: exit the app, or go back to the home screen.
 */
public class Logic_ExitActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.btn_exit_yes).setOnClickListener(this);
        findViewById(R.id.btn_exit_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_yes:
                finishAffinity();
                break;
            case R.id.btn_exit_no:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }
}
