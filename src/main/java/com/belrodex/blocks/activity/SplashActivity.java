/*
 * Reads the billing answer once at start and passes it, with the app key, as extras to the content
 * list.
 */
package com.belrodex.blocks.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belrodex.blocks.R;

import stubs.Billing;

/**
 * The launcher: asks billing whether the user pays, then opens the content list.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("APP_C_KEY", getString(R.string.app_key));
        intent.putExtra("IS_PREMIUM", Billing.isPremium());
        startActivity(intent);
        // Finishing drops the splash from the back stack, so back from the list leaves the app.
        finish();
    }
}
