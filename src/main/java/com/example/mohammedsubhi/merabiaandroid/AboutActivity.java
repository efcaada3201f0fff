/*
 * Shows the about screen, where tapping the email text opens a mail app with a fixed recipient and
 * subject already filled in. composeEmail builds a SENDTO intent and starts it only when some
 * installed app can take it.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {
    TextView guzelwareEmailTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        guzelwareEmailTV = (TextView) findViewById(R.id.guzelwareEmailTV);
        guzelwareEmailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] addresses = {"support@mail.example"};
                composeEmail(addresses, "About IstanbulHome");
            }
        });
    }

    public void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // resolveActivity returns null when no app handles mailto:, and startActivity would then
        // throw ActivityNotFoundException, so the tap simply does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

}
