/*
 * Checks that each kind of link the app builds, and each web link it receives, is routed by the
 * manifest to DeepLinkActivity, and that the handler starts the right screen with the link's
 * values as string extras. follow does the routing and checks the deep-link flag; assertOpens then
 * compares the started component with a flat list of extra names and expected values. The last
 * test opens the preferences panel from its link, edits both server settings through their
 * dialogs, checks what is stored and that the URL in use stays the built one, and checks that a
 * shake on a product list starts nothing.
 */
package com.pellenia.pellenia.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.AppPreferencesActivity;
import com.pellenia.pellenia.activities.DeepLinkActivity;
import com.pellenia.pellenia.activities.ProductActivity;
import com.pellenia.pellenia.activities.ProductListActivity;
import com.pellenia.pellenia.activities.ProductPaymentMethodActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links: a VIEW intent goes to DeepLinkActivity, which starts the screen with the link's values as extras. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Sends the link as Android does (the manifest must route it to DeepLinkActivity) and returns the intent it starts. */
    static Intent follow(Uri link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // resolveActivity with no flags matches the manifest's intent filters, so a link they do
        // not route fails here rather than inside the handler.
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // setup() runs the handler's full start, and the next started intent is what it
        // dispatched.
        Activity handler = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        Intent started = shadowOf(handler).getNextStartedActivity();
        // Every dispatched intent must carry the deep-link flag; a missing extra reads as false
        // and fails.
        assertTrue(started.getBooleanExtra("is_deep_link_flag", false));
        return started;
    }

    static Intent follow(String link) {
        return follow(Uri.parse(link));
    }

    /**
     * extras alternates extra name and expected value, so its length must be even; a null expected
     * value asserts that the extra is absent.
     */
    private static void assertOpens(Class<?> screen, Intent started, String... extras) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // The extra's name is the assertion message, so a failure says which extra differed.
            assertEquals(extras[i], extras[i + 1], started.getStringExtra(extras[i]));
        }
    }

    @Test
    public void appLinksOpenTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        assertOpens(ProductActivity.class, follow(DeepLinkingUrisUtils.getOpenProductDetailUri(context, "1001")), "xid", "1001");
        assertOpens(ProductPaymentMethodActivity.class, follow(DeepLinkingUrisUtils.getOpenProductPaymentMethodUri(context, "1003")), "xid", "1003");
        // A list link sets productListId and title and leaves category and q unset.
        assertOpens(ProductListActivity.class, follow(DeepLinkingUrisUtils.getOpenProductsByListUri(context, "ofertas", "Ofertas")),
                "productListId", "ofertas", "title", "Ofertas", "category", null, "q", null);
        assertOpens(ProductListActivity.class, follow(DeepLinkingUrisUtils.getOpenProductsByCategoryUri(context, "23", "Pequeños electrodomésticos")),
                "category", "23", "title", "Pequeños electrodomésticos", "productListId", null);
        // Spaces, & and # come through the URI unchanged into both q and title.
        assertOpens(ProductListActivity.class, follow(DeepLinkingUrisUtils.getOpenProductsBySearchUri(context, "tv & audio #1", "tv & audio #1")),
                "q", "tv & audio #1", "title", "tv & audio #1", "productListId", null);
        // No extras are checked for the preferences panel.
        assertOpens(AppPreferencesActivity.class, follow(DeepLinkingUrisUtils.getOpenAppPreferencesPanelUri(context)));
    }

    @Test
    public void webLinksOpenTheirScreens() {
        // For a product web link only the trailing id is checked; for a category, the path segment
        // before the id arrives as categoryDescription.
        assertOpens(ProductActivity.class, follow("https://www.store.example/producto/smart-tv-lg/1006"), "xid", "1006");
        assertOpens(ProductListActivity.class, follow("https://www.shop.example/productos/celulares/11"),
                "category", "11", "categoryDescription", "celulares");
        assertOpens(ProductListActivity.class, follow("https://www.shop.example/listado/novedades"), "productListId", "novedades");
        // A search web link takes q from the query string.
        assertOpens(ProductListActivity.class, follow("https://www.shop.example/productos?q=heladera"), "q", "heladera");
    }

    @Test
    public void preferencesLinkEditsTheServerAddressButReleaseKeepsItsOwn() throws Exception {
        // The returned server is not kept here.
        ShopFixture.server();
        String serviceUrl = AbstractService.DefaultUrls.getBaseServiceUrl();
        AppPreferencesActivity preferences = Robolectric.buildActivity(AppPreferencesActivity.class,
                follow(BuildConfig.DEEPLINK_PREFIX + "/app-preferences")).setup().get();
        ShadowLooper.idleMainLooper();
        // The panel shows the URL preference with the current service URL under it, then the path
        // preference.
        assertEquals(Arrays.asList("URL base", serviceUrl, "Ruta de los servicios"), ShopFixture.shownTexts(preferences.getWindow().getDecorView()));

        // The preferences sit in a PreferenceFragment placed in android.R.id.content, and its
        // ListView holds one row per preference.
        ListView list = (ListView) ((PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content))
                .getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog urlDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 of the URL dialog stores the base URL read back below.
        shadowOf(urlDialog).clickOnItem(1);
        urlDialog.dismiss(); // the tap posts this to the dialog's view, which never runs here
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog pathDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pathDialog.findViewById(android.R.id.edit)).setText("/api");
        // The positive button saves the typed path.
        pathDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Both values are read back from the default SharedPreferences under their keys.
        assertEquals("http://127.0.0.1:8080", PreferenceManager.getDefaultSharedPreferences(preferences).getString("pref_key_base_url", null));
        assertEquals("/api", PreferenceManager.getDefaultSharedPreferences(preferences).getString("pref_key_service_path", null));
        // A release build keeps its own address, and a shake doesn't open the panel.
        assertEquals(serviceUrl, AppPreferences.getBaseServiceUrl(preferences));
        // The list is opened through a search link, and hearShake is then called directly, as a
        // shake would call it.
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class,
                follow(DeepLinkingUrisUtils.getOpenProductsBySearchUri(preferences, "samsung", "samsung"))).setup().get();
        screen.hearShake();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
