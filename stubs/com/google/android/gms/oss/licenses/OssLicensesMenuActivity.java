package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for OssLicensesMenuActivity of Google's play-services-oss-licenses, which this build
 * cannot get. It lists the libraries the app uses, each with the name of its licence.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {

    public static final String[] LIBRARIES = {
            "AndroidX AppCompat: Apache License 2.0",
            "AndroidX Fragment: Apache License 2.0",
            "AndroidX Preference: Apache License 2.0",
            "AndroidX Core: Apache License 2.0",
            "Gson: Apache License 2.0",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
