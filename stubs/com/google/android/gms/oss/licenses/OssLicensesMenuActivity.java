/*
 * Shows the fixed LIBRARIES lines in a plain ListView; unlike the Play services screen, tapping an
 * item opens no licence text.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for OssLicensesMenuActivity of Google's play-services-oss-licenses, which this build
 * cannot get. It lists the libraries the app is built with, as pom.xml declares them, each with
 * its version and the licence its published POM names.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {

    public static final String[] LIBRARIES = {
            "AndroidX AppCompat (androidx.appcompat:appcompat 1.2.0): Apache License 2.0",
            "AndroidX Fragment (androidx.fragment:fragment 1.2.5): Apache License 2.0",
            "AndroidX Preference (androidx.preference:preference 1.1.1): Apache License 2.0",
            "AndroidX Core (androidx.core:core 1.3.0): Apache License 2.0",
            "Gson (com.google.code.gson:gson 2.8.6): Apache License 2.0",
            "ColorPicker (com.jaredrummler:colorpicker 1.1.0): Apache License 2.0",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
