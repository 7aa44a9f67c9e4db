/*
 * Pairs a product list id with an image; ProductListContainerDecorator matches the id against a
 * container's name, ignoring case, and applies the image.
 */
package com.pellenia.pellenia.models.settings;

public class CardSetting {

    private String productListId;
    private String image;

    public CardSetting(String productListId, String image) {
        this.productListId = productListId;
        this.image = image;
    }

    public String getProductListId() {
        return productListId;
    }

    public String getImage() {
        return image;
    }
}
