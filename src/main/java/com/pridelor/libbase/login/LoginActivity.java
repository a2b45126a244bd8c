/*
 * Screen that shows a short toast and finishes during onCreate, so it never stays on screen.
 */
package com.pridelor.libbase.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the sign-in service's screen: sign-in is not available, so it says so and closes.
 */
public class LoginActivity extends Activity {

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform rejects the call.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, R.string.login_unavailable, Toast.LENGTH_SHORT).show();
        // finish inside onCreate closes the screen before it is drawn, so only the toast is seen.
        finish();
    }
}
