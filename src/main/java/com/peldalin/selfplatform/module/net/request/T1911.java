/*
 * Request body that extends TBody with a single ItemID string and plain accessors.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1911 extends TBody {
    //项目ID
    private String ItemID;

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String itemID) {
        ItemID = itemID;
    }
}
