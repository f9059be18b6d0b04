/*
 * Shows one shop's detail page: header image, names, description, a map with a marker, a
 * label/value information list, and buttons for reservation, phone, map directions, web and social
 * links. The shop id comes from the fragment arguments, and each onResume fetches the shop detail
 * through DataHelper with loadShopDetailCallBack, which parses the reply into currentShop and then
 * calls updateInformation to fill the views and show or hide buttons. The map loads asynchronously
 * and also calls updateInformation when ready, so whichever of map and data arrives last places
 * the marker. The click handlers read currentShop and do nothing until it is loaded. The host
 * activity must be a FunctionActivity, which supplies the scroll view and the in-app web view.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.ShopInformationListAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Shop;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.ScrollableMapFragment;
import jp.co.melsalor.salonapps.view.YesNoDialog;

import org.apache.commons.lang.NumberUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessAnotherFragment extends BaseFragment {
    private Activity mActivity;
    private NestedScrollView mNestedScrollView;
    private ImageView mImageView, buttonWeb, buttonInstagram, buttonFacebook, buttonTwitter;
    private TextView nameView, subNameView, messageView;

    private View buttonReserve, buttonMap, buttonPhone;
    private ExpandableHeightListView informationListView;
    /**
     * Null until the first successful load; a failed or non-200 reply leaves the previous value in
     * place.
     */
    private Shop currentShop;
    private int shopId;
    /**
     * Set only by the map callback; updateInformation skips the camera and marker while it is
     * null.
     */
    private GoogleMap mGoogleMap;

    /**
     * The id is kept in the arguments bundle so a fragment recreated by the system still has it;
     * onCreateView reads it back under the same "shop_id" key.
     */
    public static AccessAnotherFragment newInstance(int shopId) {
        AccessAnotherFragment fragment = new AccessAnotherFragment();
        Bundle args = new Bundle();
        args.putInt("shop_id", shopId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        shopId = getArguments().getInt("shop_id");

        View view = inflater.inflate(R.layout.fragment_access_detail, container, false);

        // The cast requires the host to be a FunctionActivity; the shared scroll view drives the
        // header parallax in onResume and is scrolled to the top after each update.
        mNestedScrollView = ((FunctionActivity) mActivity).getNestedScrollView();

        mImageView = (ImageView) view.findViewById(R.id.accessImage);
        nameView = (TextView) view.findViewById(R.id.accessName);
        subNameView = (TextView) view.findViewById(R.id.accessSubName);
        messageView = (TextView) view.findViewById(R.id.accessMessage);
        informationListView = (ExpandableHeightListView) view.findViewById(R.id.accessInfoList);

        buttonInstagram = (ImageView) view.findViewById(R.id.buttonInstagram);
        buttonFacebook = (ImageView) view.findViewById(R.id.buttonFacebook);
        buttonTwitter = (ImageView) view.findViewById(R.id.buttonTwitter);
        buttonWeb = (ImageView) view.findViewById(R.id.buttonWeb);

        buttonReserve = view.findViewById(R.id.reservationButton);
        buttonPhone = view.findViewById(R.id.phoneButton);
        buttonMap = view.findViewById(R.id.mapButton);

        // MapFragment
        ScrollableMapFragment mapFragment = (ScrollableMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // Map readiness and the shop request run independently, so both paths call
        // updateInformation: if the data came first this call adds the marker, and if the map came
        // first the later callback end does.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                updateInformation();
            }
        });
        mapFragment.setParentScrollView(mNestedScrollView);

        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link button checks for a loaded shop and a non-empty URL before opening it
                // in the app's web view; updateInformation also hides buttons whose URL is empty,
                // and this guard covers taps before the shop is loaded.
                if (currentShop != null && currentShop.getInstagram_url() != null && !currentShop.getInstagram_url().isEmpty()) {
                    Crashlytics.log("AccessAnotherFragment : buttonInstagram");
                    ((FunctionActivity) mActivity).changeWebViewActivity(currentShop.getInstagram_url());
                }
            }
        });

        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null && currentShop.getFacebook_url() != null && !currentShop.getFacebook_url().isEmpty()) {
                    Crashlytics.log("AccessAnotherFragment : buttonFacebook");
                    ((FunctionActivity) mActivity).changeWebViewActivity(currentShop.getFacebook_url());
                }
            }
        });

        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null && currentShop.getTwitter_url() != null && !currentShop.getTwitter_url().isEmpty()) {
                    Crashlytics.log("AccessAnotherFragment : buttonTwitter");
                    ((FunctionActivity) mActivity).changeWebViewActivity(currentShop.getTwitter_url());
                }
            }
        });

        buttonWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null && currentShop.getShop_url() != null && !currentShop.getShop_url().isEmpty()) {
                    Crashlytics.log("AccessAnotherFragment : buttonWeb");
                    ((FunctionActivity) mActivity).changeWebViewActivity(currentShop.getShop_url());
                }
            }
        });

        buttonReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null && currentShop.getReserve_url() != null && !currentShop.getReserve_url().isEmpty()) {
                    Crashlytics.log("AccessAnotherFragment : buttonReserve");
                    ((FunctionActivity) mActivity).changeWebViewActivity(currentShop.getReserve_url());
                }
            }
        });

        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentShop == null) {
                    return;
                }
                Crashlytics.log("AccessAnotherFragment : buttonPhone");
                List<String> parts = new ArrayList<>();
                // Missing, empty or literal "null" phone parts are skipped before joining with
                // hyphens, so "03", null, "5678" becomes "03-5678".
                for (String part : new String[]{currentShop.getPhone1(), currentShop.getPhone2(), currentShop.getPhone3()}) {
                    if (part != null && !part.isEmpty() && !part.equals("null")) {
                        parts.add(part);
                    }
                }
                final String phoneNumber = TextUtils.join("-", parts);

                new YesNoDialog(mActivity)
                        .setTitle("確認")
                        .setContent("電話しますか？" + "\n" + phoneNumber)
                        .setPositiveButton("はい", new YesNoDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call, so no call permission is needed.
                                Uri uri = Uri.parse("tel:" + phoneNumber);
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("いいえ", null)
                        .show();
                }
        });

        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentShop == null) {
                    return;
                }
                Crashlytics.log("AccessAnotherFragment : buttonMap");
                String lat = currentShop.getLatitude();
                String lon = currentShop.getLongitude();

                // Coordinates go in as the raw strings, so 35.6 and 139.7 build
                // "geo:35.6,139.7?q=35.6,139.7&zoom=15"; the button is only visible when both
                // values pass the number check in updateInformation.
                String urlStr = "geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "&zoom=15";
                Uri gmmIntentUri = Uri.parse(urlStr);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Pinning the Google Maps package makes resolveActivity return null when that app
                // is absent; the fallback opens a web map URL centred on the same point at zoom 15
                // in whatever app handles it.
                if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Uri uri = Uri.parse("https://www.google.co.jp/maps/@" + lat + "," + lon + ",15z");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }
        });

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The header fades and moves down at half the scroll speed: with an image 600 px
                // tall and scrollY 300, alpha = 1 - 0.5 = 0.5 and translationY = 150; at scrollY
                // 600 it is fully transparent, and Math.min caps alpha at 1.
                final float alpha = Math.min(1, 1 - ((float) scrollY / mImageView.getHeight()));
                mImageView.setAlpha(alpha);
                mImageView.setTranslationY(scrollY / 2);
            }
        });

        // The detail is reloaded on every resume, so returning to the page refreshes the shop and
        // scrolls back to the top.
        performLoadShopDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is a child fragment declared in the layout and is removed along with the view;
        // commitAllowingStateLoss lets the removal go through even after state was saved, where
        // commit would throw.
        ScrollableMapFragment mapFragment = (ScrollableMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }

    private CallBack loadShopDetailCallBack = new CallBack() {

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The request identifies the app by the app_id resource and the device by its
            // ANDROID_ID, alongside the shop id from the arguments.
            final String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
            nameValuePairs.add(new BasicNameValuePair("shop_id", shopId + ""));

            Log.d("request", "GET_DETAIL_SHOP : " + nameValuePairs.toString());

            String response = HttpHelper.getData("https://shop-api.example/index.php/services/shop/getDetailShop", nameValuePairs);
            Log.d("response", "GET_DETAIL_SHOP : " + response);

            if (response != null) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // getString throws JSONException when error_code is absent, which the catch
                    // below swallows; only the text "200" counts as success, and then the data
                    // object is mapped onto Shop by Gson.
                    String errorCode = responseObject.getString("error_code");
                    if (errorCode != null && errorCode.equals("200")) {
                        JSONObject dataObject = responseObject.getJSONObject("data");

                        Gson gson = new Gson();

                        currentShop = gson.fromJson(dataObject.toString(), Shop.class);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

        @Override
        public void end() {

            // Runs even when the request failed; updateInformation then leaves the screen as it
            // was if currentShop is still null, or redraws the earlier shop.
            updateInformation();

            dismissProgressDialog();

        }
    };

    private void updateInformation() {
        if (currentShop != null) {

            // The image path is appended to the API host and loaded asynchronously by Picasso
            // through ImageTransformer into the header view.
            if(currentShop.getImage() != null){

                ImageTransformer transformer = new ImageTransformer(mActivity,1);
                Picasso.with(mActivity).load("http://shop-api.example/" + currentShop.getImage()).transform(transformer).into(mImageView);

            }

            nameView.setText(currentShop.getShop_name());
            subNameView.setText(currentShop.getShop_name_furi());
            messageView.setText(currentShop.getShop_detail());

            // The map row is hidden unless both coordinates are present and NumberUtils.isNumber
            // accepts them, which guards Double.parseDouble below.
            if (currentShop.getLatitude() == null || currentShop.getLatitude().isEmpty() || currentShop.getLongitude() == null || currentShop.getLongitude().isEmpty()
                    || !NumberUtils.isNumber(currentShop.getLatitude()) || !NumberUtils.isNumber(currentShop.getLongitude())) {

                ((View) buttonMap.getParent()).setVisibility(View.GONE);

            } else {
                ((View) buttonMap.getParent()).setVisibility(View.VISIBLE);

                if (mGoogleMap != null)
                {
                    double lat = Double.parseDouble(currentShop.getLatitude());
                    double lon = Double.parseDouble(currentShop.getLongitude());

                    LatLng location = new LatLng(lat, lon);
                    // Centres the camera on the shop at zoom 15, facing north, then adds a marker
                    // at the same point.
                    CameraPosition cameraPos = new CameraPosition.Builder()
                            .target(location) // 地図の中心座標
                            .zoom(15.0f) // 拡大レベル
                            .bearing(0) // カメラの方向 (北を起点に右回りに 0~360 で指定)
                            .build();

// 地図の位置情報とカメラ位置の変更設定
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

// マーカーの設定
                    MarkerOptions options = new MarkerOptions();
                    options.position(location);
// マーカーを設置
                    mGoogleMap.addMarker(options);
                }

            }

            List<String[]> informationList = new ArrayList<>();

            String address = "";
            boolean isValidAddress = false;

            // Each address part is added only if it is non-null, non-empty and not the literal
            // text "null", and each part ends in a newline; postcodes "123" and "4567" with
            // address1 "X" give "〒123-4567\nX" after the substring below.
            if (currentShop.getPostcode1() != null && currentShop.getPostcode2() != null && !currentShop.getPostcode1().isEmpty() && !currentShop.getPostcode2().isEmpty() && !currentShop.getPostcode1().equals("null") && !currentShop.getPostcode2().equals("null")) {
                address += "〒" + currentShop.getPostcode1() + "-" + currentShop.getPostcode2() + "\n";
                isValidAddress = true;
            }

            if (currentShop.getAddress1() != null && !currentShop.getAddress1().isEmpty() && !currentShop.getAddress1().equals("null")) {
                address += currentShop.getAddress1() + "\n";
                isValidAddress = true;
            }

            if (currentShop.getAddress2() != null && !currentShop.getAddress2().isEmpty() && !currentShop.getAddress2().equals("null")) {
                address += currentShop.getAddress2() + "\n";
                isValidAddress = true;
            }

            if (isValidAddress) {
                // isValidAddress means at least one part was added, so the string ends in a
                // newline and cutting one character leaves the address without a trailing break.
                informationList.add(new String[]{"住所", address.substring(0,address.length() - 1)});
            }

            String phone = "";
            boolean isValidPhone = false;

            // Phone parts are joined with hyphens and literal "null" text is skipped; any valid
            // part also makes the phone button's container visible.
            if (currentShop.getPhone1() != null && !currentShop.getPhone1().isEmpty() && !currentShop.getPhone1().equals("null")) {
                phone += currentShop.getPhone1() + "-";
                isValidPhone = true;
            }

            if (currentShop.getPhone2() != null && !currentShop.getPhone2().isEmpty() && !currentShop.getPhone2().equals("null")) {
                phone += currentShop.getPhone2() + "-";
                isValidPhone = true;
            }

            if (currentShop.getPhone3() != null && !currentShop.getPhone3().isEmpty() && !currentShop.getPhone3().equals("null")) {
                phone += currentShop.getPhone3();
                isValidPhone = true;
            }

            if (isValidPhone) {
                informationList.add(new String[]{"電話", phone});
                ((View)buttonPhone.getParent()).setVisibility(View.VISIBLE);
            }
            else {
                ((View)buttonPhone.getParent()).setVisibility(View.GONE);
            }

            // Business hours and the memo content are listed only when non-null and non-empty,
            // under the labels 営業時間 and MEMO.
            String businessHour = currentShop.getBusiness_hour();

            if (businessHour != null && !businessHour.equals("")) {
                informationList.add(new String[]{"営業時間", businessHour});
            }

            String otherContent = currentShop.getContent();

            if (otherContent != null && !otherContent.equals("")) {
                informationList.add(new String[]{"MEMO", otherContent});
            }

            // Button visibility follows the same non-empty URL test the click handlers use;
            // reservation hides its parent container, while the link icons hide themselves.
            if (currentShop.getReserve_url() != null && !currentShop.getReserve_url().isEmpty()) {
                ((View)buttonReserve.getParent()).setVisibility(View.VISIBLE);
            }
            else {
                ((View)buttonReserve.getParent()).setVisibility(View.GONE);
            }

            if (currentShop.getInstagram_url() != null && !currentShop.getInstagram_url().isEmpty()) {
                buttonInstagram.setVisibility(View.VISIBLE);
            }
            else {
                buttonInstagram.setVisibility(View.GONE);
            }

            if (currentShop.getFacebook_url() != null && !currentShop.getFacebook_url().isEmpty()) {
                buttonFacebook.setVisibility(View.VISIBLE);
            }
            else {
                buttonFacebook.setVisibility(View.GONE);
            }

            if (currentShop.getTwitter_url() != null && !currentShop.getTwitter_url().isEmpty()) {
                buttonTwitter.setVisibility(View.VISIBLE);
            }
            else {
                buttonTwitter.setVisibility(View.GONE);
            }

            if (currentShop.getShop_url() != null && !currentShop.getShop_url().isEmpty()) {
                buttonWeb.setVisibility(View.VISIBLE);
            }
            else {
                buttonWeb.setVisibility(View.GONE);
            }

            // Rows reach the adapter in order (address, phone, hours, memo), each as a label/value
            // pair, with missing ones left out.
            ShopInformationListAdapter infoAdapter = new ShopInformationListAdapter(mActivity,informationList);
            informationListView.setAdapter(infoAdapter);

            // Returns the page to the top after each refresh, which also resets the header fade
            // through the scroll listener.
            mNestedScrollView.smoothScrollTo(0,0);
        }
    }

    /**
     * A new DataHelper is built for each load and given the shared loadShopDetailCallBack.
     */
    private void performLoadShopDetail() {
        DataHelper dataHelper = new DataHelper(mActivity, loadShopDetailCallBack);
        dataHelper.execute();
    }
}
