package com.peldalin.selfplatform.module.net.request;

/**
 * Price item count (2010); T2011 adds the page fields, so PageNum/ReturnNum must not be declared here.
 */
public class T2010 extends TBody {
    //拼音码
    private String PinYinCode;

    //类型 1药品 2服务
    private String Type;

    public String getPinYinCode() {
        return PinYinCode;
    }

    public void setPinYinCode(String pinYinCode) {
        PinYinCode = pinYinCode;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
