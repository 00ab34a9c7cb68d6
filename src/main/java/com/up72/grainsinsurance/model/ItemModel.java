/*
 * Pairs an integer view-type code with an untyped payload, so one list can hold dividers,
 * information rows, banners, insurance sections, partners and logistics rows; readers check type
 * before casting data.
 */
package com.up72.grainsinsurance.model;

import java.io.Serializable;

public class ItemModel implements Serializable{

    /**
     * The codes run from 10001 to 10009 with no gaps, and each constant tags a different kind of
     * row.
     */
    public static final int ITEM_DIVIDER = 10001;
    public static final int ITEM_INFORMATION = 10002;
    public static final int HOME_BANNER = 10003;
    public static final int HOME_CARGO_INSURANCE = 10004;
    public static final int HOME_OTHER_INSURANCE = 10005;
    public static final int HOME_PARTNERS = 10006;
    public static final int LOGISTICS_TOP = 10007;
    public static final int LOGISTICS_MORE = 10008;
    public static final int LOGISTICS_CONTENT = 10009;

    public int type;
    /**
     * Serialising an ItemModel also serialises this object, so whatever is stored here must itself
     * be Serializable or writing fails.
     */
    public Object data;

    public ItemModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }

}
