/*
 * Shows a small screen saying that location or GPS is off. The text is chosen from the launching
 * intent's "reason" extra. Both buttons finish the activity, and the settings button first opens
 * the system location settings.
 */
package com.elralix.android.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lacak.mobile.R;

/**
 * Tells the user that location (extra {@code reason} = {@code no_location}) or GPS ({@code no_gps}) is off,
 * and opens the location settings.
 */
public class GpsDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_dialog);

        String reason = getIntent().getStringExtra("reason");
        TextView message = findViewById(R.id.gpsDialogMessage);
        // Any reason other than exactly "no_gps" shows the no-location text, and that includes a
        // missing extra. Because equals is called on the literal, a null reason does not throw.
        message.setText("no_gps".equals(reason) ? R.string.gps_dialog_no_gps : R.string.gps_dialog_no_location);

        findViewById(R.id.gpsDialogSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing right after starting settings takes the dialog off the back stack, so
                // leaving the settings screen does not bring it back.
                finish();
            }
        });
        findViewById(R.id.gpsDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
