/*
 * Turns the home screen response body into a Home model. The body is read into a string and parsed
 * as a JSON object, and each element of its content array is handled by its type. A BANNER element
 * named top supplies the banners, and each LIST element supplies a product list run through the
 * ProductDecorator. The collected lists are then sanitized by dropping untitled lists and invalid
 * products, and parsing fails with a ConversionException if no list survives.
 */
package com.pellenia.pellenia.network.parser;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.home.Home;
import com.pellenia.pellenia.models.home.HomeBanner;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class HomeServiceParser {

    private static final String LOG_TAG = "HomeServiceParser";

    /**
     * Type values and banner names are compared to these constants ignoring case.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";

    private static final String KEY_NAME = "name";
    private static final String KEY_LIST = "list";
    private static final String KEY_PRODUCTS = "products";

    private static final String CONTENT_TYPE_BANNER = "BANNER";
    private static final String CONTENT_TYPE_PRODUCT_LIST = "LIST";
    private static final String CONTENT_VALUE_NAME_BANNER_TOP = "top";


    public static Home parse(final TypedInput receivedData, final ProductDecorator decorator) throws ConversionException, IOException {
        List<HomeBanner> homeBanners = null;
        List<ProductList> productLists = null;

        final String fromStream = fromStream(receivedData.in());

        final JsonElement jsonElement = new JsonParser().parse(fromStream);
        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        final JsonElement contentJsonElement = jsonObject.get(KEY_CONTENT);
        final JsonArray contentJsonArray = contentJsonElement.getAsJsonArray();

        for (final JsonElement content : contentJsonArray) {
            final JsonObject dataContentJsonObject = content.getAsJsonObject();

            // Banners come from the first content element that yields a non-null result;
            // parseHomeBanners returns null for non-banner elements and for banners other than
            // top, so later elements are still tried.
            if (homeBanners == null) {
                homeBanners = parseHomeBanners(dataContentJsonObject);
            }

            final ProductList productList = parseProductList(dataContentJsonObject, decorator);
            // The list is created lazily and stays null when no LIST element parsed;
            // sanitizeProductList accepts that null.
            if (productLists == null && productList != null) {
                productLists = new ArrayList<>();
            }

            if (productList != null) {
                productLists.add(productList);
            }
        }

        productLists = sanitizeProductList(productLists);

        // After sanitizing, the list is never null, so this throws exactly when no product list
        // survived.
        if (!CollectionUtils.isNotEmpty(productLists)) {
            throw new ConversionException("Home does not have products to show.");
        }

        return new Home(homeBanners, productLists);
    }

    private static String fromStream(InputStream in) throws IOException {
        // Lines are rejoined with CRLF, which leaves the JSON structure unchanged; the reader
        // decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = "\r\n";
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }

    private static List<HomeBanner> parseHomeBanners(final JsonObject dataContentJsonObject) {
        List<HomeBanner> homeBanners = null;

        final JsonElement element = dataContentJsonObject.get(KEY_TYPE);
        String contentType = element.getAsString();

        if (!CONTENT_TYPE_BANNER.equalsIgnoreCase(contentType)) {
            return homeBanners;
        }

        JsonElement valueBannerJsonElement = dataContentJsonObject.get(KEY_VALUE);
        // Only the BANNER entry whose value name is top is used; for example, a banner named
        // bottom returns null.
        String bannerName = valueBannerJsonElement.getAsJsonObject().get(KEY_NAME).getAsString();

        if (!CONTENT_VALUE_NAME_BANNER_TOP.equalsIgnoreCase(bannerName)) {
            return homeBanners;
        }

        homeBanners = parseBanner(valueBannerJsonElement);

        return homeBanners;
    }

    private static List<HomeBanner> parseBanner(final JsonElement element) {
        List<HomeBanner> homeBanners = null;

        final JsonArray bannerList = element.getAsJsonObject().get(KEY_LIST).getAsJsonArray();

        // The result list exists only for a non-empty array. An empty array yields null, while an
        // array whose entries all fail yields an empty list.
        if (bannerList.size() > 0) {
            homeBanners = new ArrayList<HomeBanner>();
        }

        for (final JsonElement data : bannerList) {
            HomeBanner homeBanner;
            try {
                homeBanner = new Gson().fromJson(data, HomeBanner.class);
                // Unknown banners and banners without an id are skipped rather than failing the
                // whole home.
                if (homeBanner.isUnknown() || StringUtils.isEmpty(homeBanner.getBannerId())) {
                    Logger.w(LOG_TAG, "Banner is unknown or the id is empty");
                    continue;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Error parsing class " + HomeBanner.class.getSimpleName() + ".");
                continue;
            }
            homeBanners.add(homeBanner);
        }

        return homeBanners;
    }

    private static ProductList parseProductList(final JsonObject dataContentJsonObject, final ProductDecorator decorator) {
        ProductList productList = null;

        final JsonElement element = dataContentJsonObject.get(KEY_TYPE);
        String contentType = element.getAsString();

        if (!CONTENT_TYPE_PRODUCT_LIST.equalsIgnoreCase(contentType)) {
            return productList;
        }

        JsonElement value = dataContentJsonObject.get(KEY_VALUE);
        JsonElement products = value.getAsJsonObject().get(KEY_PRODUCTS);

        try {
            // Gson maps the products element onto ProductList, and each product is decorated
            // before validation happens in sanitizeProductList.
            productList = new Gson().fromJson(products, ProductList.class);
            for (final Product product : productList.getProducts()) {
                decorator.decorate(product);
            }
        } catch (Exception e) {
            // Parsing and decorating errors are logged and swallowed; if Gson succeeded but
            // decorating threw, the list already parsed is still returned.
            Logger.e(LOG_TAG, "Error parsing class " + ProductList.class.getSimpleName() + ".");
        }

        return productList;
    }

    private static List<ProductList> sanitizeProductList(final List<ProductList> productLists) {
        final List<ProductList> sanitizedList = new ArrayList<>();

        for (final ProductList productList : CollectionUtils.safeIterable(productLists)) {
            if (!productListHasValidTitle(productList)) {
                Logger.w(LOG_TAG, "Home has a malformed product list (missing title).");
                continue;
            }

            // Filtering runs after the title check and replaces the list's products in place, so
            // the count below reflects only valid products.
            filterValidProducts(productList);

            // For example, a titled list of three products with no price ends with a count of zero
            // and is dropped.
            if (productList.getProductsCount() <= 0) {
                Logger.w(LOG_TAG, "Home has a malformed product list (0 valid products).");
                continue;
            }

            sanitizedList.add(productList);
        }

        return sanitizedList;
    }

    private static boolean productListHasValidTitle(final ProductList productList) {
        return StringUtils.isNotEmpty(productList.getTitle());
    }

    /**
     * Mutates the given ProductList by swapping in a new list holding only the products that pass
     * isValidProduct.
     */
    private static void filterValidProducts(final ProductList productList) {
        final List<Product> validProducts = new ArrayList<>();
        final List<Product> products = productList.getProducts();

        for (final Product product : products) {
            if (isValidProduct(product)) {
                validProducts.add(product);
            } else {
                Logger.w(LOG_TAG, "Product list has a malformed product.");
            }
        }

        productList.setProducts(validProducts);
    }

    private static boolean isValidProduct(final Product product) {
        // A product is kept only with a non-empty image URL, a non-empty description and a
        // non-null price.
        return StringUtils.isNotEmpty(product.getImageUrl())
                && StringUtils.isNotEmpty(product.getDescription())
                && product.getPrice() != null;
    }


}
