/*
 * Robolectric test of start-up. It checks that the application class and its dependency component
 * exist, that the manifest's launch intent targets HomeActivity, and that the navigation drawer
 * lists the expected five screens in order.
 */
package com.pellenia.pellenia;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsHomeWithItsDrawer() throws Exception {
        // The local server is started and the shop URL properties are set before the activity can
        // make requests.
        ShopFixture.server();
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof PelleniaApplication);
        // A non-null component shows the application built its dependency graph during start-up.
        assertNotNull(((PelleniaApplication) application).getApplicationComponent());

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Guards the manifest: HomeActivity must remain the MAIN/LAUNCHER target.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView inflates every row fresh. Each row is expected to
            // hold its label in android.R.id.text1.
            names.add(((TextView) adapter.getView(i, null, drawer).findViewById(android.R.id.text1)).getText().toString());
        }
        // The list is compared with equals, so both the titles and their order must match exactly.
        assertEquals(Arrays.asList(home.getString(R.string.title_activity_home), home.getString(R.string.title_activity_categories),
                home.getString(R.string.title_activity_search), home.getString(R.string.title_activity_history),
                home.getString(R.string.title_activity_stores)), names);
    }
}
