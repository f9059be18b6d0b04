/*
 * Shows the detail of one recommended menu and lets the user like or share it. The menu passed in
 * through the arguments is shown at first, and every onResume fetches a fresh copy by id. When
 * that fetch ends, updateViews fills the title, text and image and wires the like and share
 * buttons. A like tap sends a request, and the reply sets the icon state through the shared Liked
 * field. Share taps open a ShareDialog filled by getSnsText, then hand the edited text to the LINE
 * or Twitter app if it is installed, or else show a failure dialog.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.RecommendMenu;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ShareDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お店おすすめメニュー詳細のFragment
 */
public class RecommendMenuDetailFragment extends BaseFragment {

	/**
	 * Starts as the menu from the arguments and is replaced by the server copy whenever the detail
	 * reply has error_code "200"; its id is what both requests send.
	 */
	private RecommendMenu mMenu;

	private Activity mActivity;

	private ImageView likeButton;
	private ImageView facebookButton;
	private ImageView twitterButton;
	private ImageView lineButton;

	private ImageView imageView;

	private TextView title;
	private TextView contents;

	/**
	 * The "liked" string from the last successful like reply; end only acts on "1" or "0", so any
	 * other value leaves the icon unchanged.
	 */
	private String Liked;

	/**
	 * The most recently opened share dialog; the positive-button listener reads the text back from
	 * it, so whatever the user edited is what gets shared.
	 */
	private ShareDialog mDialog;


	/**
	 * Stores the menu under "recommend_menu", the key onCreateView reads back, so RecommendMenu
	 * must be Parcelable.
	 */
	public static RecommendMenuDetailFragment newInstance(RecommendMenu menu) {
		RecommendMenuDetailFragment fragment = new RecommendMenuDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable("recommend_menu", menu);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend_menu_detail, container, false);

		likeButton = (ImageView) view.findViewById(R.id.favorite);
		facebookButton = (ImageView) view.findViewById(R.id.facebook);
		twitterButton = (ImageView) view.findViewById(R.id.twitter);
		lineButton = (ImageView) view.findViewById(R.id.line);

		// Read on every view creation; the fetch started in onResume takes its menu_id from this
		// object.
		mMenu = getArguments().getParcelable("recommend_menu");
		title = (TextView) view.findViewById(R.id.title);
		contents = (TextView) view.findViewById(R.id.contents);
		imageView = (ImageView) view.findViewById(R.id.image);

