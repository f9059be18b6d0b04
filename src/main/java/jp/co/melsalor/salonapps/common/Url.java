/*
 * Central table of server addresses, kept as string constants. Most are built by joining URL_HOME
 * with a service path, so one change to URL_HOME moves them all. The ENDPOINT_* values and
 * URL_SOAP are written out in full on another host and do not depend on URL_HOME or on each other.
 * All are compile-time constants, so the compiler copies their values into the classes that use
 * them; after a change, those classes must be recompiled to see the new value. The modifier order
 * varies between static final and final static, but the two forms mean the same thing.
 */
package jp.co.melsalor.salonapps.common;

public class Url {

    /**
     * Must end with "/" because every path below is appended directly, with no separator added.
     */
    public static final String URL_HOME = "https://app-service.example/";

    public static final String SET_SHARE_CODE = URL_HOME + "index.php/services/member/setShareCode";

    public static final String GET_LIST_COUPON = URL_HOME + "index.php/services/coupon/getListCoupon"; // クーポンリスト取得
    public static final String GET_DETAIL_MENU = URL_HOME + "index.php/services/menu/getDetailMenu"; // メニュー情報取得
    
    public static final String GET_LIST_MESSAGE = URL_HOME + "index.php/services/message/getListMessage"; // メッセージリスト情報取得
    
    public static final String GET_LIST_SCHOOL = URL_HOME + "index.php/services/school/getListSchool";
    public static final String GET_DETAIL_SHOP = URL_HOME + "index.php/services/shop/getDetailShop"; // 店舗詳細情報取得
    public static final String GET_LIST_SHOP = URL_HOME + "index.php/services/shop/getListShop"; // 店舗リスト情報取得
    public static final String GET_LIST_CAT = URL_HOME + "index.php/services/shop/getListCatShop"; // カテゴリーリスト情報取得
    public static final String GET_LIST_IMAGE_TOP = URL_HOME + "index.php/services/image/getListImage"; // トップ画像
    public static final String GET_LIST_IMAGE_TOP_NEW = URL_HOME + "index.php/services/image/getListImageNew"; // トップ画像
    public static final String SET_DEVICE_ID = URL_HOME + "index.php/services/device/setDevice"; // デバイス情報送信
    public static final String SET_FAVORITE = URL_HOME + "index.php/services/shop/setFavorite"; // お気に入り登録
    public static final String REMOVE_FAVORITE = URL_HOME + "index.php/services/shop/delFavorite"; // お気に入り削除
    /**
     * A static image file, unlike the neighbouring entries, which all point into the
     * index.php/services tree.
     */
    public static final String GET_COUPON_LINK_IMAGE = URL_HOME + "images/top_coupon_bunner.png";
    public static final String ADD_STAMP = URL_HOME + "index.php/services/coupon/setStamp"; //スタンプの追加
    public static final String NOTIFICATION = URL_HOME + "index.php/services/default/notification"; //未読フラグの追加
    public static final String GET_COMPANY = URL_HOME + "index.php/services/setting/getCompany";
    public static final String GET_STAFF_LIST = URL_HOME + "index.php/services/staff/getList";
    public static final String GET_STAFF_DETAIL = URL_HOME + "index.php/services/staff/getDetail";
    public static final String SET_HAIR_FAVORITE = URL_HOME + "index.php/services/hair/setFavorite"; //アイテムお気に入り追加
    public static final String UNSET_HAIR_FAVORITE = URL_HOME + "index.php/services/hair/delFavorite"; //アイテムお気に入り削除
    public static final String GET_HAIR_LIST = URL_HOME + "index.php/services/hair/getList"; //ヘアアイテム(デザイン)リスト取得
    public static final String GET_HAIR_LIST_NEW = URL_HOME + "index.php/services/hair/getListNew"; //ヘアアイテム(デザイン)リスト取得 new
    public static final String GET_HAIR_BY_TAG = URL_HOME + "index.php/services/hair/getTagList"; //ヘアアイテム タグ別リスト取得
    public static final String GET_HAIR_DETAIL = URL_HOME + "index.php/services/hair/getDetail"; //ヘアアイテム(デザイン)詳細取得
    /**
     * Same path as SET_MENBER_INFO; these are separate constants, so editing one leaves the other
     * unchanged.
     */
    public static final String SET_MEMBER_INFO = URL_HOME + "index.php/services/member/setMemberInfo"; //マイページ　登録情報を変更する。

