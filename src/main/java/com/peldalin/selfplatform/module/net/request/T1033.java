/*
 * Request body that extends TBody with a single RecordId string and plain accessors.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1033 extends TBody {
    //查询信息ID
    private String RecordId;

    public String getRecordId() {
        return RecordId;
    }

    public void setRecordId(String recordId) {
        RecordId = recordId;
    }
}
