/*
 * Lists videos fetched from the server each time the fragment resumes and opens a detail fragment
 * for the tapped video. onResume sets the toolbar title and background, then runs
 * loadMoviesCallBack through DataHelper. Its start resets the state, doWork requests and parses
 * the list, and end binds an adapter or shows the empty label or a dialog. movieList is the shared
 * state: it is null when no response or no "200" code came, empty when there is no data or parsing
 * failed, and filled on success. The click listener indexes it by position. onPause detaches the
 * adapter, and the next resume reloads.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.ListMovieAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Movie;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMovieFragment extends BaseFragment {

    private Activity mActivity;
    private ExpandableHeightListView mListView;

    /**
     * Shown only when the load ends with a list that exists but is empty.
     */
    private TextView move_no_data;

    private List<Movie> movieList;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_movie, container, false);
        move_no_data = (TextView)view.findViewById(R.id.move_no_data);

        mListView = (ExpandableHeightListView)view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Crashlytics.log("ListMovieFragment : listView " + position);

                // The adapter is built from movieList itself, so the list position is also the
                // index into it.
                Movie mMovie = movieList.get(position);

                MovieDetailFragment fragment =  MovieDetailFragment
                        .newInstance(mMovie);

                ((FunctionActivity)mActivity).addFragment(fragment);
            }
        });
     return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity)mActivity).setToolBarTitle(R.string.fragment_movie_title);
        ((FunctionActivity)mActivity).changeBackground(R.color.fragment_home_base_background);
        ((FunctionActivity)mActivity).resetBarPosition();
        // Runs on every resume, together with the adapter removal in onPause, so the list is
        // fetched again each time the fragment comes back.
        performLoadMovies();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears the adapter; the next onResume builds a new one from a fresh load.
        mListView.setAdapter(null);
    }

    private void performLoadMovies()
    {
        DataHelper dataHelper = new DataHelper(mActivity, loadMoviesCallBack);
        dataHelper.execute();
    }

    private CallBack loadMoviesCallBack = new CallBack()
    {
        // start() clears this flag and the list, so each load reports only its own failure.
        private boolean hasExeption;
        @Override
        public void start()
        {
            hasExeption = false;
            movieList = null;
            showProgressDialog();
        }

        @Override
        public void doWork()
        {
            // The device's ANDROID_ID is sent as device_id along with the app id.
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", android_id));

            Log.d("request", "GET_LIST_VIDEO : " + params.toString());
            String result = HttpHelper.getData("https://salon-api.example/index.php/services/video/getListVideo", params);
            Log.d("response", "GET_LIST_VIDEO : " + result);

            if(result != null)
            {
                try
                {
                    JSONObject root = new JSONObject(result);
                    String error_code = root.getString("error_code");
                    if (error_code != null && error_code.equals("200"))
                    {
                        Gson gson = new Gson();

                        // The list is created only after a "200" code, so movieList stays null
                        // when there is no response or a different code.
                        movieList = new ArrayList<Movie>();
                        JSONArray data = root.getJSONArray("data");
                        // Every field is required: a single missing key throws, and the catch
                        // empties movieList, so a partial list is never shown.
                        for(int movieCnt=0; movieCnt<data.length(); movieCnt++){
                            JSONObject movieJSon = data.getJSONObject(movieCnt);
                            Movie mMovie = new Movie();
                            mMovie.setId(movieJSon.getInt("id"));
                            mMovie.setTitle(movieJSon.getString("title"));
                            mMovie.setDetail(movieJSon.getString("detail"));
                            mMovie.setPublished(movieJSon.getString("published"));
                            mMovie.setThumbnail(movieJSon.getJSONObject("thumbnail").getString("url"));
                            mMovie.setVideo_id(movieJSon.getString("video_id"));
                            mMovie.setIsLike(movieJSon.getInt("isLiked"));
                            mMovie.setLike(movieJSon.getInt("like"));
                            mMovie.setLike_count(movieJSon.getInt("like_count"));
                            mMovie.setIsSns(movieJSon.getInt("isSns"));
                            mMovie.setTime(movieJSon.getString("time"));
                            // The nested url_video object is mapped by Gson rather than field by
                            // field, unlike the fields above.
                            JSONObject infoJSon = movieJSon.getJSONObject("url_video");

                            Movie.Info info = gson.fromJson(infoJSon.toString(), Movie.Info.class);
                            mMovie.setInfo(info);
                            movieList.add(mMovie);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    hasExeption = true;
                    if (movieList != null)
                        movieList.clear();
                }
            }
        }

        @Override
        public void end()
        {
            // Cases: three movies give the adapter and hide the label. Empty data after "200"
            // shows only the label. A parse error after the list exists empties it, so the label
            // and the server error dialog both show. An error before the list exists leaves it
            // null, so both the error and the timeout dialogs show.
            if (movieList != null && movieList.size() != 0)
            {
                move_no_data.setVisibility(View.GONE);
                ListMovieAdapter mmListMovieAdapter = new ListMovieAdapter(mActivity, movieList);
                mListView.setAdapter(mmListMovieAdapter);
            }
            else
            {
                if (hasExeption)
                    new OkDialog(mActivity).setTitle("エラー").setContent("サーバでエラーが発生しました。").setButton("OK", null).show();
            }

            if(movieList != null && movieList.size() == 0){
                move_no_data.setVisibility(View.VISIBLE);
            }
            // Null also covers a non-"200" code, not only a missing response, and both report the
            // network timeout message.
            if (movieList == null)
                new OkDialog(mActivity).setTitle("Error").setContent(mActivity.getResources().getString(R.string.network_timeout)).setButton("OK", null).show();
            dismissProgressDialog();
        }
    };

}