    public static final String QUESTION_DISPLAY_CHECK = URL_HOME + "index.php/services/device/question_display_check"; // アンケート表示のチェック

    public static final String GET_CHECK_CAT = URL_HOME + "index.php/services/shop/checkOptionUncategozied"; //カテゴリーの存在チェック

    // ONLINE SHOP
    public static final String GET_ONLINE_SHOP_LIST = URL_HOME + "index.php/services/onlineShop/getList";
    public static final String GET_ONLINE_SHOP_DETAIL = URL_HOME + "index.php/services/onlineShop/getDetail";
    public static final String GET_ONLINE_SHOP_SET_FAVORITE = URL_HOME + "index.php/services/onlineShop/setFavorite";
    public static final String GET_ONLINE_SHOP_DEL_FAVORITE = URL_HOME + "index.php/services/onlineShop/delFavorite";
    public final static String GET_TOP_INFO = URL_HOME + "index.php/services/app/getTopInfo";   // TOP画面に表示するリンク情報用URL
    public final static String GET_ONLINE_SHOP_RECOMMEND = URL_HOME + "index.php/services/recommendItem/getList"; //オススメアイテムリスト取得

    /**
     * Full addresses that do not use URL_SOAP; changing URL_SOAP does not move any of these four
     * endpoints.
     */
    public static final String ENDPOINT_LOGIN = "https://point-api.example/satisfa_api/services/Login.LoginHttpsSoap12Endpoint";
    public static final String ENDPOINT_POINT_SEARCH = "https://point-api.example/satisfa_api/services/PointSearch.PointSearchHttpsSoap12Endpoint"; //ポイント　ユーザ情報取得API
    public static final String ENDPOINT_POINT_HISTORY_SEARCH = "https://point-api.example/satisfa_api/services/PointHistorySearch.PointHistorySearchHttpsSoap12Endpoint"; //ポイント　ポイント履歴一覧API
    public static final String ENDPOINT_POINT_MYPAGE_LOGININFO_CHANGE =  "https://point-api.example/satisfa_api/services/MemberRegist.MemberRegistHttpsSoap12Endpoint"; //マイページ　登録情報を変更する。

    /**
     * Only a host root; no constant in this class is built from it.
     */
    public static final String URL_SOAP = "https://point-api.example/";

    // Push
    public final static String SET_DEVICE_TOKEN = URL_HOME + "index.php/services/device/setDeviceToken"; // DEVICE TOKEN
    public final static String SET_NOTIFICATION = URL_HOME + "index.php/services/device/setAcceptNotification";
    public final static String GET_MEMBERS_CARD = URL_HOME + "index.php/services/member/getMemberCard"; // タップカードの情報を取得する
    public final static String GET_RECOMMEND_PRODUCT = URL_HOME + "index.php/services/menu/getRecommendProduct"; // おすすめ商品
    public final static String GET_HOME_URL = URL_HOME + "index.php/services/app/getLink";
    public final static String GET_LIST_VIDEO = URL_HOME + "index.php/services/video/getListVideo";
    public final static String SET_MOVIE_LIKED = URL_HOME + "index.php/services/video/setLiked";

    public final static String SET_SURVEY = URL_HOME + "index.php/services/survey/GetForm"; // アンケート
    public final static String SET_SURVEY_SUBMIT = URL_HOME + "index.php/services/Survey/SubmitSurvey"; // アンケートのデータ送信
    /**
     * Same path as GET_MEMBER_INFO, defined further down; keep the two in step if either changes.
     */
    public final static String GET_MENBER_INFO = URL_HOME + "index.php/services/member/getMemberInfo"; // getMemberInfo
    public final static String SET_MENBER_INFO = URL_HOME + "index.php/services/member/setMemberInfo"; // setMemberInfo
    public final static String SET_BIRTHDAY = URL_HOME + "index.php/services/device/setBirthday"; // setBirthday

