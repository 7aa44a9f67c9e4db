package com.pellenia.pellenia.activities;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

/**
 * DeepLinkDispatch collects the app's @DeepLink annotations into the generated
 * AppDeepLinkModuleLoader.
 */
@DeepLinkModule
public class AppDeepLinkModule {
}
