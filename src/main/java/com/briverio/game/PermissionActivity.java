/*
 * Gate screen shown before the game that asks for external storage access, then starts
 * StartupActivity once write permission is held. The layout is built in code: a title image, an
 * explanation text, a request button and a button that opens the app's system settings page. A
 * refused request shows the request button again while the system still allows asking, and
 * otherwise swaps it for the settings button. onResume moves on as soon as the permission is found
 * granted, which covers returning from the settings page.
 */
package com.briverio.game;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dratalor.sgasfree.R;

public class PermissionActivity extends AppCompatActivity {
    ImageView img;
    RelativeLayout rl = null;
    TextView infoText = null;
    Button goToSettingsBtn = null;
    Button permissionsBtn = null;

    /**
     * finishAffinity also closes the activities below this one in the task, so Back cannot lead
     * back to this screen.
     */
    void startMainActivity() {
        Intent i = new Intent(this, StartupActivity.class);
        startActivity(i);

        finishAffinity();
    }

    /**
     * Both views and buttons use wrap-content size, and the two rules are added without an anchor
     * view.
     */
    RelativeLayout.LayoutParams newRlParams(int firstRule, int secondRule) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlp.addRule(firstRule);
        rlp.addRule(secondRule);
        return rlp;
    }

    /**
     * Only write access is checked, but read and write are requested together. Request code 0 is
     * the one onRequestPermissionsResult expects.
     */
    void requestPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs on the first start, so a device that already granted access skips this screen
        // at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        img = new ImageView(this);
        rl = new RelativeLayout(this);
        infoText = new TextView(this);
        goToSettingsBtn = new Button(this);
        goToSettingsBtn.setText("Go To Settings");
        // Hidden until a refusal that the system will no longer re-prompt for.
        goToSettingsBtn.setVisibility(View.INVISIBLE);

        permissionsBtn = new Button(this);
        permissionsBtn.setText("Grant permissions");
        permissionsBtn.setVisibility(View.VISIBLE);

        img.setImageResource(R.drawable.titletreatment);
        infoText.setText(R.string.require_rw_permissions);

        RelativeLayout.LayoutParams rlp = newRlParams(CENTER_IN_PARENT, 0);
        // Margins are in pixels: 100 on the left and right keep the text off the screen edges.
        rlp.setMargins(100, 0, 100, 0);
        rl.addView(infoText, rlp);

        rlp = newRlParams(CENTER_HORIZONTAL, ALIGN_PARENT_TOP);
        rl.addView(img, rlp);

        rlp = newRlParams(ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL);
        rlp.setMargins(0, 0, 0, 30);
        rl.addView(permissionsBtn, rlp);

        rlp = newRlParams(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT);
        rlp.setMargins(0, 0, 100, 30);
        rl.addView(goToSettingsBtn, rlp);
        setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        permissionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        goToSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back stack
                // and the recents list. The "package:" URI opens this app's own details page.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + getPackageName()));
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                startActivity(i);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first result is checked, which belongs to the write permission because it comes
        // first in the request.
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            infoText.setText("Starting game ...");
            permissionsBtn.setVisibility(View.INVISIBLE);
            goToSettingsBtn.setVisibility(View.INVISIBLE);
            startMainActivity();
        } else {
            // True means the user refused but can be asked again. False after a refusal means the
            // system will not show the dialog again, so only the settings page can grant it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsBtn.setVisibility(View.VISIBLE);
                goToSettingsBtn.setVisibility(View.INVISIBLE);
            } else {
                permissionsBtn.setVisibility(View.INVISIBLE);
                goToSettingsBtn.setVisibility(View.VISIBLE);
            }
        }
    }

}
