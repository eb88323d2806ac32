/*
 * Loads an HTML page from the app's assets into a byte array, decodes it as UTF-8 and shows it as
 * styled text. It also wires a back control that plays a press animation and then leaves the
 * screen.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the privacy policy kept in the app's assets.
 */
public class PrivacyPolicyActivity extends BaseActivity {
    RelativeLayout rel_back;
    TextView txt_privacy_policy;
    Animation pushanim;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_policy);
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);
        rel_back = findViewById(R.id.rel_back);
        txt_privacy_policy = findViewById(R.id.txt_privacy_policy);

        // try-with-resources closes the asset stream even when reading or decoding throws. On an
        // IOException the text view keeps whatever the layout gave it.
        try (InputStream policy = getAssets().open("privacy_policy.html")) {
            byte[] buffer = new byte[policy.available()];
            policy.read(buffer);
            // FROM_HTML_MODE_LEGACY separates block-level elements with blank lines, as the older
            // single-argument fromHtml did.
            txt_privacy_policy.setText(Html.fromHtml(new String(buffer, "UTF-8"), Html.FROM_HTML_MODE_LEGACY));
        } catch (IOException e) {
            e.printStackTrace();
        }

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation starts on the tapped view and onBackPressed runs right after it,
                // so the screen can close before the animation ends.
                v.startAnimation(pushanim);
                onBackPressed();
            }
        });
    }
}
