/*
 * Shows this player's code from AppCache on a full-screen page, with the app version and an info
 * button that explains the code in a long toast. Each start fills in the code, asks AppCache to
 * check the registration, and then resets player state through AppUtils.
 */
package uk.co.dalreria.trilbytvplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import cache.AppCache;
import unnamed.BaseActivity;
import common.AppUtils;

public class CodeActivity extends BaseActivity {

    private static final String TAG = CodeActivity.class.getSimpleName();

    private TextView codeView;
    private LinearLayout codeHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        final Button infoButton = findViewById(R.id.info);
        codeView = findViewById(R.id.code);
        final TextView version = findViewById(R.id.version);
        codeHolder = findViewById(R.id.code_holder);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Kept hidden until onStart has a code to show, so an empty holder never appears.
        codeHolder.setVisibility(View.INVISIBLE);
        infoButton.setOnClickListener(this::showInfo);
        version.setText(AppUtils.getVersion());
    }

    @Override
    protected void onStart() {
        super.onStart();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowTitleEnabled(false);
        }

        AppCache appCache = AppCache.getInstance();
        // With no AppCache instance the code text is cleared and its holder hidden, and no
        // registration check is made.
        if (appCache != null) {
            Log.d(TAG, "Player code: " + appCache.getPlayerCode());
            codeView.setText(appCache.getPlayerCode());
            codeHolder.setVisibility(View.VISIBLE);
            appCache.checkRegistration(this);
        } else {
            codeView.setText(null);
            codeHolder.setVisibility(View.INVISIBLE);
        }

        // Runs on every start, whether or not a code was shown.
        AppUtils.resetPlayer(this);
    }

    private void showInfo(View view) {
        Toast.makeText(this, getString(R.string.code_info), Toast.LENGTH_LONG).show();
    }
}
