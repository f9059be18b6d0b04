/*
 * Sends SOAP requests over HTTPS with a client certificate and turns the XML replies into small
 * result objects. sendRequest loads a PKCS12 key store from the app assets, builds a TLS context
 * whose server check goes to the platform trust store, POSTs the request text and returns the
 * body, or null on any failure. stringToDOM parses that body into a namespace-aware DOM.
 * findReturnNode then locates the action-namespace "return" element, and parseMessageNode reads
 * message children into MessageBean values. sendRequest also replaces the process-wide default
 * hostname verifier and SSL socket factory, so HTTPS connections opened later elsewhere in the app
 * are affected.
 */
package jp.co.melsalor.salonapps.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SoapHelper {

    // namespace
    public static final String ACTION_NAMESPACE_URI = "http://action.webapi.hsp";
    /**
     * Neither this nor INOUT_NAMESPACE_URI is read in this class; only ACTION_NAMESPACE_URI is
     * matched, in findReturnNode.
     */
    public static final String BEAN_NAMESPACE_URI = "http://bean.db.webapi.hsp/xsd";
    public static final String INOUT_NAMESPACE_URI = "http://inout.webapi.hsp/xsd";
    /**
     * Opened by sendRequest from the app's assets folder; if the asset is missing, the open throws
     * and sendRequest returns null.
     */
    public static final String CLIENT_CERT_FILE_NAME = "testuser.test.com.p12";
    /**
     * Used both to load the PKCS12 store and to init the KeyManagerFactory, so the private key
     * entry must be protected by this same password.
     */
    public static final String CLIENT_CERT_PASSWORD = "YOUR_CLIENT_CERT_PASSWORD";

    /**
     * Tag for the Log.d calls in sendRequest, which report HTTP status failures and caught
     * exceptions.
     */
    private static String TAG = "SoapHelper";

    // 差し替え前の標準ホスト名検証
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Holds the common status fields of a reply; the string constants equal the field names, and
     * nothing in this class reads them.
     */
    public static class OCommon {
        public static final String NOTIFY = "notify";
        public static final String ROWNUM = "rownum";
        public static final String ERRCD = "errCd";
        public static final String ERRMES = "errMes";
        public static final String ERRARRAY = "errArray";

        private int notify;
        private int rownum;
        private String errCd;
        private String errMes;
        private List<MessageBean> errArray;

        public OCommon(int notify, int rownum, String errCd, String errMes) {
            // Supplies a new empty list, so objects built this way never return null from
            // getErrArray.
            this(notify, rownum, errCd, errMes, new ArrayList<MessageBean>());
        }

        public OCommon(int notify, int rownum, String errCd, String errMes, List<MessageBean> errArray) {
            this.notify = notify;
            this.rownum = rownum;
            this.errCd = errCd;
            this.errMes = errMes;
            // The list is stored by reference, so later changes the caller makes to it show
            // through getErrArray.
            this.errArray = errArray;
        }

        // エラーコードがあれば true
        public boolean hasError() {
            // Only errCd decides the result: null or "" means no error even when errMes or
            // errArray hold values, while an errCd of "E1" gives true.
            return this.errCd != null && !this.errCd.isEmpty();
        }

        public int getNotify() {
            return notify;
        }

        public int getRownum() {
            return rownum;
        }

        public String getErrCd() {
            return errCd;
        }

        public String getErrMes() {
            return errMes;
        }

        public List<MessageBean> getErrArray() {
            // Returns the stored list itself, not a copy, so changes made by the caller alter this
            // object.
            return errArray;
        }
    }

    /**
     * Immutable code and text pair; parseMessageNode fills it, with "" for any part the node
     * lacks.
     */
    public static class MessageBean {
        public static final String MESCD = "mesCd";
        public static final String MESSAGE = "message";

        private String mesCd;
        private String message;

        public MessageBean(String mesCd, String message) {
            this.mesCd = mesCd;
            this.message = message;
        }

        public String getMesCd() {
            return mesCd;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Trust manager handed to the SSLContext in sendRequest; its server-side check is the one that
     * runs during the client handshake.
     */
    private static class CustomTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        // サーバ証明書は端末標準の信頼ストアで検証する
        CustomTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // Takes the first manager and casts it; if that is not an X509TrustManager the cast
            // throws, the constructor fails, and sendRequest catches it and returns null.
            defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        }

        public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {}
        @Override
        public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
            // Throws CertificateException for an untrusted chain, which aborts the handshake; in
            // sendRequest that surfaces as an exception and a null result.
            defaultTrustManager.checkServerTrusted(cert, authType);
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    // SOAPリクエストを送信し、レスポンス本文を返す（失敗時は null）
    public static String sendRequest(Context context, String urlWithParams, String soapAction, String inout) {

        // Declared outside the try so the finally block can disconnect and close whatever was
        // opened before a failure.
        HttpsURLConnection connection = null;
        DataOutputStream dos = null;
        BufferedReader br = null;
        // Stays null unless a 200 reply is fully read, so every non-200 status and every exception
        // yields null.
        String str = null;

        try {

            URL url = new URL(urlWithParams);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
                }
            };
            // Set before openConnection, because a new HttpsURLConnection takes the default
            // verifier at construction; this also changes the default for every later connection
            // in the process.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            // クライアント証明書のセットアップ
            KeyStore keyKeyStoreP12 = KeyStore.getInstance("PKCS12");
            InputStream in = context.getResources().getAssets().open(CLIENT_CERT_FILE_NAME);
            // A wrong password or a damaged file throws here; the catch below turns that into a
            // null return.
            keyKeyStoreP12.load(in, CLIENT_CERT_PASSWORD.toCharArray());
            in.close();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(keyKeyStoreP12, CLIENT_CERT_PASSWORD.toCharArray());

            TrustManager[] tManager = { new SoapHelper.CustomTrustManager() };
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(keyManagerFactory.getKeyManagers(), tManager, new SecureRandom());
            connection                    = (HttpsURLConnection) url.openConnection();
            // This default is set after openConnection, so this connection relies on the explicit
            // setSSLSocketFactory on the next line, which must happen before getOutputStream
            // connects.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            connection.setSSLSocketFactory(sc.getSocketFactory());

            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", soapAction);
            // Sends the action as a separate header together with the SOAP 1.2 media type, rather
            // than as a parameter of the content type.
            connection.setRequestProperty("Content-Type", "application/soap+xml");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // RequestParameterを書き込む
            dos = new DataOutputStream(connection.getOutputStream());
            // writeBytes writes only the low 8 bits of each char, so inout must hold characters
            // below 256; for example, "あ" (U+3042) would go out as the single byte 0x42.
            dos.writeBytes(inout);
            dos.flush();
            dos.close();

            // Responseのステータスが200以外ならエラー
            if (connection.getResponseCode() != 200) {
                Log.d(TAG, "HTTP ERROR, " + connection.getResponseCode() + ", " + connection.getResponseMessage());

            // Responseのステータスが200ならREsponseを読込む
            } else {
                // No charset is given, so the reader decodes with the platform default charset.
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    // Every line ending becomes '\r', including after the last line, so "a\r\nb\n"
                    // comes back as "a\rb\r".
                    buffer.append('\r');
                }
                br.close();
                str = buffer.toString();
            }

        } catch (Exception e) {
            // Covers URL, certificate, TLS and I/O failures alike; callers cannot tell them apart,
            // because each one returns null.
            Log.d(TAG, e.toString());
            str = null;

        } finally {
            if (connection != null) {
                // On the normal path both streams are already closed; these closes matter only
                // when an exception left one open, and any close errors are ignored.
                connection.disconnect();
            }

            if (dos != null) {
                try { dos.close();  } catch (Exception e) {}
            }

            if (br != null) {
                try { br.close(); } catch (Exception e) {}
            }
        }

        return str;
    }

    /**
     * Returns null when parsing fails, and also when xml is null, because the resulting exception
     * is caught and dropped.
     */
    public static Document stringToDOM(String xml){
        Document doc = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required because findReturnNode compares getNamespaceURI and
            // getLocalName, which a parser without namespace support leaves null.
            factory.setNamespaceAware(true);
            // DOCTYPE（外部エンティティ）を拒否する。未対応のパーサでは無視する
            try {
                // With this feature set, any input that contains a DOCTYPE fails to parse, and the
                // method returns null.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {}
            DocumentBuilder builder = factory.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = builder.parse(is);

        } catch (Exception e) {

        }
        return doc;
    }

    /**
     * Depth-first pre-order search that returns the first element in ACTION_NAMESPACE_URI named
     * "return", or null. Every node visited must have a namespace URI: a Document node or an
     * element without a namespace throws NullPointerException, so pass an element such as the
     * document element.
     */
    public static Node findReturnNode(Node node) {

        if (node.getNamespaceURI().equals(ACTION_NAMESPACE_URI) && node.getLocalName().equals("return")) {
            return node;
        }

        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Text and whitespace nodes are skipped, because their namespace and local name are
            // null and would throw in the check above.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                n = findReturnNode(n);
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * Reads each child element's first child value into mesCd or message; names other than these
     * two are ignored, and if a name repeats, the last value wins.
     */
    public static SoapHelper.MessageBean parseMessageNode(Node messageNode) {

        String mesCd = "";
        String message = "";

        NodeList mesNodelist = messageNode.getChildNodes();
        for ( int i=0; i< mesNodelist.getLength(); i++ ) {

            Node n = mesNodelist.item(i);

            Node firstChild = n.getFirstChild();
            // Skips empty elements and whitespace text nodes; the latter have no children, so they
            // never reach the switch, which would throw on their null local name.
            if ( firstChild == null) {
                continue;
            }

            // For an element whose first child is another element rather than text, this value is
            // null, and null is then stored.
            String value = firstChild.getNodeValue();

            switch (n.getLocalName()) {
                case "mesCd":
                    mesCd = value;
                    break;
                case "message":
                    message = value;
                    break;
            }
        }
        return new SoapHelper.MessageBean(mesCd, message);
    }

}
