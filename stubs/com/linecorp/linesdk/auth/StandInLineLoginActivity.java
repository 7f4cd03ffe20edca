// Stand-in for the LINE login screen (com.linecorp.linesdk.auth): started by the Intent from
// LineLoginApi.getLoginIntent, it logs in at once with the test identity the Intent carries and
// returns it (RESULT_OK) to the caller. Needs an <activity> entry in the manifest.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInLineLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (getIntent() != null && getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
