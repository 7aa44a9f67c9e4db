/*
 * Marks a container's product list to show as cards, with an image, when a card setting's id
 * matches the container's name, mutating the list in place and returning the same container.
 */
package com.pellenia.pellenia.models.settings;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.ProductListContainer;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class ProductListContainerDecorator implements SettingsDecorator<ProductListContainer> {

    private final List<CardSetting> cardSettings;

    public ProductListContainerDecorator(List<CardSetting> cardSettings) {
        this.cardSettings = cardSettings;
    }


    @Override
    public ProductListContainer decorate(ProductListContainer value) {
        if (value != null) {
            ProductList productList = value.getProductList();
            if (productList != null && CollectionUtils.isNotEmpty(cardSettings)) {
                for (CardSetting cardSetting : cardSettings) {
                    // Matching ignores case and skips settings with no id; the first match wins
                    // because of the break, and with no match the list's flags are left as they
                    // were.
                    if (cardSetting.getProductListId() != null && cardSetting.getProductListId().equalsIgnoreCase(value.getName())) {
                        productList.setShowAsCards(true);
                        productList.setImage(cardSetting.getImage());
                        break;
                    }
                }
            }
        }
        return value;
    }
}
