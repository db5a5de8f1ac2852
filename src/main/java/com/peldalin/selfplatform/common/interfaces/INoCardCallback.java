package com.peldalin.selfplatform.common.interfaces;

/**
 * 未绑定诊疗卡对话框的回调，见 CommonUtils.showNoCardDialog
 */
public interface INoCardCallback {
    /**
     * @param isBind true：用户选择立即绑卡；false：取消
     */
    void isBindNow(boolean isBind);
}
