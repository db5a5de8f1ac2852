/*
 * Request body that adds the paging values PageNum and ReturnNum on top of T2010. Both are kept as
 * strings, so nothing in this class checks that they are numeric or positive.
 */
package com.peldalin.selfplatform.module.net.request;

public class T2011 extends T2010{
    //公告开始页
    private String PageNum;

    //公告数量
    private String ReturnNum;

    public String getPageNum() {
        return PageNum;
    }

    public void setPageNum(String pageNum) {
        PageNum = pageNum;
    }

    public String getReturnNum() {
        return ReturnNum;
    }

    public void setReturnNum(String returnNum) {
        ReturnNum = returnNum;
    }
}
