// Stand-in for Google's User Messaging Platform ConsentInformation: no consent form is shown
// here; it holds whatever consent is kept in its own preferences file.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {
    private final SharedPreferences consent;

    ConsentInformation(Context context) {
        consent = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    /** Forgets the consent held, as on a first install. */
    public void reset() {
        consent.edit().clear().apply();
    }
}
