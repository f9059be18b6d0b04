/*
 * Holds the result of a point history query: a list of Record rows, each carrying kaiageDt,
 * tenpoNa, rejiNb, reason and addpointQt, plus the result and error fields kept by
 * SoapHelper.OCommon. The five string constants match those Record field names.
 */
package jp.co.melsalor.salonapps.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.common.SoapHelper;

public class PointHistorySearch extends SoapHelper.OCommon {

    public static final String KAIAGEDT = "kaiageDt";
    public static final String TENPONA = "tenpoNa";
    public static final String REJINB = "rejiNb";
    public static final String REASON = "reason";
    public static final String ADDPOINTQT = "addpointQt";

    private List<Record> records = new ArrayList<>();

    public PointHistorySearch(List<Record> records,
                              int result,
                              int moduleNb,
                              String errCd,
                              String errMsg) {
        super(result, moduleNb, errCd, errMsg);
        // The list passed in replaces the empty ArrayList from the field initializer, so records
        // is null whenever the caller passes null.
        this.records = records;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * Returns the first element, or null for an empty list; whichever row the caller placed first
     * is the one treated as latest.
     */
    public Record getLatestRecord() {
        return records.size() > 0 ? records.get(0) : null;
    }

    public static class Record {
        private int kaiageDt;
        private String tenpoNa;
        private int rejiNb;
        private String reason;
        private int addpointQt;

        /**
         * Arguments come in the order kaiageDt, tenpoNa, reason, addpointQt, rejiNb, which differs
         * from the field order, so two of the ints can be swapped without any compile error.
         */
        public Record(int kaiageDt,
                      String tenpoNa,
                      String reason,
                      int addpointQt,
                      int rejiNb) {
            this.kaiageDt = kaiageDt;
            this.tenpoNa = tenpoNa;
            this.reason = reason;
            this.addpointQt = addpointQt;
            this.rejiNb = rejiNb;
        }

        public int getKaiageDt() {
            return kaiageDt;
        }
        public String getTenpoNa() {
            return tenpoNa;
        }
        public int getRejiNb() {
            return rejiNb;
        }
        public String getReason() {
            return reason;
        }
        public int getAddpointQt() {
            return addpointQt;
        }

        // kaiageDt is a yyyyMMdd number; returns "yy/MM/dd"
        public String getKaiageDtYYMMDD() {
            // Integer.toString on 12345678 gives "12345678", and the three substrings turn that
            // into "34/56/78"; a value with fewer than eight digits makes substring throw
            // StringIndexOutOfBoundsException.
            String kaiageDtStr = Integer.toString(kaiageDt);
            // Logs the raw value at debug level under the "response" tag on every call.
            Log.d("response", "kaiageDt = " + kaiageDtStr);
            return kaiageDtStr.substring(2,4) + "/" + kaiageDtStr.substring(4,6) + "/" + kaiageDtStr.substring(6,8);
        }
    }
}
