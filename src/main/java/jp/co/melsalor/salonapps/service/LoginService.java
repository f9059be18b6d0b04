/*
 * Performs the member login call against a SOAP 1.2 endpoint. getLogin builds an envelope carrying
 * the company code, e-mail and password, posts it through SoapHelper with the urn:login action,
 * and turns the reply into a Login model. Parsing walks the children of the return node that
 * SoapHelper finds and copies the fields it knows. Absent fields keep 0 for numbers and null for
 * strings. A reply with no return node, or any exception while parsing, yields null, so callers
 * must check the result.
 */
package jp.co.melsalor.salonapps.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import jp.co.melsalor.salonapps.common.SoapHelper;
import jp.co.melsalor.salonapps.model.Login;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginService {
    private static final String URL = "https://soap-gateway.example/satisfa_api/services/Login.LoginHttpsSoap12Endpoint";

    /**
     * Blocks until sendRequest returns. The raw reply is logged before createModel parses it.
     */
    public Login getLogin(Context context, long companyCd, String emailAd, String password)
    {
        String request = createRequest(companyCd, emailAd, password);
        String soap = SoapHelper.sendRequest(context, URL, "urn:login", request);
        Log.d("response", "" + soap);
        return createModel(soap);
    }

    private Login createModel(String soap)
    {
        // Stays null unless the loop finishes, so a null return means there was no return node or
        // an exception was thrown while parsing.
        Login login = null;
        try {
            long cardNb = 0;
            int notify = 0;
            int rownum = 0;
            String errCd = null;
            String errMes = null;
            Document document = SoapHelper.stringToDOM(soap);
            Node returnNode = SoapHelper.findReturnNode(document.getFirstChild());
            if(returnNode == null)
            {
                return login;
            }

            NodeList valueList = returnNode.getChildNodes();
            for (int i = 0; i < valueList.getLength(); i++)
            {
                Node record = valueList.item(i);
                // Only elements in the response namespace are read; whitespace text nodes between
                // them are skipped.
                if(record.getNodeType() != Node.ELEMENT_NODE || !record.getNamespaceURI().equals("http://inout.webapi.hsp/xsd"))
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
                    case "cardNb":
                        // Long.parseLong and Integer.parseInt throw NumberFormatException on
                        // non-numeric text. The outer catch turns that into a null result and
                        // discards the fields already read.
                        cardNb = Long.parseLong(value);
                        break;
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
            // Element names not listed fall through the switch untouched. For example, a reply
            // holding only errCd and errMes yields cardNb 0, notify 0 and rownum 0, plus those two
            // strings.
            login = new Login(cardNb, notify, rownum, errCd, errMes);
        }
        catch (Exception e) {
            Log.d("response", e.toString());
        }
        return login;
    }

    private String createRequest(long companyCd, String emailAd, String password) {
        // XMLの特殊文字をエスケープする
        if(emailAd != null)
        {
            // The address is trimmed before escaping, so " user@x " is sent as "user@x". The
            // password is escaped as is and keeps its spaces.
            emailAd = TextUtils.htmlEncode(emailAd.trim());
        }
        if(password != null)
        {
            password = TextUtils.htmlEncode(password);
        }
        StringBuilder body = new StringBuilder();
        // A null e-mail or password is not escaped, and StringBuilder appends it as the text null
        // inside its element.
        body.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:act=\"http://action.webapi.hsp\" xmlns:xsd=\"http://inout.webapi.hsp/xsd\">")
            .append("   <soap:Header/>")
            .append("   <soap:Body>")
            .append("      <act:login>")
            .append("         <!--Optional:-->")
            .append("         <act:in>")
            .append("            <!--Optional:-->")
            .append("            <xsd:companyCd>").append(Long.toString(companyCd)).append("</xsd:companyCd>")
            .append("            <xsd:emailAd>").append(emailAd).append("</xsd:emailAd>")
            .append("            <xsd:password>").append(password).append("</xsd:password>")
            .append("         </act:in>")
            .append("      </act:login>")
            .append("   </soap:Body>")
            .append("</soap:Envelope>");
        return body.toString();
    }
}
