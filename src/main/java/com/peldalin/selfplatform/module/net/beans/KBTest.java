package com.peldalin.selfplatform.module.net.beans;

/**
 * Health encyclopaedia lab-test entry (报告解读): what a test measures and how to read it.
 */
public class KBTest {
    //化验项目名称
    private String TestName;

    //内容
    private String TestContent;

    public String getTestName() {
        return TestName;
    }

    public String getTestContent() {
        return TestContent;
    }
}
