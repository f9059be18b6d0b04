/*
 * Shows one news item passed in as a parcelable argument and lets the user like it and share it to
 * LINE or Twitter. newInstance stores the News under "news", and onCreateView reads it back, fills
 * in the title, date, content and image, and picks which buttons to show from the item's isLike
 * and isSns flags. Every onResume posts a read mark for the item, and each like tap posts to a
 * setLiked service. Both requests go through a DataHelper with a CallBack whose start and end show
 * and dismiss a progress dialog around doWork. The like result is kept in the Liked field and
 * applied to the icon in end.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.News;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ShareDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseFragment {
    /**
     * Set in onCreate and used as the context for view setup, share dialogs, Picasso and both
     * callbacks, so onCreate must run before any of them.
     */
    private Activity mActivity;
    private News mNews;

    private ImageView likeButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView lineButton;
    /**
     * Last "liked" value from the server, written in sendLikeCallBack.doWork and read in its
     * end(), which reacts only to "1" or "0". It stays null until a response with error_code "200"
     * arrives.
     */
    private String Liked;

    /**
     * Holds the most recently built share dialog. The positive-button handlers read the edited
     * share text back through this field, not through a local variable.
     */
    private ShareDialog mDialog;

    public static NewsDetailFragment newInstance(News news) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle bundle = new Bundle();
        // The key "news" must match the getParcelable call in onCreateView.
        bundle.putParcelable("news", news);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        // Read here, before any listener is attached, so mNews is set before a click or callback
        // can use it.
        mNews = getArguments().getParcelable("news");

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView date = (TextView) view.findViewById(R.id.updated_at);
        TextView contents = (TextView) view.findViewById(R.id.contents);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        likeButton = (ImageView) view.findViewById(R.id.favorite);
        facebookButton = (ImageView) view.findViewById(R.id.facebook);
        twitterButton = (ImageView) view.findViewById(R.id.twitter);
        lineButton = (ImageView) view.findViewById(R.id.line);

        title.setText(mNews.getTitle());
        // Dots become slashes and everything from the first space on is dropped, so a value shaped
        // like "YYYY.MM.DD hh:mm" shows as "YYYY/MM/DD". The value must contain a space, because
        // indexOf returns -1 otherwise and substring then throws.
        String dateText = mNews.getUpdated_at().replace(".", "/");
        date.setText(dateText.substring(0, dateText.indexOf(" ")));
        contents.setText(mNews.getContent());

        // The image path is relative and is only loaded when it is non-null and non-empty;
        // otherwise the ImageView keeps its layout default.
        if (null != mNews.getImage() && !mNews.getImage().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);

            Picasso.with(mActivity).load("http://salon.example/" + mNews.getImage()).transform(transformer).into(imageView);
        }

        // The code treats isLike 0 as "likes enabled" for this item; any other value hides the
        // button.
        if (0 == mNews.getIsLike()) {
            likeButton.setVisibility(View.VISIBLE);

            // Both branches attach the same handler, so like == 1 only chooses the starting icon;
            // the server's reply decides the icon after a tap.
            if (1 == mNews.getLike()) {
                likeButton.setImageResource(R.drawable.icon_favorite_on);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performSendLike();
                    }
                });
            } else {
                likeButton.setImageResource(R.drawable.icon_favorite);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performSendLike();
                    }
                });
            }

        } else {
            likeButton.setVisibility(View.GONE);
        }

        // isSns 0 enables sharing; any other value hides all three share buttons.
        if (0 == mNews.getIsSns()) {
            lineButton.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);

            lineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("NewsDetailFragment : lineButton");
                    // Each tap builds a new non-cancelable dialog prefilled with the full,
                    // untrimmed content; the user can edit the text before confirming.
                    mDialog = new ShareDialog(mActivity, R.layout.share_dialog_online_shop);
                    mDialog.setTitle(getString(R.string.sns_dialog_title, "LINE"));
                    mDialog.setShareText(getSnsText(mNews, false));
                    mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
                        public void onClick() {
                            final String text = mDialog.getShareText();
                            try {
                                // Used only as an installed-app check: NameNotFoundException is
                                // thrown when LINE is absent, and the catch shows an OkDialog
                                // instead of starting the intent.
                                mActivity.getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
                                final Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The text is URI-encoded so newlines and spaces survive inside
                                // the LINE message URI path.
                                final String message = Uri.encode(text);
                                intent.setData(Uri.parse("line://msg/text/" + message));
                                startActivity(intent);
                            } catch (PackageManager.NameNotFoundException e) {
                                OkDialog dialog = new OkDialog(mActivity);
                                dialog.setTitle(getString(R.string.sns_dialog_title_fail));
                                dialog.setContent(getString(R.string.sns_dialog_fail_message, "LINE"));
                                dialog.setButton("OK", null);
                                dialog.show();
                            }
                        }
                    });

                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            });

            facebookButton.setVisibility(View.GONE);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("NewsDetailFragment : facebookButton");
                }
            });
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("NewsDetailFragment : twitterButton");
                    mDialog = new ShareDialog(mActivity, R.layout.share_dialog_online_shop);
                    mDialog.setTitle(getString(R.string.sns_dialog_title, "Twitter"));
                    // Passing true trims the content to 50 characters for Twitter; the rest of the
                    // flow mirrors the LINE button, with its own install check.
                    mDialog.setShareText(getSnsText(mNews, true));
                    mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
                        public void onClick() {
                            final String text = mDialog.getShareText();
                            try {
                                mActivity.getPackageManager().getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);
                                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                final String message = Uri.encode(text);
                                intent.setData(Uri.parse("twitter://post?message=" + message));
                                startActivity(intent);
                            } catch (PackageManager.NameNotFoundException e) {
                                OkDialog dialog = new OkDialog(mActivity);
                                dialog.setTitle(getString(R.string.sns_dialog_title_fail));
                                dialog.setContent(getString(R.string.sns_dialog_fail_message, "Twitter"));
                                dialog.setButton("OK", null);
                                dialog.show();
                            }
                        }
                    });
                    mDialog.setCancelable(false);
                    mDialog.show();

                }
            });
        } else {
            lineButton.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) getActivity()).resetBarPosition();
        // The read mark is posted on every resume, so coming back to this fragment sends it again.
        performSendRead();
    }

    /**
     * Builds the share text from a separator line, the title, the content, the image URL when
     * there is one, and a fixed footer that names the app through R.string.app_name. For Twitter,
     * content of 120 characters keeps only characters 0–49, while 50 or fewer stays whole. The
     * content must be non-null.
     */
    private String getSnsText(News item, boolean isTwitter) {
        String tweetText = "";

        String shareImage = "";
        if (null != item.getImage() && !item.getImage().isEmpty())
            shareImage = "http://salon.example/" + item.getImage();

        String contentText = item.getContent();
        if (true == isTwitter && 50 < contentText.length())
            contentText = contentText.substring(0, 50);

        tweetText = "\n--\n" +
                item.getTitle() + "\n" +
                contentText + "\n" +
                shareImage +
                "\n--\n詳しくはアプリをダウンロード。\nストアにて「" + getString(R.string.app_name) + "」で検索してください。";
        return tweetText;
    }

    /**
     * Marks the item as read on the server; the response is only logged, so the sole visible
     * effect is the progress dialog.
     */
    private CallBack sendReadCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // ANDROID_ID is sent as device_id together with app_id and the message id. The like
            // request uses the same fields.
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("method", "post"));
            postData.add(new BasicNameValuePair("format", "json"));
            postData.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            postData.add(new BasicNameValuePair("device_id", androidId));
            postData.add(new BasicNameValuePair("message_id", "" + mNews.getId()));
            Log.d("request", "SET_READ_MESSAGE : " + postData.toString());

            String response = HttpHelper.getData("https://salon.example/index.php/services/message/read", postData);
            Log.d("response", "SET_READ_MESSAGE : " + response);
        }

        @Override
        public void end() {
            dismissProgressDialog();
        }
    };

    private void performSendRead() {
        // A new DataHelper is created for each call and given the shared sendReadCallBack
        // instance.
        DataHelper dataHelper = new DataHelper(mActivity, sendReadCallBack);
        dataHelper.execute();
    }

    private CallBack sendLikeCallBack = new CallBack() {
        // This callback instance is reused for every like tap; start() clears errorCode, so after a
        // null response or a parse failure end() leaves the icon as it is.
        private String errorCode;

        @Override
        public void start() {
            errorCode = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("method", "post"));
            postData.add(new BasicNameValuePair("format", "json"));
            postData.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            postData.add(new BasicNameValuePair("device_id", androidId));
            postData.add(new BasicNameValuePair("message_id", "" + mNews.getId()));
            Log.d("request", "SET_NEWS_LIKED : " + postData.toString());

            String response = HttpHelper.getData("https://salon.example/index.php/services/message/setLiked", postData);
            Log.d("response", "SET_NEWS_LIKED : " + response);

            if (null != response) {
                try {
                    JSONObject member = new JSONObject(response);
                    // getString throws JSONException if error_code is missing. The catch below
                    // leaves errorCode null and Liked unchanged.
                    errorCode = member.getString("error_code");

                    // Only error_code "200" updates Liked. For other codes Liked keeps its earlier
                    // value, but end() checks errorCode too, so the icon stays as it is.
                    if ("200".equals(errorCode)) {
                        JSONObject user = member.getJSONObject("data");
                        Liked = user.getString("liked");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // The icon changes only for "200" with liked "1" (filled) or "0" (outline); the
            // progress dialog is dismissed in every case.
            if ("200".equals(errorCode) && "1".equals(Liked)) {
                likeButton.setImageResource(R.drawable.icon_favorite_on);
            } else if ("200".equals(errorCode) && "0".equals(Liked)) {
                likeButton.setImageResource(R.drawable.icon_favorite);
            }

            dismissProgressDialog();
        }
    };

    private void performSendLike() {
        Crashlytics.log("NewsDetailFragment : LikeButton");
        // Every tap starts a new DataHelper with the same sendLikeCallBack, whose errorCode is
        // reset in start().
        DataHelper dataHelper = new DataHelper(mActivity, sendLikeCallBack);
        dataHelper.execute();
    }
}
