/*
 * Shows one shop's access details (image, names, description, map pin, address, phone, hours, memo
 * and link buttons) above a list of all shops. Each onResume while MainActivity reports content
 * type "5" starts a load: DataHelper runs loadShopCallBack, whose start shows a progress dialog,
 * doWork fetches the shop list and fills shopList and currentShop, and end either shows an error
 * with the no-data view or calls updateInformation. The map arrives separately through
 * getMapAsync, so both onMapReady and end call updateInformation, and the camera and marker are
 * set only once both the map and the shop exist. Click handlers read currentShop and hand links to
 * MainActivity's web view, the phone dialer or a maps app.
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
import android.widget.AdapterView;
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
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.adapter.AccessShopListAdapter;
import jp.co.melsalor.salonapps.adapter.ShopInformationListAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Shop;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ScrollableMapFragment;
import jp.co.melsalor.salonapps.view.YesNoDialog;

import org.apache.commons.lang.NumberUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabAccessFragment extends BaseFragment {

    /**
     * Null until onMapReady runs; updateInformation skips the camera and marker while it is null.
     */
    private GoogleMap mGoogleMap;
    /**
     * Cached in onCreate and cast to MainActivity wherever navigation or the content type is
     * needed.
     */
    private Activity mActivity;
    private TextView nameView;
    private TextView subNameView;
    private TextView messageView;

    private ExpandableHeightListView informationListView;
    private ExpandableHeightListView shopListView;

    private ImageView buttonInstagram;
    private ImageView buttonFacebook;
    private ImageView buttonTwitter;
    private ImageView buttonWeb;

    private View buttonReserve;
    private View buttonPhone;
    private View buttonMap;

    /**
     * Null until a load succeeds; updateInformation, every button handler and the end callback
     * read it.
     */
    private Shop currentShop;
    /**
     * Filled by the same response as currentShop; the shop list adapter and the item click handler
     * both index into this one list.
     */
    private ArrayList<Shop> shopList;

    private NestedScrollView mNestedScrollView;
    private ImageView mImageView;

    /**
     * accessBase and noData are swapped: the details show after a successful load and the
     * placeholder shows when no shop is available.
     */
    private View accessBase;
    private View noData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access, container, false);
        Log.d("LOGLOG", "Access create");

        accessBase = view.findViewById(R.id.accessBase);
        noData = view.findViewById(R.id.noData);

        mNestedScrollView = (NestedScrollView)view.findViewById(R.id.accessNestedScrollView);

        mImageView = (ImageView)view.findViewById(R.id.accessImage);
        nameView = (TextView)view.findViewById(R.id.accessName);
        subNameView = (TextView)view.findViewById(R.id.accessSubName);
        messageView = (TextView)view.findViewById(R.id.accessMessage);
        informationListView = (ExpandableHeightListView)view.findViewById(R.id.accessInfoList);
        shopListView = (ExpandableHeightListView)view.findViewById(R.id.accessShopList);

        buttonInstagram = (ImageView)view.findViewById(R.id.buttonInstagram);
        buttonFacebook = (ImageView)view.findViewById(R.id.buttonFacebook);
        buttonTwitter = (ImageView)view.findViewById(R.id.buttonTwitter);
        buttonWeb = (ImageView)view.findViewById(R.id.buttonWeb);
        buttonReserve = view.findViewById(R.id.reservationButton);
        buttonPhone = view.findViewById(R.id.phoneButton);
        buttonMap = view.findViewById(R.id.mapButton);

        ScrollableMapFragment mapFragment = (ScrollableMapFragment)getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map can be ready before or after the data load; if the shop is already loaded,
        // updateInformation runs again so the camera move and marker are applied now that
        // mGoogleMap is set.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                if (currentShop != null) {
                    updateInformation();
                }
            }
        });
        mapFragment.setParentScrollView(mNestedScrollView);

        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Crashlytics.log("TabAccessFragment : shopListView(position " + position + ")");
                // The position maps straight into shopList because AccessShopListAdapter is built
                // from the same list in updateInformation.
                Shop selected = shopList.get(position);
                ((MainActivity) mActivity).resetBarPosition();
                ((MainActivity) mActivity).changeActivity("24", selected);
            }
        });

        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A null or empty link is a no-op; updateInformation hides this button in the same
                // case, so the guard matters only before the first render.
                if (currentShop.getInstagram_url() == null ||
                        currentShop.getInstagram_url().isEmpty()) {
                    return;
                }

                Crashlytics.log("TabAccessFragment : buttonInstagram");
                ((MainActivity) mActivity).changeWebViewActivity(currentShop.getInstagram_url());
            }
        });

        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentShop.getFacebook_url() == null ||
                        currentShop.getFacebook_url().isEmpty()) {
                    return;
                }

                Crashlytics.log("TabAccessFragment : buttonFacebook");
                ((MainActivity) mActivity).changeWebViewActivity(currentShop.getFacebook_url());
            }
        });

        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentShop.getTwitter_url() == null ||
                        currentShop.getTwitter_url().isEmpty()) {
                    return;
                }

                Crashlytics.log("TabAccessFragment : buttonTwitter");
                ((MainActivity) mActivity).changeWebViewActivity(currentShop.getTwitter_url());
            }
        });

        buttonWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentShop.getShop_url() == null ||
                        currentShop.getShop_url().isEmpty()) {
                    return;
                }

                Crashlytics.log("TabAccessFragment : buttonWeb");
                ((MainActivity) mActivity).changeWebViewActivity(currentShop.getShop_url());
            }
        });

        buttonReserve.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentShop.getReserve_url() == null ||
                        currentShop.getReserve_url().isEmpty()) {
                    return;
                }

                Crashlytics.log("TabAccessFragment : buttonReserve");
                ((MainActivity) mActivity).changeWebViewActivity(currentShop.getReserve_url());
            }
        });

        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("TabAccessFragment : buttonPhone");

                List<String> parts = new ArrayList<>();
                // Up to three phone parts are joined with hyphens, skipping null, empty or literal
                // "null" values; for example "03", null and "1234" give "03-1234".
                for (String part : new String[]{currentShop.getPhone1(), currentShop.getPhone2(), currentShop.getPhone3()}) {
                    if (part != null && !part.isEmpty() && !part.equals("null")) {
                        parts.add(part);
                    }
                }
                final String phoneNumber = TextUtils.join("-", parts);
                YesNoDialog ok = new YesNoDialog(mActivity);
                // The call goes ahead only after the user confirms in a yes/no dialog that shows
                // the joined number.
                ok.setTitle("確認").setContent("電話しますか？\n" + phoneNumber)
                        .setPositiveButton("はい", new YesNoDialog.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        Uri uri = Uri.parse("tel:" + phoneNumber);
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call itself.
                                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                        startActivity(it);
                                    }
                                }
                        ).setNegativeButton("いいえ", null).show();
            }
        });

        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("TabAccessFragment : buttonMap");
                String lat = currentShop.getLatitude();
                String lon = currentShop.getLongitude();
                // The q parameter drops a pin at the same point the view centres on; for example
                // lat "35.0", lon "139.0" gives "geo:35.0,139.0?q=35.0,139.0&zoom=15".
                String urlStr = "geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "&zoom=15";
                Uri gmmIntentUri = Uri.parse(urlStr);

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to the Maps package means resolveActivity returns null when
                // that app is missing, which sends control to the browser fallback below.
                mapIntent.setPackage("com.google.android.apps.maps");

                // 利用可能なアクティビティがあるかどうかチェック
                if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    // ない場合はWeb版の地図を開く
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
        // Loading and the scroll listener are set up only when MainActivity's current content type
        // is "5"; in any other case resuming does nothing here.
        String id = ((MainActivity)mActivity).getCurrentContentType();
        Log.d("LOGLOG", "Access Resume " + id);
        if ("5".equals(id)) {

            // スクロールに合わせて画像をフェードアウト・視差移動
            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Opacity falls as the view scrolls, and the image moves down at half the
                    // scroll speed; for example scrollY 100 with a 400 px image gives alpha 0.75
                    // and a 50 px offset, and integer division makes scrollY 101 also give 50.
                    float alpha = Math.min(1.0f, 1.0f - (float)scrollY / mImageView.getHeight());
                    mImageView.setAlpha(alpha);
                    mImageView.setTranslationY(scrollY / 2);
                }
            });

            Log.d("LOGLOG", "Access performLoadData " + id);
            // Reloads on every qualifying resume, so the details refresh each time the tab returns
            // to the front.
            performLoadShop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScrollableMapFragment mapFragment = (ScrollableMapFragment)getChildFragmentManager()
                .findFragmentById(R.id.map);
        // Removes the nested map fragment when this view is torn down; commitAllowingStateLoss
        // lets the removal go through even after the fragment state has been saved.
        getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }

    /**
     * Renders currentShop into every view, so callers must have a non-null currentShop; it can run
     * more than once for the same shop (map ready and load end), so every visibility flag is set
     * explicitly in both directions.
     */
    private void updateInformation() {
        accessBase.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        // With no image path the previous image stays in mImageView.
        if (currentShop.getImage() != null) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
            Picasso.with(mActivity)
                    .load("http://api.example/" + currentShop.getImage())
                    .transform(transformer)
                    .into(mImageView);
        }
        nameView.setText(currentShop.getShop_name());
        subNameView.setText(currentShop.getShop_name_furi());
        messageView.setText(currentShop.getShop_detail());


        // Coordinates must be present and pass commons-lang NumberUtils.isNumber before
        // parseDouble is reached; otherwise the row holding the map button is hidden.
        if (currentShop.getLatitude() == null || currentShop.getLatitude().isEmpty() ||
                currentShop.getLongitude() == null || currentShop.getLongitude().isEmpty() ||
                !NumberUtils.isNumber(currentShop.getLatitude()) || !NumberUtils.isNumber(currentShop.getLongitude())) {
            ((View)buttonMap.getParent()).setVisibility(View.GONE);
        } else {
            ((View)buttonMap.getParent()).setVisibility(View.VISIBLE);
            if (mGoogleMap != null) {
                double lat = Double.parseDouble(currentShop.getLatitude());
                double lon = Double.parseDouble(currentShop.getLongitude());
                LatLng location = new LatLng(lat, lon);
                // Zoom 15 matches the zoom used by the map button's intent, so the embedded map
                // and the external map open at the same scale.
                CameraPosition cameraPos = new CameraPosition.Builder()
                        .target(location)
                        .zoom(15.0f)
                        .bearing(0)
                        .build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

                MarkerOptions mop = new MarkerOptions();
                mop.position(location);
                // A new marker is added on each render with a map, so running this twice for one
                // shop places two markers at the same point.
                mGoogleMap.addMarker(mop);
            }
        }

        // Each entry is a two-element label/value pair for ShopInformationListAdapter; rows appear
        // in the order address, phone, hours, memo, each only if its data exists.
        List<String[]> options = new ArrayList<>();

        String address = "";
        boolean existAddress = false;
        if (currentShop.getPostcode1() != null && currentShop.getPostcode2() != null &&
                !currentShop.getPostcode1().isEmpty() && !currentShop.getPostcode2().isEmpty() &&
                !currentShop.getPostcode1().equals("null") && !currentShop.getPostcode2().equals("null")) {
            // Each address part ends with a newline and the postcode is shown as part1-part2 with
            // a postal mark; parts that are null, empty or the literal "null" are skipped.
            address += "〒" + currentShop.getPostcode1() + "-" + currentShop.getPostcode2() + "\n";
            existAddress = true;
        }
        if (currentShop.getAddress1() != null && !currentShop.getAddress1().isEmpty() &&
                !currentShop.getAddress1().equals("null")) {
            address += currentShop.getAddress1() + "\n";
            existAddress = true;
        }
        if (currentShop.getAddress2() != null && !currentShop.getAddress2().isEmpty() &&
                !currentShop.getAddress2().equals("null")) {
            address += currentShop.getAddress2() + "\n";
            existAddress = true;
        }

        if (existAddress) {
            // Drops the final trailing newline; for example postcode "123"/"4567" and address1 "A"
            // build "〒123-4567\nA\n", shown as "〒123-4567\nA".
            String[] temp1 = {"住所", address.substring(0, address.length() - 1)};
            options.add(temp1);
        }

        String phone = "";
        boolean existPhone = false;
        if (currentShop.getPhone1() != null && !currentShop.getPhone1().isEmpty() &&
                !currentShop.getPhone1().equals("null")) {
            // Phone parts use the same null/empty/"null" filter as the dialog, with a hyphen after
            // the first two parts; "03", "1234", "5678" give "03-1234-5678".
            phone += currentShop.getPhone1() + "-";
            existPhone = true;
        }
        if (currentShop.getPhone2() != null && !currentShop.getPhone2().isEmpty() &&
                !currentShop.getPhone2().equals("null")) {
            phone += currentShop.getPhone2() + "-";
            existPhone = true;
        }
        if (currentShop.getPhone3() != null && !currentShop.getPhone3().isEmpty() &&
                !currentShop.getPhone3().equals("null")) {
            phone += currentShop.getPhone3();
            existPhone = true;
        }
        if (existPhone) {
            // The phone row and the call button are tied to the same existPhone flag, so the
            // button shows only when at least one part exists.
            String[] temp2 = {"電話", phone};
            options.add(temp2);
            ((View)buttonPhone.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)buttonPhone.getParent()).setVisibility(View.GONE);
        }

        String hours = currentShop.getBusiness_hour();

        // Hours and memo are shown whenever they are non-null and not empty, with no check for the
        // literal "null".
        if (hours != null && !hours.equals("")) {
            String[] temp3 = {"営業時間", hours};
            options.add(temp3);
        }

        String content = currentShop.getContent();
        if (content != null && !content.equals("")) {
            String[] temp4 = {"MEMO", content};
            options.add(temp4);
        }

        // Reserve visibility is toggled on the button's parent, as with the phone and map buttons,
        // while the four link icons are toggled directly.
        if (currentShop.getReserve_url() != null && !currentShop.getReserve_url().isEmpty()) {
            ((View)buttonReserve.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)buttonReserve.getParent()).setVisibility(View.GONE);
        }

        if (currentShop.getInstagram_url() != null && !currentShop.getInstagram_url().isEmpty()) {
            buttonInstagram.setVisibility(View.VISIBLE);
        } else {
            buttonInstagram.setVisibility(View.GONE);
        }

        if (currentShop.getFacebook_url() != null && !currentShop.getFacebook_url().isEmpty()) {
            buttonFacebook.setVisibility(View.VISIBLE);
        } else {
            buttonFacebook.setVisibility(View.GONE);
        }

        if (currentShop.getTwitter_url() != null && !currentShop.getTwitter_url().isEmpty()) {
            buttonTwitter.setVisibility(View.VISIBLE);
        } else {
            buttonTwitter.setVisibility(View.GONE);
        }

        if (currentShop.getShop_url() != null && !currentShop.getShop_url().isEmpty()) {
            buttonWeb.setVisibility(View.VISIBLE);
        } else {
            buttonWeb.setVisibility(View.GONE);
        }

        // New adapters are built on each render, so the lists always reflect the latest options
        // and shopList.
        ShopInformationListAdapter adapter1 = new ShopInformationListAdapter(mActivity, options);
        informationListView.setAdapter(adapter1);

        AccessShopListAdapter adapter2 = new AccessShopListAdapter(mActivity, shopList);
        shopListView.setAdapter(adapter2);

        if (mNestedScrollView != null) {
            // Returns to the top so a refreshed shop is not shown mid-scroll.
            mNestedScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * DataHelper drives this callback: start shows progress, doWork fetches and stores the result
     * in the fields, and end reads those fields to decide what to display.
     */
    private CallBack loadShopCallBack = new CallBack() {

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {

            // The device's ANDROID_ID goes with the configured app_id in the request parameters.
            String androidID = Settings.Secure.getString(
                    mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" +
                    mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", androidID));
            Log.d("request", "GET_LIST_SHOP : " + nameValuePairs.toString());

            // A null response skips parsing entirely, leaving shopList and currentShop as they
            // were.
            String responseStr =
                    HttpHelper.getData("https://api.example/index.php/services/shop/getListShop", nameValuePairs);

            Log.d("response", "GET_LIST_SHOP : " + responseStr);
            if (responseStr != null) {
                try {
                    JSONObject root = new JSONObject(responseStr);

                    // getString throws JSONException if error_code is absent; that and any other
                    // parse failure are only printed, leaving the fields unchanged.
                    String error_code = root.getString("error_code");

                    // Only the string "200" is accepted; any other code leaves the earlier values
                    // in place, so after one good load a later failed reload still renders the old
                    // shop.
                    if (error_code != null && error_code.equals("200")) {
                        Gson gson = new Gson();
                        JSONObject data = root.getJSONObject("data");
                        // The TypeToken keeps the ArrayList<Shop> element type that Gson needs to
                        // build Shop objects instead of generic maps from data.list.
                        shopList = gson.fromJson(data.getJSONArray("list").toString(),
                                new TypeToken<ArrayList<Shop>>() {
                                }.getType());
                        // data.top_shop_info becomes the shop whose details fill the upper part of
                        // the screen.
                        currentShop = gson.fromJson(data.getJSONObject("top_shop_info").toString(), Shop.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // A null currentShop here means no load has ever succeeded; the network_timeout
            // message is shown for any such failure, not only timeouts.
            if (currentShop == null) {
                OkDialog ok = new OkDialog(mActivity);
                ok.setTitle("Error").setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null).show();
                accessBase.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            } else {
                updateInformation();
            }
            // The progress dialog is dismissed after either branch, so it never stays up after
            // end.
            dismissProgressDialog();
        }
    };

    private void performLoadShop() {
        // Each load wraps the shared loadShopCallBack in a newly built DataHelper.
        DataHelper dataHelper = new DataHelper(mActivity, loadShopCallBack);
        dataHelper.execute();
    }
}
