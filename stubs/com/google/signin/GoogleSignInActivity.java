package com.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the external Google sign-in, which needs Google's services: it answers at once
 * that no one signed in. A real one answers with isSuc, id, accessToken and userEmail.
 */
public class GoogleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("isSuc", false));
        finish();
    }
}
