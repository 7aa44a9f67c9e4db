/*
 * Holds one product's prices, descriptive data, tags, features, media resources and sale flags.
 * Only id and price come through the constructor, and catalogId is the only field with a setter.
 * List getters pass through CollectionUtils.safeList, and nullable Boolean flags collapse to
 * false. Derived values build on each other: getSaving feeds hasSaving, and hasListPrice guards
 * getSavingPercent. The tag lookups scan the tag list in order and return the first match or null.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.InstallmentPrice;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model class that represents a product
 *
 */
public class Product {

    @Nullable private BigDecimal listPrice;
    @Nullable private BigDecimal price;
    @Nullable private String xid;
    @Nullable private String description;
    @Nullable private List<Feature> features;
    @Nullable private List<Tag> tags;
    @Nullable private ProductResource image;
    @Nullable private List<ProductResource> resources;
    @Nullable private String origin;

    @Nullable private String catalogId;

    @Nullable private String category;

    /** Whether or not the product can be bought */
    @Nullable private Boolean enabledForSale;

    @Nullable private InstallmentPrice preferredInstallment;

    @Nullable
    private Boolean presale;

    @Nullable
    private Date presaleEta;

    public Product(@Nullable final String xid, @Nullable final BigDecimal price) {
        this.xid = xid;
        this.price = price;
    }

    @NonNull
    public List<Tag> getTags() {
        return CollectionUtils.safeList(tags);
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public BigDecimal getListPrice() {
        return listPrice;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public String getXid() {
        return xid;
    }

    @Nullable
    public ProductResource getImage() {
        return image;
    }

    /**
     * The saving is list price minus price, and zero when either is null. Example: list 120.00 and
     * price 95.50 give 24.50, while a price above the list price gives a negative value.
     */
    @NonNull
    public BigDecimal getSaving() {
        return (listPrice != null && price != null) ? listPrice.subtract(price) : BigDecimal.ZERO;
    }

    /**
     * compareTo ignores scale, so 0.00 and 0 both count as no saving, and a negative saving also
     * returns false.
     */
    public boolean hasSaving() {
        return BigDecimal.ZERO.compareTo(getSaving()) < 0;
    }

    /**
     * Requires a strictly positive list price, which keeps the divide in getSavingPercent from
     * dividing by zero.
     */
    public boolean hasListPrice() {
        return getListPrice() != null && getListPrice().compareTo(BigDecimal.ZERO) > 0;
    }

    @Nullable
    public String getImageUrl() {
        return (getImage() == null) ? null : getImage().getUrl();
    }

    @NonNull
    public List<ProductResource> getResources() {
        return CollectionUtils.safeList(resources);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<ProductResource> getGalleryResources() {
        final List<ProductResource> unfilteredResources = getResources();
        final List<ProductResource> filteredResources = new ArrayList<>();

        // Only video, image and no-image resources are kept, in their original order, and other
        // resource kinds are dropped.
        for(final ProductResource resource : unfilteredResources) {
            if(resource.isVideo() || resource.isImage() || resource.isNoImage()) {
                filteredResources.add(resource);
            }
        }

        return filteredResources;
    }

    @Nullable
    public Integer getImageMaxWidth() {
        final ProductResource image = getImage();
        return (image == null) ? null : image.getMaxWidth();
    }

    @NonNull
    public List<Feature> getFeatures() {
        return CollectionUtils.safeList(features);
    }

    @Nullable
    public String getOrigin() {
        return origin;
    }

    @Nullable
    public String getCatalogId() {
        // The value comes back through StringUtils.safeTrim, so it may differ from what was passed
        // to setCatalogId.
        return StringUtils.safeTrim(catalogId);
    }

    public void setCatalogId(@Nullable final String catalogId) {
        this.catalogId = catalogId;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    /**
     * A missing flag counts as false, so a product without it is treated as not for sale.
     */
    public boolean isEnabledForSale() { return enabledForSale == null ? false : enabledForSale.booleanValue(); }

    public boolean isPresale() { return presale == null ? false : presale.booleanValue(); }

    @Nullable
    public Date getPresaleEta() {
        return presaleEta;
    }

    /**
     * Returns the first tag, in list order, whose type, CSS class or value equals the argument
     * ignoring case; a null argument or no match returns null.
     */
    @Nullable
    public Tag getTagByTypeOrCssClassOrValue(@Nullable final String value) {
        Tag tag = null;

        if(value != null) {
            final List<Tag> tags = getTags();

            for(Tag productTag : tags) {
                if (value.equalsIgnoreCase(productTag.getType()) ||
                        value.equalsIgnoreCase(productTag.getCssClass()) ||
                        value.equalsIgnoreCase(productTag.getValue())) {
                    tag = productTag;
                    break;
                }
            }
        }

        return tag;
    }

    /**
     * Scans the tags in order and returns the first non-empty thumbs image, and
     * getFirstDetailImageTag does the same for the detail image.
     */
    @Nullable
    public String getFirstThumbsImageTag() {
        String result = null;

        final List<Tag> tags = getTags();
        for(final Tag t : tags) {
            if(StringUtils.isNotEmpty(t.getThumbsImage())) {
                result = t.getThumbsImage();
                break;
            }
        }

        return result;
    }

    @Nullable
    public String getFirstDetailImageTag() {
        String result = null;

        final List<Tag> tags = getTags();
        for(final Tag t : tags) {
            if(StringUtils.isNotEmpty(t.getDetailImage())) {
                result = t.getDetailImage();
                break;
            }
        }

        return result;
    }

    @Nullable
    public InstallmentPrice getPreferredInstallment() {
        return preferredInstallment;
    }

    /**
     * Returns the percentage of the discounted price related to the list price
     */
    @NonNull
    public BigDecimal getSavingPercent() {
        // The quotient is rounded down to 4 decimals before the multiply, whatever the prices'
        // scale. Example: list 13999, price 12499 gives 1500 / 13999 = 0.1071, then 10.71.
        return (hasListPrice() && price != null) ? listPrice.
                subtract(price).
                divide(listPrice, 4, BigDecimal.ROUND_DOWN).
                multiply  (BigDecimal.valueOf(100)) : BigDecimal.ZERO;
    }

}
