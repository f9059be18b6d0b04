/*
 * Shows one Movie passed in through the fragment arguments: its title and detail text, an embedded
 * YouTube player that cues the movie's video, a like toggle and share buttons. The like button and
 * the share row are each shown or hidden from the movie's flags when the view is built. Tapping
 * like runs sendLikeCallBack through a DataHelper, which posts the device's ANDROID_ID and the
 * movie id and then sets the heart icon from the server's reply, kept in Liked. The LINE and
 * Twitter buttons open a ShareDialog prefilled by getSnsText and, on confirm, pass the edited text
 * to that app through its URI scheme, or show an OkDialog when the app is not installed.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Movie;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ShareDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailFragment extends BaseFragment {
    private Activity mActivity;
    private Movie mMovie;
    private YouTubePlayerSupportFragment youTubePlayerSupportFragment;
    private ImageView likeButton;
    private ImageView lineButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    /**
     * Last "liked" value read from a successful setLiked reply, as the string "1" or "0"; end uses
     * it to choose the heart icon.
     */
    private String Liked;

    /**
     * Share dialog from the most recent LINE or Twitter tap; each tap replaces it, and the
     * positive-button listener reads the text back from this field.
     */
    private ShareDialog mDialog;

    /**
     * The movie reaches the fragment only this way: it is stored under the "movie" key and read
     * back in onCreateView, so Movie must stay Parcelable.
     */
    public static MovieDetailFragment newInstance(Movie movie) {
        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("movie", movie);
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
        View view = inflater.inflate(R.layout.fragment_movie_detail, container, false);

        mMovie = getArguments().getParcelable("movie");
        likeButton = (ImageView)view.findViewById(R.id.likeButton);
        lineButton = (ImageView)view.findViewById(R.id.lineButton);
        facebookButton = (ImageView)view.findViewById(R.id.facebookButton);
        twitterButton = (ImageView)view.findViewById(R.id.twitterButton);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(mMovie.getTitle());
        TextView detail = (TextView)view.findViewById(R.id.detail);
        detail.setText(mMovie.getDetail());

        // The player fragment stays a child of this fragment while its view is gone (back stack,
        // rebuilt activity), so a new one is added only when R.id.movieContent holds none.
        youTubePlayerSupportFragment = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.movieContent);
        if (youTubePlayerSupportFragment == null) {
            youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();

            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(R.id.movieContent, youTubePlayerSupportFragment).commit();
        }

        // A getIsLike of 0 shows the button and any other value hides it. A getLike of 1 starts
        // with the filled heart, any other value with the outline; both branches attach the same
        // listener, so only the first icon differs.
        if(mMovie.getIsLike() == 0) {
            likeButton.setVisibility(View.VISIBLE);
            if(mMovie.getLike() == 1) {
                likeButton.setImageResource(R.drawable.movie_icon_heart_white_on);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performSendLike();
                    }
                });
            } else {
                likeButton.setImageResource(R.drawable.movie_icon_heart_white);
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

        // A getIsSns of 0 shows the share row; any other value hides all three buttons.
        if(mMovie.getIsSns() == 0) {
            lineButton.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);

            lineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Crashlytics.log("MovieDetailFragment : lineButton");
                    // A new dialog is built on each tap, and the positive listener reads mDialog,
                    // so the text sent is whatever the user edited in the dialog, not the unedited
                    // getSnsText result.
                    mDialog = new ShareDialog(mActivity, R.layout.share_dialog_online_shop);
                    mDialog.setTitle(getString(R.string.coupon_sns_dialog_title, "LINE"));
                    mDialog.setShareText(getSnsText(mMovie, false));
                    mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            String message = mDialog.getShareText();
                            try {
                                // Throws NameNotFoundException when LINE is not installed
                                PackageManager packageManager = mActivity.getPackageManager();
                                packageManager.getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                message = Uri.encode(message);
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
                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            });
            // This hides the Facebook button again right after it was made visible, so it stays
            // hidden; its listener only logs.
            facebookButton.setVisibility(View.GONE);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Crashlytics.log("MovieDetailFragment : facebookButton");
                }
            });
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Crashlytics.log("MovieDetailFragment : twitterButton");
                    mDialog = new ShareDialog(mActivity, R.layout.share_dialog_online_shop);
                    mDialog.setTitle(getString(R.string.coupon_sns_dialog_title, "Twitter"));
                    // Passing true limits the detail part of the share text to 50 characters.
                    mDialog.setShareText(getSnsText(mMovie, true));
                    mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            String message = mDialog.getShareText();
                            try {
                                // Throws NameNotFoundException when Twitter is not installed
                                PackageManager packageManager = mActivity.getPackageManager();
                                packageManager.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);

                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                // The text is encoded so all of it stays in the single message
                                // query parameter.
                                message = Uri.encode(message);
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
        ((FunctionActivity) mActivity).setupMovieDetailBar();
        ((FunctionActivity) mActivity).resetBarPosition();
        ((FunctionActivity) mActivity).changeBackground(R.color.black);

        // The player is initialized on every resume. The third argument of onInitializationSuccess
        // reports whether the player was restored, so the video is cued only for a fresh player,
        // because a restored one already holds it. cueVideo loads the video without starting
        // playback. Failure is not handled.
        youTubePlayerSupportFragment.initialize(getString(R.string.google_developer_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer youTubePlayer, boolean b) {
                if (!b) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    youTubePlayer.cueVideo(mMovie.getVideo_id());
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult result) {

            }
        });
    }

    /**
     * Builds the share body: title, detail and URL between "--" lines, then a Japanese note
     * telling the reader to download the app and search the store for app_name. The URL comes from
     * getInfo() only when the thumbnail is non-null and non-empty; otherwise that line is blank.
     * Example: a 120-character detail is cut to its first 50 characters when isTwitter is true and
     * stays whole for LINE.
     */
    private String getSnsText(Movie movie, boolean isTwitter) {
        String url = "";

        if (movie.getThumbnail() != null && !movie.getThumbnail().isEmpty()) {
            url = movie.getInfo().getUrl();
        }

        String detail = movie.getDetail();
        if(isTwitter) {
            if (50 < detail.length()) {
                detail = detail.substring(0, 50);
            }
        }

        String text = "\n--\n"
                + movie.getTitle() + "\n"
                + detail + "\n"
                + url + "\n"
                + "--\n"
                + "詳しくはアプリをダウンロード。\n"
                + "ストアにて「" + getString(R.string.app_name) + "」で検索してください。";

        return text;
    }


    /**
     * One shared callback instance, so Liked persists across taps; start() clears errorCode, so a
     * failed request leaves the icon as it is.
     */
    private CallBack sendLikeCallBack = new CallBack() {
        // Holds the error_code of the last reply. It stays null when the response is null or the
        // JSON cannot be parsed before this key is read, and end then leaves the icon alone.
        private String errorCode;

        @Override
        public void start() {
            errorCode = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Sent as device_id together with app_id and the movie id, in form pairs that also
            // carry method=post and format=json.
            String device_id = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
            nameValuePairs.add(new BasicNameValuePair("video_id", ""+mMovie.getId()));

            Log.d("request", "SET_MOVIE_LIKED : " + nameValuePairs.toString());
            String responseString = HttpHelper.getData("https://apps.example/index.php/services/video/setLiked",
                    nameValuePairs);
            Log.d("response", "SET_MOVIE_LIKED : " + responseString);
            // With a null response nothing is parsed, so errorCode stays null.
            if (responseString != null) {
                try {
                    JSONObject json = new JSONObject(responseString);

                    errorCode = json.getString("error_code");
                    // Liked changes only when error_code is "200"; a missing "data" or "liked" key
                    // throws JSONException, which is printed and leaves Liked as it was.
                    if("200".equals(errorCode)) {
                        JSONObject data = json.getJSONObject("data");
                        Liked = data.getString("liked");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // The icon follows the server's value and not the tap itself: "1" shows the filled
            // heart, "0" the outline, and any other result leaves the current image.
            if ("200".equals(errorCode) && "1".equals(Liked)) {
                likeButton.setImageResource(R.drawable.movie_icon_heart_white_on);
            } else if("200".equals(errorCode) && "0".equals(Liked)) {
                likeButton.setImageResource(R.drawable.movie_icon_heart_white);
            }

            dismissProgressDialog();
        }
    };

    /**
     * Every tap creates a new DataHelper but reuses the single sendLikeCallBack object and its
     * state.
     */
    private void performSendLike() {
        DataHelper dataHelper = new DataHelper(mActivity, sendLikeCallBack);
        dataHelper.execute();
    }
}
