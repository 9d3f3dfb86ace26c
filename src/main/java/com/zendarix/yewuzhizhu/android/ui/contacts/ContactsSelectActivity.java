/*
 * Opens the shared contacts screen in select mode, passing the "Mode" extra when present and "0"
 * otherwise, after ContactsActivity's own onCreate has run.
 */
package com.zendarix.yewuzhizhu.android.ui.contacts;

import android.os.Bundle;

public class ContactsSelectActivity extends ContactsActivity {

    @Override
    public String getBaseAction() {
        return "ContactsSelectActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        super.onCreate(savedInstanceState, action);
        if (getIntent().hasExtra("Mode")) {
            startSelectMode(getIntent().getExtras().getString("Mode"));
        } else {
            startSelectMode("0");
        }
    }
}
