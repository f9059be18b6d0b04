/*
 * Result of a point query: the pointQt value from the response, together with the result code,
 * module number and error fields kept by SoapHelper.OCommon.
 */
package jp.co.melsalor.salonapps.model;

import jp.co.melsalor.salonapps.common.SoapHelper;

public class PointSearch extends SoapHelper.OCommon {

    public static final String POINTQT = "pointQt";

    private int pointQt;

    public PointSearch(int pointQt, int result, int moduleNb, String errCd, String errMsg) {
        super(result, moduleNb, errCd, errMsg);
        this.pointQt = pointQt;
    }

    public int getPointQt() {
        return pointQt;
    }

}
