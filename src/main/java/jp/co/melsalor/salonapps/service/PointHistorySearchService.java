/*
 * Fetches a member's point history from a SOAP 1.2 endpoint. The window runs from three years ago
 * to today, held as yyyyMMdd integers fixed when the service is constructed. The two public
 * methods differ only in the dispCnt sent: 1 for the latest entry and DISP_CNT for the full list.
 * The reply becomes a PointHistorySearch holding one Record per beanList element, plus notify,
 * rownum and error fields. A missing return node, or any exception, yields null.
 */
package jp.co.melsalor.salonapps.service;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.melsalor.salonapps.common.SoapHelper;
import jp.co.melsalor.salonapps.model.PointHistorySearch;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PointHistorySearchService {
    /**
     * Row count sent as dispCnt by the full search.
     */
    public static final int DISP_CNT = 100;
    /**
     * Used only by the constructor, with the default locale and time zone.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    private int todayInt;
    private int threeYearsAgoInt;
    public PointHistorySearchService() {
        // 3年前までのデータを取る
        Date date = new Date(System.currentTimeMillis());
        // yyyyMMdd read as an int keeps date order. For example, day 5 of month 3 in year Y
        // becomes Y*10000 + 305.
        todayInt = Integer.parseInt(formatter.format(date));
        // 3年前の日付 (2月29日からは2月28日)
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -3);
        // Both bounds are fixed here, so an instance kept past midnight still searches up to the
        // day it was created.
        threeYearsAgoInt = Integer.parseInt(formatter.format(calendar.getTime()));
    }

    public PointHistorySearch getLatestPointHistorySearch(Context context, long cardNb, long companyCd)
    {
        // Same window as the full search, but only one row is requested.
        return getPointHistorySearch(context, cardNb, companyCd, threeYearsAgoInt, todayInt, 1);
    }

    public PointHistorySearch getPointHistorySearch(Context context, long cardNb, long companyCd)
    {
        return getPointHistorySearch(context, cardNb, companyCd, threeYearsAgoInt, todayInt, DISP_CNT);
    }
    /**
     * Logs both the request and the raw reply. Blocks until sendRequest returns, then parses.
     */
    private PointHistorySearch getPointHistorySearch(Context context, long cardNb, long companyCd, int searchPeriodFrom, int searchPeriodTo, int disp_cnt)
    {
        final String URL = "https://soap-gateway.example/satisfa_api/services/PointHistorySearch.PointHistorySearchHttpsSoap12Endpoint";

        String request = createRequest(cardNb, companyCd, searchPeriodFrom, searchPeriodTo, disp_cnt);
        Log.d("request", request);
        String soap = SoapHelper.sendRequest(context, URL, "urn:getPointHistory", request);
        Log.d("response", "" + soap);
        return createModel(soap);
    }

    private PointHistorySearch createModel(String soap)
    {
        PointHistorySearch pointHistorySearch = null;
        try {
            int notify = 0;
            int rownum = 0;
            String errCd = null;
            String errMes = null;
            // Gets one Record per beanList element in reply order. It stays empty when there are
            // none.
            List<PointHistorySearch.Record> records = new ArrayList<>();
            Document document = SoapHelper.stringToDOM(soap);
            Node returnNode = SoapHelper.findReturnNode(document.getFirstChild());
            if(returnNode == null)
            {
                return pointHistorySearch;
            }

            NodeList valueList = returnNode.getChildNodes();
            for (int i = 0; i < valueList.getLength(); i++)
            {
                Node record = valueList.item(i);
                if(record.getNodeType() != Node.ELEMENT_NODE || !record.getNamespaceURI().equals("http://inout.webapi.hsp/xsd"))
                {
                    continue;
                }
                // beanList elements hold nested fields, so they go to getHistoryRecords instead of
                // the text switch below.
                if(record.getNodeType() == Node.ELEMENT_NODE && record.getLocalName().equals("beanList"))
                {
                    // 取得したポイントデータリスト
                    records.add(getHistoryRecords(record));
                    continue;
                }
                Node firstkid = record.getFirstChild(); // #text要素を取得する
                if (firstkid == null) // #text要素がない場合(デフォルト)
                {
                    continue;
                }

                String value = firstkid.getNodeValue();
                switch(record.getLocalName())
                {
                    case "notify":
                        notify = Integer.parseInt(value);
                        break;
                    case "rownum":
                        rownum = Integer.parseInt(value);
                        break;
                    case "errCd":
                        errCd = value;
                        break;
                    case "errMes":
                        errMes = value;
                        break;
                }
            }
            // Example: a reply with two beanList elements and rownum 2 yields a two-record list
            // with rownum 2. notify stays 0 if absent.
            pointHistorySearch = new PointHistorySearch(records, notify, rownum, errCd, errMes);
        }
        catch (Exception e) {
            Log.d("response", e.toString());
        }
        return pointHistorySearch;
    }

    // beanListノードからポイント履歴1件を読み取る
    private PointHistorySearch.Record getHistoryRecords(Node beanListNode)
    {
        // These defaults stand for fields missing from the beanList element.
        int kaiageDt = 0;
        String tenpoNa = "";
        String reason = "";
        int addpointQt = 0;
        int rejiNb = 0;

        NodeList valueList = beanListNode.getChildNodes();
        for (int i = 0; i < valueList.getLength(); i++)
        {
            Node record = valueList.item(i);
            // The child fields use a different namespace from the outer reply, so this filter
            // checks the bean namespace instead.
            if(record.getNodeType() != Node.ELEMENT_NODE || !record.getNamespaceURI().equals("http://bean.db.webapi.hsp/xsd"))
            {
                continue;
            }
            Node firstkid = record.getFirstChild(); // #text要素を取得する
            if (firstkid == null) // #text要素がない場合(デフォルト)
            {
                continue;
            }
            String value = firstkid.getNodeValue();
            switch(record.getLocalName())
            {
                case "kaiageDt":
                    // Non-numeric text in kaiageDt, addpointQt or rejiNb throws
                    // NumberFormatException. createModel's catch turns that into a null result for
                    // the whole search.
                    kaiageDt = Integer.parseInt(value);
                    break;
                case "tenpoNa":
                    tenpoNa = value;
                    break;
                case "reason":
                    reason = value;
                    break;
                case "addpointQt":
                    addpointQt = Integer.parseInt(value);
                    break;
                case "rejiNb":
                    rejiNb = Integer.parseInt(value);
                    break;
            }
        }
        return new PointHistorySearch.Record(kaiageDt, tenpoNa, reason, addpointQt, rejiNb);
    }

    /**
     * Each period element is included only when its value is positive, while dispCnt is always
     * sent. For example, from 0, to todayInt and count 100 would send only searchPeriodTo and
     * dispCnt 100. All values are numeric, so no escaping is needed.
     */
    private String createRequest(long cardNb, long companyCd, int searchPeriodFrom, int searchPeriodTo, int disp_cnt) {
        StringBuilder body = new StringBuilder();
        body.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:act=\"http://action.webapi.hsp\" xmlns:xsd=\"http://inout.webapi.hsp/xsd\">")
            .append("   <soap:Header/>")
            .append("   <soap:Body>")
            .append("      <act:getPointHistory>")
            .append("         <!--Optional:-->")
            .append("         <act:in>")
            .append("            <!--Optional:-->")
            .append("            <xsd:cardNb>").append(Long.toString(cardNb)).append("</xsd:cardNb>")
            .append("            <xsd:companyCd>").append(Long.toString(companyCd)).append("</xsd:companyCd>")
            .append(searchPeriodFrom > 0 ? ("            <xsd:searchPeriodFrom>" + Integer.toString(searchPeriodFrom) + "</xsd:searchPeriodFrom>"): "")
            .append(searchPeriodTo > 0 ? ("            <xsd:searchPeriodTo>" + Integer.toString(searchPeriodTo) + "</xsd:searchPeriodTo>"): "")
            .append("            <xsd:dispCnt>").append(Integer.toString(disp_cnt)).append("</xsd:dispCnt>")
            .append("         </act:in>")
            .append("      </act:getPointHistory>")
            .append("   </soap:Body>")
            .append("</soap:Envelope>");
        return body.toString();
    }
}
