/*
 * Client for the online shop JSON endpoints; every public call goes through accessAPI. accessAPI
 * adds method, format, app_id and the device's ANDROID_ID to the caller's parameters and sends
 * them with HttpHelper.getData. It returns the parsed object only when error_code is "200". The
 * public methods map its data object into OnlineShopList, OnlineShopCategory and OnlineShopItem
 * models, and failures surface as null or an empty list. The reason is kept in errorCode and
 * errorMessage for the getters. All calls share those two fields, so overlapping calls on one
 * instance overwrite each other's error state.
 */
package jp.co.melsalor.salonapps.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.OnlineShopCategory;
import jp.co.melsalor.salonapps.model.OnlineShopItem;
import jp.co.melsalor.salonapps.model.OnlineShopList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the code and message of the last call's non-200 reply, or the message of its failed
 * request; each call clears them first.
 */
public class OnlineShopService {
    /**
     * Supplies the ContentResolver for ANDROID_ID and the resources for app_id and the timeout
     * message.
     */
    private Activity mActivity;

    private String errorCode;
    private String errorMessage = null;

    public OnlineShopService(Activity activity) {
        mActivity = activity;
    }

    /**
     * Caller parameters follow the fixed ones. For getDetail the list becomes method, format,
     * app_id, device_id, item_id.
     */
    private JSONObject accessAPI(String targetUrl, List<NameValuePair> urlParams) {
        final ContentResolver resolver = mActivity.getContentResolver();
        final String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("method", "post"));
        // レスポンス形式を指定
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
        // AndroidIDを追加
        params.add(new BasicNameValuePair("device_id", androidId));
        // URLのパラメータを追加
        if(urlParams != null && urlParams.size() > 0) {
            for (NameValuePair param : urlParams) {
                params.add(param);
            }
        }

        JSONObject result = null;
        errorCode = null;
        errorMessage = null;

