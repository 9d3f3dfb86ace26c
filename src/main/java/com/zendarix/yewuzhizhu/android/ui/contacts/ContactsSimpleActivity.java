/*
 * Opens the shared contacts screen in simple mode by calling startSimpleMode after
 * ContactsActivity's own onCreate has run.
 */
package com.zendarix.yewuzhizhu.android.ui.contacts;

import android.os.Bundle;

public class ContactsSimpleActivity extends ContactsActivity {

    @Override
    public String getBaseAction() {
        return "ContactsSimpleActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        super.onCreate(savedInstanceState, action);
        startSimpleMode();
    }
}
