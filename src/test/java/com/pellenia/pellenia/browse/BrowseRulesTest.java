/*
 * Robolectric tests of the rules behind start-up and browsing. They cover home JSON parsing and
 * its filtering, the update decision with its prompt timing, the caps on product and search
 * history, and the handling of overlapping product requests. Fixtures are written with single
 * quotes that parse() turns into double quotes, so fixture values must not contain apostrophes.
 */
package com.pellenia.pellenia.browse;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.UpdateActivity;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.SearchItem;
import com.pellenia.pellenia.models.home.Home;
import com.pellenia.pellenia.models.home.HomeBanner;
import com.pellenia.pellenia.models.settings.PelleniaVersion;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.TagSetting;
import com.pellenia.pellenia.models.settings.UpdateApp;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.parser.HomeServiceParser;
import com.pellenia.pellenia.network.services.products.GetProductByXidServiceImpl;
import com.pellenia.pellenia.repository.HistoryRepositoryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

import static com.pellenia.pellenia.models.settings.UpdateApp.UpdateAppType.FORCED;
import static com.pellenia.pellenia.models.settings.UpdateApp.UpdateAppType.FORCED_WEB;
import static com.pellenia.pellenia.models.settings.UpdateApp.UpdateAppType.NO_UPDATE;
import static com.pellenia.pellenia.models.settings.UpdateApp.UpdateAppType.SUGGESTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules under start-up and browsing: home parsing, the update decision, history limits, service replies. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * A complete product with a price, an image and a BADGE tag whose value matches the TagSetting
     * used below.
     */
    private static final String GALAXY = "{'xid':'1001','description':'Galaxy A10','price':12499,'image':{'url':'/g.png'},"
            + "'tags':[{'type':'BADGE','value':'envio-gratis','thumbsImage':'/tag.png'}]}";
    /**
     * NO_PRICE lacks a price and NO_IMAGE lacks an image; the tests expect the parser to drop
     * both.
     */
    private static final String NO_PRICE = "{'xid':'1002','description':'Moto G7','image':{'url':'/m.png'}}";
    private static final String NO_IMAGE = "{'xid':'1003','description':'iPhone 8','price':45999}";

    private static Home parse(ProductDecorator decorator, String... content) throws Exception {
        // The quote swap applies to the whole text, so a fixture value containing an apostrophe
        // would produce broken JSON.
        String json = ("{'content':[" + String.join(",", content) + "]}").replace('\'', '"');
        return HomeServiceParser.parse(new TypedByteArray("application/json", json.getBytes(StandardCharsets.UTF_8)), decorator);
    }

    private static String banners(String name, String... banners) {
        return "{'type':'BANNER','value':{'name':'" + name + "','list':[" + String.join(",", banners) + "]}}";
    }

    /**
     * Width and height get a "px" suffix, the size goes into imageViewWidth, and a null id leaves
     * the id out of the link.
     */
    private static String banner(String size, String width, String height, String id, String type) {
        return "{'width':'" + width + "px','height':'" + height + "px','imageViewWidth':'" + size + "','url':'/b" + id + ".png','link':{"
                + (id == null ? "" : "'id':'" + id + "',") + "'type':'" + type + "'}}";
    }

    /**
     * A null title leaves the title key out entirely.
     */
    private static String list(String title, String... products) {
        return "{'type':'LIST','value':{'products':{" + (title == null ? "" : "'title':'" + title + "',") + "'products':["
                + String.join(",", products) + "]}}}";
    }

    @Test
    public void homeParserKeepsTheTopBannersAndTheListsWithValidProducts() throws Exception {
        ProductDecorator badges = new ProductDecorator(Collections.singletonList(new TagSetting("envio-gratis", "/badge.png", "/badge-big.png")));
        // Expected filtering: the "side" group is ignored. In TOP, the VIDEO banner and the LIST
        // banner without an id are dropped, and the lower-case "list" type comes back as LIST.
        // That leaves three top banners, two of them EXTRA_SMALL. The untitled list and the
        // "Vacía" list, whose only product is invalid, are dropped.
        Home home = parse(badges,
                banners("side", banner("EXTRA_SMALL", "100", "50", "9", "PRODUCT")),
                banners("TOP", banner("EXTRA_SMALL", "720", "300", "1007", "PRODUCT"), banner("EXTRA_SMALL", "720", "300", "5", "VIDEO"),
                        banner("EXTRA_SMALL", "640", "240", "ofertas", "list"), banner("LARGE", "1440", "200", "11", "CATEGORY"),
                        banner("EXTRA_SMALL", "720", "300", null, "LIST")),
                list("Destacados", GALAXY, NO_PRICE, NO_IMAGE), list(null, GALAXY), list("Vacía", NO_PRICE), list("Ofertas", GALAXY));

        List<String> top = new ArrayList<>();
        for (HomeBanner banner : home.getTopBanners()) {
            top.add(banner.getBannerId() + " " + banner.getBannerType());
        }
        assertEquals(Arrays.asList("1007 PRODUCT", "ofertas LIST", "11 CATEGORY"), top);
        assertEquals(2, home.getMobileBanners().size());
        // The expected 240 by 640 comes from the "ofertas" banner, not from the 720 by 300 one.
        assertEquals(Arrays.asList(240, 640), Arrays.asList(home.getBannerHeight(), home.getBannerWidth()));

        assertEquals(Arrays.asList("Destacados", "Ofertas"), Arrays.asList(home.getProductsList().get(0).getTitle(), home.getProductsList().get(1).getTitle()));
        assertEquals(2, home.getProductsList().size());
        List<Product> featured = home.getProductsList().get(0).getProducts();
        assertEquals(1, featured.size());
        // The decorator replaces the product's own "/tag.png" with the thumbs image of the
        // matching "envio-gratis" setting.
        assertEquals("/badge.png", featured.get(0).getFirstThumbsImageTag());
    }

    @Test
    public void homeParserNeedsAListAndKeepsListsWithoutBadgeSettings() throws Exception {
        try {
            // The only list holds nothing but invalid products, so parsing is expected to throw
            // ConversionException rather than return an empty home.
            parse(null, banners("top", banner("EXTRA_SMALL", "720", "300", "1007", "PRODUCT")), list("Vacía", NO_PRICE, NO_IMAGE));
            fail("a home without products parsed");
        } catch (ConversionException expected) {
            // the home screen shows its error
        }
        Home undecorated = parse(null, list("Destacados", GALAXY));
        assertTrue(undecorated.getTopBanners().isEmpty());
        // With a null decorator the product keeps the thumbs image from its own tag.
        assertEquals("/tag.png", undecorated.getProductsList().get(0).getProducts().get(0).getFirstThumbsImageTag());
    }

    private static UpdateApp update(String min, String latest, String latestOs) {
        // Every case is compared with the same fixed version, "1.10" paired with "23", so cases
        // differ only in the settings passed in.
        return new UpdateApp(new PelleniaVersion(min), new PelleniaVersion(latest, latestOs), new PelleniaVersion("1.10", "23"));
    }

    @Test
    public void updateDecisionComparesTheAppAndTheDeviceWithTheSettings() {
        List<UpdateApp.UpdateAppType> types = new ArrayList<>();
        // Expected mapping: a minimum of 1.11 above 1.10 forces an update. It goes to the web when
        // the latest needs 24, above 23; a null latest OS stays FORCED. With a minimum of 1.9, a
        // latest of 1.10.1 is SUGGESTED, while 1.10.0 equals 1.10 and means NO_UPDATE. A minimum
        // of 1.10 is met, and a latest needing 24 gives NO_UPDATE.
        for (UpdateApp update : Arrays.asList(update("1.11", "1.11", "21"), update("1.11", "1.11", "23"), update("1.11", "2", "24"),
                update("1.11", "2", null), update("1.9", "1.10.1", "21"), update("1.9", "1.10.0", "21"), update("1.10", "2", "24"))) {
            types.add(update.getUpdateAppType());
        }
        assertEquals(Arrays.asList(FORCED, FORCED, FORCED_WEB, FORCED, SUGGESTED, NO_UPDATE, NO_UPDATE), types);

        // Forced and suggested updates open the market page, FORCED_WEB opens the web URL, and
        // NO_UPDATE has no action. Only a suggested update lets the prompt be closed.
        assertEquals("market://details?id=" + BuildConfig.MARKET_ID, update("1.11", "1.11", "21").getAction());
        assertEquals("market://details?id=" + BuildConfig.MARKET_ID, update("1.9", "2", "21").getAction());
        assertEquals(AbstractService.DefaultUrls.getWebUrl(), update("1.11", "2", "24").getAction());
        assertNull(update("1.9", "1.9", "21").getAction());
        assertFalse(update("1.11", "2", "24").shouldEnableToClosePromptToUpdate());
        assertTrue(update("1.9", "2", "21").shouldEnableToClosePromptToUpdate());
    }

    @Test
    public void suggestedUpdateWaitsAfterADismissalForcedOnesDoNot() {
        Context context = RuntimeEnvironment.getApplication();
        UpdateApp suggested = update("1.9", "2", "21");
        assertTrue(suggested.shouldPromptToUpdate(context));
        // A dismissal recorded just now silences the suggested prompt, while forced prompts still
        // show and a no-update case never prompts. A dismissal two days old lets the suggested
        // prompt show again.
        dismissedAgo(context, 0);
        assertFalse(suggested.shouldPromptToUpdate(context));
        assertTrue(update("1.11", "2", "21").shouldPromptToUpdate(context));
        assertTrue(update("1.11", "2", "24").shouldPromptToUpdate(context));
        assertFalse(update("1.9", "1.10", "21").shouldPromptToUpdate(context));
        dismissedAgo(context, TimeUnit.DAYS.toMillis(2));
        assertTrue(suggested.shouldPromptToUpdate(context));
    }

    private static void dismissedAgo(Context context, long millis) {
        // commit() writes synchronously, so the next shouldPromptToUpdate call sees the new
        // timestamp.
        context.getSharedPreferences(UpdateActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(UpdateActivity.PREFS_TIMESTAMP, System.currentTimeMillis() - millis).commit();
    }

    @Test
    public void historiesKeepTheTenNewestOnceEach() {
        Context context = RuntimeEnvironment.getApplication();
        HistoryRepositoryImpl history = new HistoryRepositoryImpl();
        List<String> xids = new ArrayList<>();
        for (int xid = 1001; xid <= 1011; xid++) {
            history.addProductXid(context, String.valueOf(xid));
            history.addRecentItem(context, new SearchItem("q" + xid, "USER_TEXT"));
            xids.add(String.valueOf(xid));
        }
        // Trace: the eleventh add drops 1001, and re-adding 1005 changes nothing, so the expected
        // list is 1002 to 1011, oldest first. For searches, the repeated q1005 USER_TEXT is
        // ignored. q1005 CATEGORY counts as a new entry because its type differs, so q1002 is
        // dropped and q1005 CATEGORY is last.
        history.addProductXid(context, "1005");
        history.addRecentItem(context, new SearchItem("q1005", "USER_TEXT"));
        history.addRecentItem(context, new SearchItem("q1005", "CATEGORY"));

        assertEquals(xids.subList(1, 11), history.getProductXids(context));
        List<String> searches = new ArrayList<>();
        for (SearchItem item : history.getRecentItems(context)) {
            searches.add(item.getKey() + " " + item.getType());
        }
        assertEquals(10, searches.size());
        assertEquals(Arrays.asList("q1003 USER_TEXT", "q1011 USER_TEXT", "q1005 CATEGORY"),
                Arrays.asList(searches.get(0), searches.get(8), searches.get(9)));

        history.removeAllProductXids(context);
        assertEquals(Collections.emptyList(), history.getProductXids(context));
        // Clearing product history leaves the search history untouched.
        assertEquals(10, history.getRecentItems(context).size());
        history.removeAllRecentItems(context);
        assertEquals(Collections.emptyList(), history.getRecentItems(context));
    }

    /** A service hands each reply to its own request, and only while that request is its latest. */
    @Test
    public void aServiceRepliesOnlyToItsLatestRequest() throws Exception {
        ShopFixture.server();
        GetProductByXidServiceImpl service = new GetProductByXidServiceImpl(AbstractService.DefaultUrls.getBaseServiceUrl());
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        service.getProductByXid("1001", null, collect(first));
        service.getProductByXid("1002", null, collect(second));
        ShopFixture.waitFor(() -> !second.isEmpty());
        // The extra half second and the looper run give a late first reply time to be delivered
        // before the assertion.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Collections.emptyList(), Collections.singletonList("1002")), Arrays.asList(first, second));
    }

    private static ServiceCallback<Product> collect(List<String> xids) {
        return new ServiceCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                xids.add(product.getXid());
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String description) {
                // A failure is recorded as its error type name, so an unexpected failure shows up
                // in the assertion message.
                xids.add(type.name());
            }
        };
    }
}
