/*
 * Shows the activity_hata layout as its own screen, which MainActivity opens when a page fails to
 * load.
 */
package com.fenrovel.trapfowh;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hata);
    }
}