        String response = HttpHelper.getData(targetUrl, params);
        Log.d("response", "GET_url : " + response);
        // A null response means the request failed; the message says so.
        if(response == null) { // 通信失敗
            // Only this branch sets a message without a code, so errorCode stays null when the
            // request itself failed.
            errorMessage = mActivity.getResources().getString(R.string.network_timeout);
            return result;
        }
        // response処理
        try {
            JSONObject json = new JSONObject(response);
            // getString throws when error_code is absent, so such a reply yields null and the
            // error fields stay cleared.
            String code = json.getString("error_code");
            errorMessage = null;
            // Example: {"error_code":"200","data":{}} is returned whole.
            // {"error_code":"404","message":"x"} returns null with errorCode 404 and errorMessage
            // x. If message is absent, getString throws, leaving errorCode set and errorMessage
            // null.
            if(code != null && code.equals("200")) {
                result = json;
            } else {
                this.errorCode = code;
                errorMessage = json.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Puts the data.item array into one category with id 0, titled from resources. When the call
     * or parsing fails it returns null, not an empty list as the methods below do.
     */
    public OnlineShopList getRecommendItem() {
        OnlineShopList result = null;
        try {
            JSONObject json = accessAPI("https://app-backend.example/index.php/services/recommendItem/getList", new ArrayList<NameValuePair>());
            if(json == null) {
                return result;
            }
            // getJSONObject and getJSONArray throw rather than return null, so a missing data or
            // item key ends in the catch with a null result.
            JSONObject data = json.getJSONObject("data");
            OnlineShopCategory category = new OnlineShopCategory(0, mActivity.getResources().getString(R.string.fragment_recommend_item_title), null, null);
            JSONArray items = data.getJSONArray("item");
            for(int i = 0; i < items.length(); i++) {
                category.addItem(parseItem(items.getJSONObject(i)));
            }
            result = new OnlineShopList();
            result.addCategory(category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public OnlineShopList getFavorite() {
        // Uses the same getList endpoint as getOnlineShopList but reads only the favorite array.
        String URI = "https://app-backend.example/index.php/services/onlineShop/getList";

        OnlineShopList items = new OnlineShopList();
        try{
            JSONObject json = accessAPI(URI, new ArrayList<NameValuePair>());
            if(json == null) {
                return items;
            }
            JSONObject data = json.getJSONObject("data");
            // A missing data key makes getJSONObject throw, which also ends with the empty list
            // via the catch.
            if(data == null) {
                return items;
            }
            // optJSONArray returns null when favorite is missing or is not an array. That yields
            // an empty list with no category.
            JSONArray favoriteItems = data.optJSONArray("favorite");
            if (favoriteItems == null) {
                return items;
            }
            // Categoryを生成
            String favoriteTitle = mActivity.getString(R.string.favorite_title);
            // Builds a single category with id -1 and empty image and subtitle to hold every
            // favorite item.
            OnlineShopCategory category = new OnlineShopCategory(-1, favoriteTitle, "", "");
            for(int i = 0; i < favoriteItems.length(); i++) {
                JSONObject item = favoriteItems.getJSONObject(i);
                // If an item fails to parse midway, the category is never added, because
                // addCategory runs only after the loop.
                category.addItem(parseItem(item));
            }
            items.addCategory(category);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Fetches all categories each time and filters on the client. With categories 1, 2 and 3,
     * targetCategory_id 2 keeps only category 2, and 0 keeps all three in server order.
     */
    public OnlineShopList getOnlineShopList(int targetCategory_id) {
        String URI = "https://app-backend.example/index.php/services/onlineShop/getList";

        OnlineShopList items = new OnlineShopList();
        try{
            JSONObject json = accessAPI(URI, new ArrayList<NameValuePair>());
            if(json == null)
            {
                return items;
            }
            JSONObject data = json.getJSONObject("data");
            if(data == null)
            {
                return items;
            }
            JSONArray categories = data.optJSONArray("category");
            if(categories == null)
            {
                return items;
            }
            for(int i = 0; i < categories.length(); i++) {
                JSONObject json_category = categories.getJSONObject(i);
                // getInt throws on a missing or non-numeric id. That stops the loop but keeps the
                // categories already added.
                int category_id = json_category.getInt("id");
                // 0は全カテゴリ対象
                if (targetCategory_id == 0 || targetCategory_id == category_id) {
                    items.addCategory(parseCategory(category_id, json_category));
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getErrorCode() {
        return errorCode;
    }
    public String getErrorMessage() {
        return errorMessage;
    }

    private OnlineShopCategory parseCategory(int category_id, JSONObject jsonObject) throws JSONException {
        // optString gives an empty string for an absent title, image or sub_title, so only the
        // items can make this fail.
        OnlineShopCategory category = new OnlineShopCategory(category_id, jsonObject.optString("title"), jsonObject.optString("image"), jsonObject.optString("sub_title"));
        JSONArray items = jsonObject.optJSONArray("item");
        if(items != null)
        {
            int size = items.length();
            for(int j = 0; j < size; j++)
            {
                category.addItem(parseItem(items.optJSONObject(j)));
            }
        }
        return category;
    }
    /**
     * Only id is required, since getInt throws without it. The other strings default to empty, and
     * new_item_flg, like, isLiked and isSns default to 0.
     */
    private OnlineShopItem parseItem(JSONObject jsonObject) throws JSONException {
        return new OnlineShopItem(
                jsonObject.getInt("id"),
                jsonObject.optString("title"),
                jsonObject.optString("image"),
                jsonObject.optString("price"),
                jsonObject.optString("overview"),
                jsonObject.optString("detail"),
                jsonObject.optString("url"),
                jsonObject.optInt("new_item_flg"),
                jsonObject.optInt("like"),
                jsonObject.optInt("isLiked"),
                jsonObject.optInt("isSns"),
                jsonObject.optString("app_download_url"));
    }

    /**
     * Returns null when the call fails, when data is missing, or when data lacks an id.
     */
    public OnlineShopItem getOnlineShopItem(int item_id)
    {
        String URI = "https://app-backend.example/index.php/services/onlineShop/getDetail";

        OnlineShopItem item = null;
        List<NameValuePair> params = new ArrayList<>();
        // ItemIdを追加
        params.add(new BasicNameValuePair("item_id", Integer.toString(item_id)));
        try
        {
            JSONObject json = accessAPI(URI, params);
            if(json == null)
            {
                return item;
            }
            JSONObject data = json.getJSONObject("data");
            if(data != null)
            {
                item = parseItem(data);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return item;
    }

    public enum FavoriteType {
        SET,
        DEL,
    }

    /**
     * The reply is discarded, so success or failure shows only through getErrorCode and
     * getErrorMessage afterwards.
     */
    public void switchFavorite(FavoriteType favoriteType, int item_id) {
        List<NameValuePair> params = new ArrayList<>();
        // ItemIdを追加
        params.add(new BasicNameValuePair("onlineshop_items_id", Integer.toString(item_id)));
        // SET picks setFavorite; anything else, including null, picks delFavorite.
        final String URI = favoriteType == FavoriteType.SET
                ? "https://app-backend.example/index.php/services/onlineShop/setFavorite"
                : "https://app-backend.example/index.php/services/onlineShop/delFavorite";

        accessAPI(URI, params);
    }
}
