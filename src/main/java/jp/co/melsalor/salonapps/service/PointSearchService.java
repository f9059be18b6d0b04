/*
 * Fetches a customer's point balance over SOAP. getPointSearch builds a SOAP 1.2 envelope for the
 * urn:getPointZndk action from the card number, sends it through SoapHelper with the given
 * Context, and hands the raw reply to createModel. createModel parses the reply into a DOM, finds
 * its return element through SoapHelper and copies the known child values into a PointSearch. The
 * class keeps no state, so each call stands on its own.
 */
package jp.co.melsalor.salonapps.service;

import android.content.Context;
import android.util.Log;

import jp.co.melsalor.salonapps.common.SoapHelper;
import jp.co.melsalor.salonapps.model.PointSearch;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PointSearchService {

    /**
     * ポイント取得
     *
     * @param c      コンテキスト
     * @param CardNb お客様番号(カード番号)
     * @return ポイント情報
     */
    public PointSearch getPointSearch(Context c, long CardNb) {
        final String url = "https://crmapi.example/satisfa_api/services/PointSearch.PointSearchHttpsSoap12Endpoint";

        final String method = "urn:getPointZndk";

        String request = createRequest(CardNb);
        Log.d("request", request);

        String response = SoapHelper.sendRequest(c, url, method, request);
        // Concatenating with an empty string makes a null response log as the text null; that null
        // still goes on to createModel.
        Log.d("response", "" + response);

        return createModel(response);
    }

    /**
     * Returns null when no return element is found or when any step throws, for example a
     * non-numeric pointQt such as 12.5 making Integer.parseInt fail. Otherwise, fields missing
     * from the reply keep their defaults: a reply carrying only pointQt 120 yields
     * PointSearch(120, 0, 0, null, null). If an element appears twice, the later value wins, and
     * unknown element names are ignored.
     */
    private PointSearch createModel(String response) {
        String errCd = null;
        String errMes = null;
        int pointQt = 0;
        int notify = 0;
        int rownum = 0;

        try {
            Document root = SoapHelper.stringToDOM(response);
            Node returnNode = SoapHelper.findReturnNode(root.getFirstChild());

            if (null == returnNode) {
                return null;
            }
            else{
                NodeList values = returnNode.getChildNodes();
                for (int i = 0; i < values.getLength(); i++) {
                    Node value = values.item(i);
                    // Only element children in the reply's xsd namespace are read; whitespace
                    // text nodes between them are skipped.
                    if (value.getNodeType() == Node.ELEMENT_NODE && value.getNamespaceURI().equals("http://inout.webapi.hsp/xsd")) {
                        Node text = value.getFirstChild();
                        // An empty element such as <xsd:errCd/> has no child text node, so its
                        // field keeps the default.
                        if (null == text) {
                            continue;
                        }

                        String v = text.getNodeValue();
                        switch (value.getLocalName()) {
                            case "pointQt":
                                pointQt = Integer.parseInt(v);
                                break;
                            case "notify":
                                notify = Integer.parseInt(v);
                                break;
                            case "rownum":
                                rownum = Integer.parseInt(v);
                                break;
                            case "errCd":
                                errCd = v;
                                break;
                            case "errMes":
                                errMes = v;
                                break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.d("response", e.toString());
            return null;
        }

        return new PointSearch(pointQt, notify, rownum, errCd, errMes);
    }

    /**
     * The card number is written with Long.toString, so it holds only digits and an optional minus
     * sign and needs no XML escaping; card 1234 becomes <xsd:cardNb>1234</xsd:cardNb>. The xsd
     * prefix declared on the envelope is the same namespace that createModel uses to filter reply
     * elements.
     */
    private String createRequest(long CardNb) {
        StringBuilder sb = new StringBuilder();

        sb.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:act=\"http://action.webapi.hsp\" xmlns:xsd=\"http://inout.webapi.hsp/xsd\">");
        sb.append("   <soap:Header/>");
        sb.append("   <soap:Body>");
        sb.append("      <act:getPointZndk>");
        sb.append("         <!--Optional:-->");
        sb.append("         <act:in>");
        sb.append("            <!--Optional:-->");
        sb.append("            <xsd:cardNb>" + Long.toString(CardNb) + "</xsd:cardNb>");
        sb.append("         </act:in>");
        sb.append("      </act:getPointZndk>");
        sb.append("   </soap:Body>");
        sb.append("</soap:Envelope>");

        return sb.toString();
    }
}
