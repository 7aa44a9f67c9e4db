/*
 * Copies images from tag settings onto a product's matching tags, mutating the product in place
 * and returning the same object.
 */
package com.pellenia.pellenia.models.settings;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.Tag;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class ProductDecorator implements SettingsDecorator<Product> {

    private final List<TagSetting> tagSettings;

    public ProductDecorator(List<TagSetting> tagSettings) {
        this.tagSettings = tagSettings;
    }

    @Override
    public Product decorate(Product value) {
        // A null product or empty settings list leaves the product untouched; when several
        // settings match the same tag, the last one's images stick.
        if (value != null && CollectionUtils.isNotEmpty(tagSettings)) {
            for (TagSetting tagSetting : tagSettings) {
                Tag tag = value.getTagByTypeOrCssClassOrValue(tagSetting.getTag());
                if (tag != null) {
                    tag.setDetailImage(tagSetting.getDetailImage());
                    tag.setThumbsImage(tagSetting.getThumbsImage());
                }
            }
        }
        return value;
    }
}
