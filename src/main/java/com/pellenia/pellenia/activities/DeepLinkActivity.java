/*
 * Routes an incoming deep link intent through a delegate built on the module loader, then finishes
 * at once; it never sets a layout of its own.
 */
package com.pellenia.pellenia.activities;

import android.app.Activity;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;

/**
 * Receives every deep link and hands it to the generated delegate, which starts the annotated
 * activity with the path placeholders and query parameters as extras.
 */
@DeepLinkHandler({AppDeepLinkModule.class})
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatch reads the link from this activity's own intent.
        new DeepLinkDelegate(new AppDeepLinkModuleLoader()).dispatchFrom(this);
        finish();
    }
}
