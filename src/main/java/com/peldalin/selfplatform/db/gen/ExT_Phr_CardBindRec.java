package com.peldalin.selfplatform.db.gen;

/**
 * A bound card as the screens use it: the entity plus its display form. Gson fills it from the
 * card list replies (function 5310), so it must not declare a field named like one of its
 * parent's (Gson rejects two fields with the same JSON name); its own field is transient.
 */
public class ExT_Phr_CardBindRec extends T_Phr_CardBindRec {

    /** Set by setCardNoWithNoFormat: the card number text is shown as it is. */
    private transient boolean mNoFormat;

    public ExT_Phr_CardBindRec() {
    }

    /**
     * 卡号显示格式：每4位一组，用一个空格隔开，如 "6222021234567890" -> "6222 0212 3456 7890"，
     * "100001" -> "1000 01"。原有空白先去掉；含字母数字以外字符的文本、以及用
     * setCardNoWithNoFormat 设置的文本原样返回；没有卡号时返回 ""。
     */
    public String getCardNoFormat() {
        String cardNo = getCardNo();
        if (cardNo == null) {
            return "";
        }
        if (mNoFormat) {
            return cardNo;
        }
        String plain = cardNo.replaceAll("\\s+", "");
        if (!plain.matches("[0-9A-Za-z]+")) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i += 4) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(plain, i, Math.min(i + 4, plain.length()));
        }
        return sb.toString();
    }

    /**
     * Stores text in place of a card number (for example a "no card bound" prompt). getCardNo()
     * returns it verbatim and getCardNoFormat() does not regroup it.
     */
    public void setCardNoWithNoFormat(String text) {
        setCardNo(text);
        mNoFormat = true;
    }

}
