// Stand-in for Google's sign-in screen (com.google.android.gms.auth.api.signin): started by the
// Intent from GoogleSignInClient.getSignInIntent, it signs in at once with the test identity the
// Intent carries and returns it (RESULT_OK) to the caller. Needs an <activity> entry in the manifest.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInSignInActivity extends Activity {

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
