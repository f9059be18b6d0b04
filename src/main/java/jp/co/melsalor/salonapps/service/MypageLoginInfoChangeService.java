/*
 * Sends a member-info update to the MemberRegist SOAP 1.2 endpoint with the urn:mergeMemberInfo
 * action and returns the parsed reply. The request carries the card number, company code, e-mail
 * and password. Parsing reads the same scalar fields as the login reply and also gathers every
 * errArray element, in document order, into a list of SoapHelper.MessageBean. A missing return
 * node, or any exception while parsing, gives null.
 */
package jp.co.melsalor.salonapps.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.common.SoapHelper;
import jp.co.melsalor.salonapps.model.MypageLoginInfoChange;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MypageLoginInfoChangeService {
    /**
     * Blocks until sendRequest returns. The raw reply is logged, then parsed; callers must handle
     * a null result.
     */
    public MypageLoginInfoChange changeLoginInfo(Context context, long cardNb, long companyCd, String emailAd, String password)
    {
        final String URL = "https://soap-gateway.example/satisfa_api/services/MemberRegist.MemberRegistHttpsSoap12Endpoint";

        String request = createRequest(cardNb, companyCd, emailAd, password);
        String soap = SoapHelper.sendRequest(context, URL, "urn:mergeMemberInfo", request);
        Log.d("response", "" + soap);
        return createModel(soap);
    }

    private MypageLoginInfoChange createModel(String soap)
    {
        MypageLoginInfoChange mypage = null;
        try {
            long cardNb = 0;
            int notify = 0;
            int rownum = 0;
            String errCd = null;
            String errMes = null;
            // Gets one entry per errArray element. It stays empty, not null, when the reply has
            // none.
            List<SoapHelper.MessageBean> errArray = new ArrayList<>();
            Document document = SoapHelper.stringToDOM(soap);
            Node returnNode = SoapHelper.findReturnNode(document.getFirstChild());
            if(returnNode == null)
            {
                return mypage;
            }

            NodeList valueList = returnNode.getChildNodes();
            for (int i = 0; i < valueList.getLength(); i++)
            {
                Node record = valueList.item(i);
                if(record.getNodeType() != Node.ELEMENT_NODE || !record.getNamespaceURI().equals("http://inout.webapi.hsp/xsd"))
                {
                    continue;
                }
                // errArray elements are passed whole to parseMessageNode and kept out of the text
                // switch below, because their content is nested elements rather than a single text
                // value.
                if(record.getNodeType() == Node.ELEMENT_NODE && record.getLocalName().equals("errArray"))
                {
                    // 詳細エラー用リスト
                    errArray.add(SoapHelper.parseMessageNode(record));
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
                        // Non-numeric text here or in notify or rownum throws
                        // NumberFormatException. The outer catch then returns null, discarding
                        // errArray entries already collected.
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
            // Example: a reply with errCd, errMes and two errArray elements yields cardNb 0,
            // notify 0, rownum 0, those two strings, and a two-entry list.
            mypage = new MypageLoginInfoChange(cardNb, notify, rownum, errCd, errMes, errArray);
        }
        catch (Exception e) {
            Log.d("response", e.toString());
        }
        return mypage;
    }

    private String createRequest(long cardNb, long companyCd, String emailAd, String password) {
        // メールアドレスのスペース(空白とか)を取り除き、XMLの特殊文字をエスケープする。
        if(emailAd != null)
        {
            emailAd = TextUtils.htmlEncode(emailAd.trim());
        }
        if(password != null)
        {
            password = TextUtils.htmlEncode(password);
        }
        StringBuilder body = new StringBuilder();
        // The company code goes into the nyutenpoCd element, and torokuKoushinKb is always sent as
        // U. All values are numeric or escaped, but a null e-mail or password is appended as the
        // text null.
        body.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:act=\"http://action.webapi.hsp\" xmlns:xsd=\"http://inout.webapi.hsp/xsd\">")
        .append("   <soap:Header/>")
        .append("   <soap:Body>")
        .append("      <act:mergeMemberInfo>")
        .append("         <!--Optional:-->")
        .append("         <act:in>")
        .append("            <!--Optional:-->")
        .append("            <xsd:torokuKoushinKb>U</xsd:torokuKoushinKb>")
            .append("            <xsd:nyutenpoCd>").append(Long.toString(companyCd)).append("</xsd:nyutenpoCd>")
            .append("            <xsd:cardNb>").append(Long.toString(cardNb)).append("</xsd:cardNb>")
            .append("            <xsd:emailAd>").append(emailAd).append("</xsd:emailAd>")
            .append("            <xsd:password>").append(password).append("</xsd:password>")
        .append("         </act:in>")
        .append("      </act:mergeMemberInfo>")
        .append("   </soap:Body>")
        .append("</soap:Envelope>");
        return body.toString();
    }
}
