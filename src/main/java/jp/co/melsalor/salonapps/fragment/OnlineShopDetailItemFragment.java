/*
 * Shows one online-shop item, identified by the id stored in the fragment arguments, and lets the
 * user open its shop page, toggle it as a favorite, or share it to Twitter or LINE. Each onResume
 * runs the load callback through DataHelper, which stores the fetched item in a shared field and
 * then fills the views from it. The shop button and the share dialog read that same field and do
 * nothing while it is null. The favorite callback reads and flips the shared isFavorite flag that
 * the load sets. Returning from a share app with a matching request code pushes the nested
 * ThankFragment.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.OnlineShopItem;
import jp.co.melsalor.salonapps.service.OnlineShopService;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ShareDialog;

public class OnlineShopDetailItemFragment extends BaseFragment{

    private Activity mActivity;
    private TextView itemTitle;
    private TextView itemPrice;
    private TextView itemComment1;
    private TextView itemComment2;
    private ImageView itemImage;
    private ImageView itemShopBtn;
    /**
     * Item id read from the "item" argument in onCreateView; both the load and the favorite calls
     * use it.
     */
    private int item_id;
    /**
     * Last loaded item, replaced on each load; it stays null until the first load finishes, or
     * when the service returns none.
     */
    private OnlineShopItem item = null;
    /**
     * Favorite state as last loaded or toggled; it decides whether the next toggle sends DEL or
     * SET.
     */
    private boolean isFavorite;
    private ImageView itemFavorite;
    private ImageView itemTwitter;
    private ImageView itemLine;
    /**
     * @return A new instance of fragment OnlineShopDetailItemFragment.
     */
    public static OnlineShopDetailItemFragment newInstance(int item_id) {
        OnlineShopDetailItemFragment fragment = new OnlineShopDetailItemFragment();
        Bundle bundle = new Bundle();
        // The key "item" must match the one read back in onCreateView.
        bundle.putInt("item", item_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Constructor
     */
    public OnlineShopDetailItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the callbacks, dialogs and service calls can reach the activity later.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view =
                inflater.inflate(R.layout.fragment_online_shop_detail_item, container, false);
        
        item_id = getArguments().getInt("item");

        itemTitle = (TextView) view.findViewById(R.id.itemTitle);
        itemPrice = (TextView) view.findViewById(R.id.itemPrice);
        itemComment1 = (TextView) view.findViewById(R.id.itemComment1);
        itemComment2 = (TextView) view.findViewById(R.id.itemComment2);
        itemImage = (ImageView) view.findViewById(R.id.itemImage);
        itemShopBtn = (ImageView) view.findViewById(R.id.itemShopBtn);

        itemFavorite = (ImageView) view.findViewById(R.id.itemFavorite);
        itemTwitter = (ImageView) view.findViewById(R.id.itemTwitter);
        itemLine = (ImageView) view.findViewById(R.id.itemLine);

        itemShopBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Crashlytics.log("OnlineShopDetailItemFragment : itemShopBtn");
                        // Uses item from the last load. The button is hidden when the URL is
                        // empty; a tap before loading finishes, or after a load with no item,
                        // does nothing.
                        if(item == null) {
                            return;
                        }
                        // The URL is parsed as-is; the button is removed only when it is null or
                        // empty, so any other string is handed to ACTION_VIEW.
                        Uri uri = Uri.parse(item.getUrl());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                }
        );

        itemFavorite.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Crashlytics.log("OnlineShopDetailItemFragment : itemFavorite");
                        performSwitchFavorite();
                    }
                }
        );

        itemTwitter.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Crashlytics.log("OnlineShopDetailItemFragment : itemTwitter");
                        popSNSDialog(SNSType.TWITTER);
                    }
                }
        );

        itemLine.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Crashlytics.log("OnlineShopDetailItemFragment : itemLine");
                        popSNSDialog(SNSType.LINE);
                    }
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity)getActivity()).resetBarPosition();
        // The load runs on every resume, so coming back from another fragment or app refetches the
        // item and redraws its views.
        performLoadOnlineItemDetail();
    }

    /**
     * Load callback: start shows the progress dialog, doWork fetches the item by item_id into the
     * shared field, and end fills the views from it.
     */
    private CallBack loadOnlineShopDetailItemCallBack = new CallBack() {

        /**
         * 非同期処理前に呼び出される。
         */
        @Override
        public void start() {
            showProgressDialog();
        }

        /**
         * 非同期処理。
         */
        @Override
        public void doWork() {
            OnlineShopService service = new OnlineShopService(mActivity);
            item = service.getOnlineShopItem(item_id);
        }

        /**
         * 非同期処理終了時に呼び出される。
         */
        @Override
        public void end() {
            // With no item, the views keep their layout defaults and only the progress dialog is
            // dismissed.
            if(item != null) {
                itemTitle.setText(item.getTitle());

                // The transformer is built with a factor of 1.0 and applied by Picasso before the
                // image goes into itemImage.
                ImageTransformer t = new ImageTransformer(mActivity, 1.0);
                Picasso.with(mActivity)
                        .load(item.getImage())
                        .transform(t)
                        .into(itemImage);

                String price = item.getPrice();
                if(price != null && !price.isEmpty()) {
                    // The regex "\\\\" matches one backslash, so each backslash becomes a yen
                    // sign; a price of "\1,000" shows as "¥1,000".
                    price = price.replaceAll("\\\\", "¥");
                    itemPrice.setText(price);
                    // Price and both comments are made visible only when non-empty; otherwise the
                    // layout's own visibility applies.
                    itemPrice.setVisibility(View.VISIBLE);
                }
                String comment1 = item.getOverview();
                if(comment1 != null && !comment1.isEmpty()) {
                    itemComment1.setText(comment1);
                    itemComment1.setVisibility(View.VISIBLE);
                }
                String comment2 = item.getDetail();
                if(comment2 != null && !comment2.isEmpty()) {
                    itemComment2.setText(comment2);
                    itemComment2.setText(item.getDetail());
                    itemComment2.setVisibility(View.VISIBLE);
                }

                // A non-zero isLiked flag hides the favorite button; INVISIBLE keeps its space in
                // the layout, unlike GONE.
                if(item.getIsLiked() != 0) {
                    itemFavorite.setVisibility(View.INVISIBLE);
                }

                // A non-zero isSns flag hides both share buttons in the same way.
                if(item.getIsSns() != 0) {
                    itemTwitter.setVisibility(View.INVISIBLE);
                    itemLine.setVisibility(View.INVISIBLE);
                }

                String url = item.getUrl();
                if(url == null || url.isEmpty()) {
                    // GONE takes the shop button out of the layout when there is no URL to open.
                    itemShopBtn.setVisibility(View.GONE);
                }

                // Only a like value of exactly 1 counts as a favorite; 0 or any other value shows
                // the off icon.
                isFavorite = item.getLike() == 1;

                if(isFavorite) {
                    itemFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_on));
                } else {
                    itemFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite));
                }
            }
            dismissProgressDialog();
        }
    };

    /**
     * A new DataHelper is built on each call, so each resume runs a fresh helper with the same
     * callback.
     */
    private void performLoadOnlineItemDetail() {
        DataHelper dataHelper = new DataHelper(mActivity, loadOnlineShopDetailItemCallBack);
        dataHelper.execute();
    }

    /**
     * Thank-you screen pushed after returning from a share app; it only inflates its layout and
     * resets the activity's bar position.
     */
    static public class ThankFragment extends BaseFragment {

        private Activity mActivity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mActivity = getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            final View view =
                    inflater.inflate(R.layout.fragment_online_shop_share_thank, container, false);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            ((FunctionActivity)getActivity()).resetBarPosition();
        }
    }

    /**
     * Toggle callback: doWork sends DEL when the item is a favorite and SET otherwise, and end
     * updates the icon and shows the result in a dialog.
     */
    private CallBack switchFavoriteCallBack = new CallBack() {
        private boolean success;
        private String errorMessage;

        /**
         * 非同期処理前に呼び出される。
         */
        @Override
        public void start() {
            showProgressDialog();
        }

        /**
         * 非同期処理。
         */
        @Override
        public void doWork() {
            OnlineShopService service = new OnlineShopService(mActivity);
            OnlineShopService.FavoriteType type = isFavorite ? OnlineShopService.FavoriteType.DEL : OnlineShopService.FavoriteType.SET;
            service.switchFavorite(type, item_id);
            // The call counts as successful exactly when the service reports no error message
            // afterwards.
            success = service.getErrorMessage() == null;
            errorMessage = service.getErrorMessage();
        }

        /**
         * 非同期処理終了時に呼び出される。
         */
        @Override
        public void end() {
            String message;
            if(success) {
                // The message and icon are chosen from the old state before it is flipped below;
                // with isFavorite true, the delete message and the off icon are used.
                message = getString(isFavorite ? R.string.fragment_online_shop_favorite_del : R.string.fragment_online_shop_favorite_set);
                if(isFavorite) {
                    itemFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite));
                } else {
                    itemFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_on));
                }
                // Flipped only on success, so after a failed call the next tap sends the same
                // request again.
                isFavorite = !isFavorite;
            } else {
                // On failure the dialog shows the service's own error text.
                message =  errorMessage;
            }
            dismissProgressDialog();
            new OkDialog(mActivity)
                    .setTitle(getString(R.string.fragment_online_shop_favorite_title))
                    .setContent(message)
                    .setButton("OK", null)
                    .show();
        }
    };

    private void performSwitchFavorite() {
        DataHelper dataHelper = new DataHelper(mActivity, switchFavoriteCallBack);
        dataHelper.execute();
    }

    /**
     * Each share target holds its request code, its display name, the package checked before
     * sharing, and the URI prefix that the encoded text is appended to.
     */
    private enum SNSType {
        TWITTER(1, "Twitter", "com.twitter.android", "twitter://post?message="),
        LINE(2, "LINE", "jp.naver.line.android", "line://msg/text/");

        private final int typeValue;
        private final String typeName;
        private final String applicationInfo;
        private final String uri;

        SNSType(int typeValue, String typeName, String applicationInfo, String uri) {
            this.typeValue = typeValue;
            this.typeName = typeName;
            this.applicationInfo = applicationInfo;
            this.uri = uri;
        }

        int getTypeValue() {
            return typeValue;
        }

        String getTypeName() {
            return typeName;
        }

        String getApplicationInfo() {
            return applicationInfo;
        }

        String getUri() {
            return uri;
        }
    }

    private void popSNSDialog(final SNSType snsType) {
        // Nothing to share before the item has loaded, or after a load with no item.
        if(item == null) {
            return;
        }
        final ShareDialog dialog = new ShareDialog(mActivity,R.layout.share_dialog_online_shop);
        dialog.setTitle(getString(R.string.online_shop_sns_dialog_title, snsType.getTypeName()));

        // For Twitter, a detail of 30 or more characters is cut to its first 30 plus "...", so a
        // 45-character detail becomes 33 characters; LINE always gets the full detail.
        String text = "\n" + item.getTitle() + "\n"
                    + ((snsType == SNSType.TWITTER && item.getDetail().length() >= 30)? item.getDetail().substring(0,30)+"..." : item.getDetail()) + "\n"
                    + "---\n"
                    + mActivity.getResources().getString(R.string.online_shop_sns_dialog_text) + "\n"
                    + item.getApp_download_url();
        dialog.setShareText(text);

        dialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
            @Override
            public void onClick() {
                // The text is read back from the dialog, so what is shared is whatever the dialog
                // holds when the button is pressed.
                String text = dialog.getShareText();
                PackageManager pm = mActivity.getPackageManager();
                try {
                    // This only checks that the package is installed; getApplicationInfo throws
                    // NameNotFoundException when it is not, which shows the failure dialog instead
                    // of launching.
                    pm.getApplicationInfo(snsType.getApplicationInfo(), PackageManager.GET_META_DATA );
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The text is URI-encoded so newlines and symbols survive inside the scheme
                    // URI; a newline becomes %0A, for example.
                    String message = Uri.encode(text);
                    intent.setData(Uri.parse( snsType.getUri() + message) );
                    // The request code is 1 for Twitter or 2 for LINE, and onActivityResult checks
                    // for these values.
                    startActivityForResult(intent, snsType.getTypeValue());
                } catch (PackageManager.NameNotFoundException e) {
                    new OkDialog(mActivity)
                            .setTitle(getString(R.string.online_shop_sns_dialog_title_fail))
                            .setContent(getString(R.string.online_shop_sns_dialog_fail_message, snsType.getTypeName()))
                            .setButton("OK", null)
                            .show();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored, so the thank-you screen is added whenever a share
        // app returns, whatever the user did there.
        if(requestCode == SNSType.TWITTER.getTypeValue() || requestCode == SNSType.LINE.getTypeValue()) {
            // return from SNS
            ((FunctionActivity)mActivity).addFragment(new ThankFragment());
        }
    }

}
