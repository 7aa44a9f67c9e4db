/*
 * Pairs an item identifier with its warranty options and, on read, returns those options with a
 * no-warranty entry included and sorted.
 */
package com.pellenia.pellenia.models.checkout.network;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductWarranty {

    private String xid;
    private List<Warranty> warranties;

    public ProductWarranty(String xid, List<Warranty> warranties) {
        this.xid = xid;
        this.warranties = warranties;
    }

    public String getXid() {
        return xid;
    }

    /**
     * Builds a new list on each call and leaves the stored one untouched: for a stored [B, A] it
     * copies, adds Warranty.factoryInstance() when contains finds no equal entry, then sorts by
     * Warranty's natural order. A null or empty list skips all this and goes through
     * CollectionUtils.safeList, so no default entry is added.
     */
    public List<Warranty> getWarranties() {
        List<Warranty> warrantyList;
        if (CollectionUtils.isNotEmpty(warranties)) {
            warrantyList = new ArrayList<>(warranties);
            final Warranty withoutWarranty = Warranty.factoryInstance();
            if (!warrantyList.contains(withoutWarranty)) {
                warrantyList.add(withoutWarranty);
            }
            Collections.sort(warrantyList);
        } else {
            warrantyList = CollectionUtils.safeList(warranties);
        }
        return warrantyList;
    }

    public void setWarranties(List<Warranty> warranties) {
        this.warranties = warranties;
    }
}
