/*
 * Result of a login call: the card number taken from the response, together with the result code,
 * module number, error code and error message kept by SoapHelper.OCommon.
 */
package jp.co.melsalor.salonapps.model;

import jp.co.melsalor.salonapps.common.SoapHelper;

public class Login extends SoapHelper.OCommon {

    public static final String CARDNB = "cardNb";

    private long cardNb;

    public Login(long cardNb, int result, int moduleNb, String errCd, String errMsg) {
        super(result, moduleNb, errCd, errMsg);
        this.cardNb = cardNb;
    }

    public long getCardNb() {
        return cardNb;
    }

}
