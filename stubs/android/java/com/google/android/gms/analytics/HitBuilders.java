package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Google Analytics' HitBuilders (not served here): builders that build the hit's
// parameter map (Measurement Protocol names with a leading "&").

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> mMap = new HashMap<>();
        private int mProductCount;

        protected HitBuilder(String hitType) {
            set("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        protected final T set(String name, String value) {
            mMap.put(name, value);
            return (T) this;
        }

        /**
         * Products are numbered from 1 in the order they are added: "&pr1id", "&pr2id"...
         */
        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            mMap.putAll(product.build("&pr" + ++mProductCount));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            mMap.putAll(action.build());
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mMap);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