    public final static String SET_USE_COUPON = URL_HOME + "index.php/services/coupon/setUseCoupon";
    public final static String SET_REGIST_COUPON = URL_HOME + "index.php/services/coupon/setRegistCoupon"; // setCoupon
    public final static String SET_NEWS_LIKED = URL_HOME + "index.php/services/message/setLiked"; // set News Like
    public final static String SET_READ_MESSAGE = URL_HOME + "index.php/services/message/read";

    public final static String SET_TRANSFER_DEVICE = URL_HOME + "index.php/services/device/setTransferDeviceNew";
    /**
     * Points at setTransferDevice, while SET_TRANSFER_DEVICE above points at setTransferDeviceNew;
     * the two are different server paths.
     */
    public final static String GET_TRUNSFER_DEVICE = URL_HOME + "index.php/services/device/setTransferDevice";

    public final static String GET_MEMBER_NO = URL_HOME + "index.php/services/setting/getMemberNo"; // Get member no

    public final static String SEND_MAIL_TRANSFER_CODE = URL_HOME + "index.php/services/device/sendMailTransferCode";
    /**
     * This and the next two constants all hold the same getDeviceTranferCode path; each one is
     * edited on its own.
     */
    public final static String GET_CHANGE_MOBILE_CODE = URL_HOME + "index.php/services/device/getDeviceTranferCode"; // Get ChangeMobile Code
    public final static String GET_DEVICE_TRANSFER_CODE = URL_HOME + "index.php/services/device/getDeviceTranferCode"; // Get ChangeMobile Code
    public final static String GET_DEVICE_MEMBR_NO = URL_HOME + "index.php/services/device/getDeviceTranferCode"; // Get ChangeMobile Code

    // get_list_coupon_share
    public final static String GET_LIST_COUPON_SHARE = URL_HOME + "index.php/services/coupon/getListCouponShare"; // クーポンリスト取得
    public final static String GET_COUPON_SHARE_DETAIL = URL_HOME + "index.php/services/coupon/getDetailCouponShare";
    public final static String GET_LIST_SHARE_COUPON = URL_HOME + "index.php/services/coupon/getListShareCoupon"; // クーポンリスト取得

    public static final String GET_NOTIFIER_MODE = URL_HOME + "index.php/services/device/getNotifierMode";
    public static final String SET_NOTIFIER_MODE = URL_HOME + "index.php/services/device/setNotifierMode";

    public final static String GET_LIST_MENU = URL_HOME + "index.php/services/menu/getListMenu";
    public static final String SET_LIKE_MENU = URL_HOME + "index.php/services/menu/setLikedMenu";
    public static final String GET_LIST_LIKE_MENU = URL_HOME + "index.php/services/menu/getListLikedMenu";

    public final static String GET_RECOMMEND_MENU_LIST = URL_HOME + "index.php/services/recommendMenu/getList";
    public final static String GET_RECOMMEND_MENU_DETAIL = URL_HOME + "index.php/services/recommendMenu/getDetail";
    public final static String SET_RECOMMEND_LIKED = URL_HOME + "index.php/services/recommendMenu/setLiked";

    public final static String GET_BOOK_LINK = URL_HOME + "index.php/services/app/getBookLink";
    public final static String GET_FLAG_LINK = URL_HOME + "index.php/services/deskShare/getDeskShare";
    /**
     * Shares the deskShare service with GET_FLAG_LINK but uses the getUpdateFlag path.
     */
    public final static String SET_FLAG_LINK = URL_HOME + "index.php/services/deskShare/getUpdateFlag";

    public static final String GET_COMPANY_CODE_EC = URL_HOME + "index.php/services/point/getCompanyCodeEc";


    public static final String GET_MEMBER_INFO = URL_HOME + "index.php/services/member/getMemberInfo";
    public static final String GET_RESERVE_LIST = URL_HOME + "index.php/services/shop/getReserveList"; //リザーブリストを取得したい場合
    public static final String GET_STAMP_DETAIL = URL_HOME + "index.php/services/coupon/getDetailCouponStamp";
    /**
     * Part of the point service group on URL_HOME, alongside GET_COMPANY_CODE_EC, not on the host
     * of the ENDPOINT_* values.
     */
    public static final String GET_POINT_ABOUT = URL_HOME + "index.php/services/point/getDetail";

}
