/*
 * Read-only holder pairing a name with a ProductList; nothing in the class assigns either field.
 */
package com.pellenia.pellenia.models;

public class ProductListContainer {
    private String name;
    private ProductList products;

    public ProductList getProductList() {
        return products;
    }

    public String getName() {
        return name;
    }
}
