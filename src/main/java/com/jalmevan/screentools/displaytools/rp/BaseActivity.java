/*
 * Base activity that applies the night or light theme from stored preferences before subclass
 * setup runs, and recreates the activity without a transition animation.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmevan.screentools.displaytools.rp.AppUtils.StoredPreferencesValue;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StoredPreferencesValue.GetNightThemeEnable(this)) {
            this.setTheme(R.style.AppTheme_Dark);
        } else {
            this.setTheme(R.style.AppTheme_Light);
        }
        onCreation(savedInstanceState);
    }

    protected abstract void onCreation(Bundle savedInstanceState);

    public void setContentView(int view) {
        super.setContentView(view);
    }

    public void setContentView(View view) {
        super.setContentView(view);
    }

    public void restartActivity() {
        // Zero animations remove the transition animation when recreate rebuilds the activity, for
        // example after a theme change.
        overridePendingTransition(0, 0);
        recreate();
    }
}
