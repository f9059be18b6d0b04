/*
 * Result of a login-information change call: the returned card number, plus the result code,
 * module number, error code, error message and a list of SoapHelper.MessageBean errors held by
 * SoapHelper.OCommon.
 */
package jp.co.melsalor.salonapps.model;

import java.util.List;

import jp.co.melsalor.salonapps.common.SoapHelper;

public class MypageLoginInfoChange extends SoapHelper.OCommon {

    public static final String CARDNB = "cardNb";

    private long cardNb;

    public MypageLoginInfoChange (long cardNb, int result, int moduleNb, String errCd, String errMsg, List<SoapHelper.MessageBean> errArray) {
        super(result, moduleNb, errCd, errMsg, errArray);
        this.cardNb = cardNb;
    }

    public long getCardNb() {
        return cardNb;
    }
}