		return view;
	}

	/**
	 * Viewのメニュー情報を更新
	 */
	private void updateViews() {
		title.setText(mMenu.getTitle());
		contents.setText(mMenu.getContent());

		//画像のセット
		if(mMenu.getImage() != null && !mMenu.getImage().isEmpty()){
			ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
			Picasso.with(mActivity)
					.load("http://salon-api.example/" + mMenu.getImage())
					.transform(transformer)
					.into(imageView);
		}

		//IsLikeの表示 (0:表示する それ以外:表示しない)
		int isLike = mMenu.getIsLike();

		// A value of 0 shows the like button, and any other value hides it.
		if(isLike == 0){
			likeButton.setVisibility(View.VISIBLE);
			int Like = mMenu.getLike();

			// Both branches send the same request; only the starting icon and log text differ, and
			// the server reply decides the new state.
			if (Like == 1) {
				likeButton.setImageResource(R.drawable.icon_favorite_on);
				likeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Crashlytics.log("RecommendMenuDetailFragment : likeButton_on");

						performSendLike();
					}
				});

			} else {
				likeButton.setImageResource(R.drawable.icon_favorite);
				likeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Crashlytics.log("RecommendMenuDetailFragment : likeButton_off");

						performSendLike();
					}
				});
			}

		}else{
			likeButton.setVisibility(View.GONE);
		}

		//isSnsの表示 (0:表示する それ以外:表示しない)
		int isSns = mMenu.getIsSns();

		// A value of 0 shows the share buttons, and any other value hides all three.
		if(isSns == 0){
			lineButton.setVisibility(View.VISIBLE);
			facebookButton.setVisibility(View.VISIBLE);
			twitterButton.setVisibility(View.VISIBLE);

			lineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Crashlytics.log("RecommendMenuDetailFragment : lineButton");

					mDialog = new ShareDialog(mActivity, R.layout.share_dialog_online_shop);
					mDialog.setTitle(getString(R.string.coupon_sns_dialog_title, "LINE"));
					mDialog.setShareText(getSnsText(mMenu, false));
					mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
						@Override
						public void onClick() {
							String text = mDialog.getShareText();
							// getApplicationInfo throws NameNotFoundException when the package is
							// absent, which skips the intent and goes to the failure dialog.
							try {
								// LINEアプリがインストールされているか確認
								mActivity.getPackageManager()
										.getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);

								// Uri.encode percent-escapes the newlines, spaces and Japanese
								// text so the message survives inside the URI path.
								String message = Uri.encode(text);

								intent.setData(Uri.parse("line://msg/text/" + message));
								startActivity(intent);

							} catch (PackageManager.NameNotFoundException e) {
								new OkDialog(mActivity)
										.setTitle(getString(R.string.coupon_sns_dialog_title_fail))
										.setContent(getString(R.string.coupon_sns_dialog_fail_message, "LINE"))
										.setButton("OK", null)
										.show();
							}
						}
					});
					// Not cancelable, so only the dialog's own buttons close it.
					mDialog.setCancelable(false);
					mDialog.show();
				}
			});

			// Hidden right after being made visible, so in this branch only LINE and Twitter
			// appear; its listener only logs.
			facebookButton.setVisibility(View.GONE);
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Crashlytics.log("RecommendMenuDetailFragment : facebookButton");

				}
			});

			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Crashlytics.log("RecommendMenuDetailFragment : twitterButton");

					mDialog = new ShareDialog(mActivity, R.layout.share_dialog_online_shop);
					mDialog.setTitle(getString(R.string.coupon_sns_dialog_title, "Twitter"));
					// Passing true cuts the content to 50 characters for Twitter.
					mDialog.setShareText(getSnsText(mMenu, true));
					mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
						@Override
						public void onClick() {
							String text = mDialog.getShareText();
							try {
								// Twitterアプリがインストールされているか確認
								mActivity.getPackageManager()
										.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);
								Intent intent = new Intent(Intent.ACTION_VIEW);

								String message = Uri.encode(text);

								intent.setData(Uri.parse("twitter://post?message=" + message));
								startActivity(intent);

							} catch (PackageManager.NameNotFoundException e) {
								new OkDialog(mActivity)
										.setTitle(getString(R.string.coupon_sns_dialog_title_fail))
										.setContent(getString(R.string.coupon_sns_dialog_fail_message, "Twitter"))
										.setButton("OK", null)
										.show();
							}
						}
					});
					mDialog.setCancelable(false);
					mDialog.show();
				}
			});

		}else{
			lineButton.setVisibility(View.GONE);
			facebookButton.setVisibility(View.GONE);
			twitterButton.setVisibility(View.GONE);
		}


	}

	@Override
	public void onResume() {
		super.onResume();

		((FunctionActivity) mActivity).resetBarPosition();

		// Runs on every resume, so the views are refetched and rebuilt after returning from a
		// share app.
		performLoadData();
	}

	/**
	 * Builds the share text as a separator, the title, the content, the image URL (empty when
	 * there is no image), another separator and a note telling readers to search the store for the
	 * app name.
	 */
	private String getSnsText(RecommendMenu menu, boolean isTwitter) {

		String imageUrl = "";
		if(menu.getImage() != null && !menu.getImage().isEmpty()){
			imageUrl = "http://salon-api.example/" + menu.getImage();
		}

		String content = menu.getContent();

		// Only content longer than 50 characters is cut: 80 characters become the first 50, while
		// exactly 50 stay as they are.
		if(isTwitter && 50 < content.length()){
			content = content.substring(0, 50);
		}

		String text = "\n--\n"
				+ menu.getTitle() + "\n"
				+ content + "\n"
				+ imageUrl
				+ "\n--\n詳しくはアプリをダウンロード。\nストアにて「" + getString(R.string.app_name) + "」で検索してください。";

		return text;
	}

	/**
	 * 起動時にデータの読み込み
	 */
	private void performLoadData() {
		// A new DataHelper is made on each load, but the callback object is shared, and the code
		// relies on its start, doWork and end running in that order.
		DataHelper dataHelper = new DataHelper(mActivity, loadDataCallBack);
		dataHelper.execute();
	}

	/**
	 * データの取得
	 */
	private CallBack loadDataCallBack = new CallBack() {

		public void start() {

			showProgressDialog();
		}

		public void doWork() {

			// ANDROID_ID identifies this device to the server, in the same way as in the like
			// request.
			String android_id = Settings.Secure.getString(
					mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

			// http引数配列
			List<NameValuePair> nameValuePairs;

			// =============================================
			// ==　メニュー表示データ
			// =============================================
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "post"));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("app_id", ""
					+ mActivity.getResources().getString(R.string.app_id)));
			nameValuePairs.add(new BasicNameValuePair("device_id", android_id));

			nameValuePairs
					.add(new BasicNameValuePair("menu_id", "" + mMenu.getId()));

			Log.d("request", "GET_RECOMMEND_MENU_DETAIL : " + nameValuePairs.toString());
			String response = HttpHelper.getData("https://salon-api.example/index.php/services/recommendMenu/getDetail", nameValuePairs);
			Log.d("response", "GET_RECOMMEND_MENU_DETAIL : " + response);

			// A null reply, a code other than "200" or a parse error leaves mMenu as it was, so
			// end still shows the menu from the arguments.
			if (response != null) {
				try {
					JSONObject json = new JSONObject(response);
					// getString throws JSONException when the key is missing, which is caught
					// below and leaves mMenu unchanged.
					String error = json.getString("error_code");
					if ("200".equals(error)) {
						JSONObject objData = json.getJSONObject("data");
						Gson gson = new Gson();
						mMenu = gson.fromJson(objData.toString(),
								RecommendMenu.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void end() {
			if (mMenu != null) {
				// The buttons and their listeners are only set up here, after the fetch, not in
				// onCreateView.
				updateViews();
			}

			// The progress dialog shown in start is closed after the views are updated.
			dismissProgressDialog();
		}
	};

	/**
	 * いいねの送信
	 */
	private CallBack sendLikeCallBack = new CallBack() {

		// A null value means no parsable reply was received; start resets it so that an earlier
		// success cannot hide a later failure.
		private String errorCode;

		public void start() {
			errorCode = null;
			showProgressDialog();
		}

		public void doWork() {

			String android_id = Settings.Secure.getString(
					mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

			// http引数配列
			List<NameValuePair> nameValuePairs;

			// =============================================
			// ==　いいね送信データ
			// =============================================
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "post"));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("app_id", ""
					+ mActivity.getResources().getString(R.string.app_id)));
			nameValuePairs.add(new BasicNameValuePair("device_id", android_id));

			nameValuePairs
					.add(new BasicNameValuePair("menu_id", "" + mMenu.getId()));

			Log.d("request", "SET_RECOMMEND_LIKED : " + nameValuePairs.toString());
			String response = HttpHelper.getData("https://salon-api.example/index.php/services/recommendMenu/setLiked", nameValuePairs);
			Log.d("response", "SET_RECOMMEND_LIKED : " + response);

			if (response != null) {
				try {
					JSONObject json = new JSONObject(response);
					// Set before the data is read, so a "200" reply with no "data" or "liked"
					// keeps errorCode at "200" while Liked keeps its old value.
					errorCode = json.getString("error_code");
					if ("200".equals(errorCode)) {
						JSONObject objData = json.getJSONObject("data");
						Liked = objData.getString("liked");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void end() {

            // Only a missing or unparsable reply shows the timeout dialog, and any non-"200" code
            // ends silently.
            if(errorCode == null) {
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();

            }else if("200".equals(errorCode)) {
				// Only the icon changes here; the click listener attached by updateViews stays,
				// and it sends the same request either way.
				if ("1".equals(Liked)) {
					likeButton.setImageResource(R.drawable.icon_favorite_on);
				} else if ("0".equals(Liked)) {
					likeButton.setImageResource(R.drawable.icon_favorite);
				}
			}

			dismissProgressDialog();
		}
	};

	/**
	 * APIリクエスト発行
	 */
	private void performSendLike() {
		// Reuses the single sendLikeCallBack, so its errorCode and the Liked field carry over
		// between taps.
		DataHelper dataHelper = new DataHelper(mActivity, sendLikeCallBack);
		dataHelper.execute();
	}
}
