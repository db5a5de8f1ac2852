package com.peldalin.selfplatform.module.net.connector.implement.gResponse;

//切换用户
public class G5110 extends GBase {
}
