/*
 * Shows the user agreement, opened from the underlined link on PrivActivity; back closes it.
 */
package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;

public class XieYiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pp.sdk.u.R.layout.app_xieyi);
    }
}
