/*
 * Shows a stamp card screen. Each resume fetches the card from the server through a DataHelper
 * callback, fills the stamp grid, condition and expiry views, and starts beacon ranging, which
 * keeps the latest sighting in shared fields. Tapping a stamp cell runs a background task that
 * polls those fields. If the ranged beacon is one of the card's registered devices, the stamp is
 * submitted with the code "beacon_stamp"; otherwise the user is asked to type a code. Submission
 * runs through a second callback that shows a coupon or error dialog or reloads the card. Ranging
 * and polling share the beacon fields under mBluetoothExecSync.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.application.DaliaApplication;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.NetworkCheck;
import jp.co.melsalor.salonapps.controller.StampViewController;
import jp.co.melsalor.salonapps.model.BeaconInfo;
import jp.co.melsalor.salonapps.model.Stamp;
import jp.co.melsalor.salonapps.view.EditTextDialog;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.YesNoDialog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampFragment extends BaseFragment {
	private View stampEnable;
	private View stampDisable;

	private TextView mCondition;
	private TextView mStampLimit;
	private View limitBase;
	private StampViewController mStampViewController;

	/**
	 * The click listener sets mCorrectedNum, mSelectedNum and mPosition from the tapped cell
	 * before the task starts. mStampNum is the card's capacity from the last successful load, and
	 * the task only stamps while the collected count is below it.
	 */
	private int mCorrectedNum;
	private int mSelectedNum;
	private int mStampNum;
	private int mPosition;
	private Activity mActivity;
	private boolean error204Flag;
	/**
	 * Set by each successful load and sent back as coupon_id, so a stamp can only be submitted
	 * correctly after the card has loaded.
	 */
	private int couponId;
	/**
	 * Holds either the literal "beacon_stamp" for a beacon match or the text typed into the code
	 * dialog; it is sent as coupon_code.
	 */
	private String stampCode;
	/**
	 * Server flag where 1 means the card has an expiry date to display; any other value hides the
	 * expiry row.
	 */
	private int isDueDate;
	private Handler mHandler = new Handler();
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * onAttach sets syncVariable to true and nothing shown resets it, so once the fragment has
	 * attached every wait loop on this lock returns at once.
	 */
	private final Object attachingActivityLock = new Object();
	private boolean syncVariable = false;
	/**
	 * Replaced by each successful load with the devices registered for this card; the task matches
	 * ranged beacons against it.
	 */
	private ArrayList<BeaconInfo> listBeacons = new ArrayList<>();
	/**
	 * Set by the ranging callback and cleared by getBeaconInfo, so each sighting is handed to the
	 * task at most once.
	 */
	private boolean isBluetoothExecuted = false;
	private Object mBluetoothExecSync = new Object();

	/**
	 * The last ranged beacon's ids. They stay empty until something is ranged and are sent with
	 * every stamp request, including code-entry ones.
	 */
	private String mUuid = "";
	private String mMajor = "";
	private String mMinor = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stamp, container, false);
		stampEnable = view.findViewById(R.id.stampEnable);
		stampDisable = view.findViewById(R.id.stampDisable);
		LinearLayout stampContent = (LinearLayout) view.findViewById(R.id.stampContents);
		mCondition = (TextView) view.findViewById(R.id.stampCondition);
mStampLimit = (TextView) view.findViewById(R.id.stampLimit);
limitBase = view.findViewById(R.id.limitBase);
		
		// The controller builds the stamp cells inside stampContents and reports taps. The tap
		// values are stored in fields before the task starts because the task and later callbacks
		// read them from there.
		mStampViewController = new StampViewController(mActivity, stampContent);
		mStampViewController.setOnItemClickListener(new StampViewController.OnItemClickListener() {
            @Override
            public void onItemClick(int correctedNum, int position, int selectedNum) {
                mCorrectedNum = correctedNum;
                mPosition = position;
                mSelectedNum = selectedNum;

                BluetoothExecAsyncTask bluetoothExecAsyncTask = new BluetoothExecAsyncTask();
                bluetoothExecAsyncTask.execute(position);
            }
        });

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        // The isAdded check guards the activity casts below. The card is reloaded and ranging is
        // set to foreground mode on every resume, and onPause switches ranging back to background
        // mode.
        if (isAdded()) {
            ((FunctionActivity)mActivity).resetBarPosition();

            performLoadData();
            DaliaApplication daliaApplication = (DaliaApplication) getActivity().getApplication();
            daliaApplication.beaconSetBackgroundMode (false);
            initRangeRegion();
        }
	}

    private void initRangeRegion() {
        final DaliaApplication daliaApplication = (DaliaApplication) getActivity().getApplication();

        // Ranging starts only on devices flagged as supporting Bluetooth; without it no beacon is
        // ever recorded and every tap falls back to code entry.
        if (daliaApplication.isBluetoothSupport) daliaApplication.startBeaconAndSetRangeNotifer(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                synchronized (mBluetoothExecSync) {
                    // Every beacon in the batch overwrites the same fields, so the last one in the
                    // collection wins. The UUID is uppercased because the later match against the
                    // server list is case-sensitive.
                    for (Beacon beacon:collection) {
                        Log.d("MyActivity", "UUID:" +beacon.getId1() +", major:" +  beacon.getId2() + ", minor:"  + beacon.getId3() +", Distance:" + beacon.getDistance());

                        mUuid = beacon.getId1().toString().toUpperCase();
                        mMajor = beacon.getId2().toString();
                        mMinor = beacon.getId3().toString();
                        isBluetoothExecuted = true;
                    }
                }
            }
        });
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// notifyAll wakes any thread blocked in a wait loop on this lock now that the fragment is
		// attached.
		synchronized (attachingActivityLock) {
			syncVariable = true;
			attachingActivityLock.notifyAll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        ((DaliaApplication)getActivity().getApplication()).beaconSetBackgroundMode(true);
	}

	private void performLoadData() {
		DataHelper dataHelper = new DataHelper(getActivity(), loadDataCallBack);
		dataHelper.execute();
	}

	private void performAddStamp() {
		// When offline the stamp is silently not submitted; the progress dialog opened by the task
		// has already been dismissed.
		if (NetworkCheck.isNetworkConnected(mActivity)) {
			DataHelper dataHelper = new DataHelper(getActivity(), addStampCallBack);
			dataHelper.execute();
		}
	}

	private CallBack loadDataCallBack = new CallBack() {
		// These fields carry the parsed result from doWork to end. The callback instance is reused
		// on every load, so values persist from one load to the next.
		boolean isStamped;
		String condition;
		String limit;
        List<Stamp> stampList;
        String status;

		@Override
		public void start() {
			showProgressDialog();
		}

		@Override
		public void doWork() {
			String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "post"));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
			nameValuePairs.add(new BasicNameValuePair("app_id", getResources().getString(R.string.app_id)));

			Log.d("request", "GET_STAMP_DETAIL : " + nameValuePairs.toString());
			String response = HttpHelper.getData(
					"https://api.salon.example/index.php/services/coupon/getDetailCouponStamp",
					nameValuePairs);
			Log.d("response", "GET_STAMP_DETAIL : " + response);

			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String errorCode = jsonObject.getString("error_code");
					// Only error code "200" is parsed. For any other code, or a missing key (a
					// JSONException that is caught), the fields keep their previous values.
					if (errorCode != null && errorCode.equals("200")) {
						Gson gson = new Gson();
						JSONObject jsonData = jsonObject.getJSONObject("data");
						mStampNum = jsonData.getInt("stamp_num");
						condition = jsonData.getString("stamp_condition");
						limit = jsonData.getString("limit_date");
						isDueDate = jsonData.getInt("is_due_date");
                        if (limit != null && !limit.isEmpty()) {
							// drop the time part and show the date with slashes
							int spaceIndex = limit.lastIndexOf(" ");
							// If there is no space the whole string is kept and only its dashes
							// are replaced, so "YYYY-MM-DD hh:mm:ss" and "YYYY-MM-DD" both become
							// "YYYY/MM/DD".
							if (spaceIndex >= 0) {
								limit = limit.substring(0, spaceIndex);
							}
							limit = limit.replace("-", "/");
                        }

						couponId = jsonData.getInt("id");
                        status = jsonData.getString("status");
						JSONArray json = jsonData.getJSONArray("stamp_date_set");
						stampList = gson.fromJson(json.toString(),
								new TypeToken<ArrayList<Stamp>>() {
								}.getType());
						JSONArray jsonBeacons = jsonData.getJSONArray("stamp_devices");
						listBeacons = gson.fromJson(jsonBeacons.toString(), new TypeToken<ArrayList<BeaconInfo>>(){
						}.getType());
						// The card counts as stamped when the first entry has a real date_set
						// value. The server may send the literal text "null", which is treated
						// like an empty value.
						if (stampList != null && stampList.size() > 0) {
							Stamp stamp = stampList.get(0);
							String dateSet = stamp.getDate_set();
							if (dateSet != null && !dateSet.isEmpty() && !dateSet.equals("null")) {
								isStamped = true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void end() {
			// Offline always shows the disabled view, whatever was parsed, and returns early after
			// closing the progress dialog.
			if(!NetworkCheck.isNetworkConnected(mActivity)){
				stampEnable.setVisibility(View.GONE);
				stampDisable.setVisibility(View.VISIBLE);
				dismissProgressDialog();
				return;
			}
			// status is only non-null after a successful parse, so a failed first load leaves the
			// disabled view showing.
			if (status != null) {
				stampEnable.setVisibility(View.VISIBLE);
				stampDisable.setVisibility(View.GONE);
				if (stampList != null) {
					mStampViewController.updateView(stampList, mStampNum);
				}
				mCondition.setText(condition);

				// The expiry row needs is_due_date 1 and a usable limit. It is only made visible
				// once a stamp exists; with a valid limit but no stamp its visibility is left as
				// it was.
				if (isDueDate == 1) {
					if (limit != null && !limit.isEmpty() && !limit.equals("null")) {
						mStampLimit.setText("現在の有効期限:" + limit);
						if (isStamped) {
							limitBase.setVisibility(View.VISIBLE);
						}
					} else {
						limitBase.setVisibility(View.GONE);
					}
				} else {
					limitBase.setVisibility(View.GONE);
				}
			} else {
				stampEnable.setVisibility(View.GONE);
				stampDisable.setVisibility(View.VISIBLE);
			}

			dismissProgressDialog();
		}
	};

	private CallBack addStampCallBack = new CallBack() {
		String errorCode;
		int couponNum;

		@Override
		public void start() {
			// Reset on each submission because this callback instance is reused, and a stale
			// coupon count or error code would otherwise show the wrong dialog.
			couponNum = 0;
			errorCode = null;
			showProgressDialog();
		}

		@Override
		public void doWork() {
			// Blocks until the fragment has attached, because the request below reads mActivity
			// and the fragment's resources.
			synchronized (attachingActivityLock) {
				while (!syncVariable) {
					try {
						attachingActivityLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "post"));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
			nameValuePairs.add(new BasicNameValuePair("app_id", getResources().getString(R.string.app_id)));
			// The coupon id comes from the last load, the amount from the tapped cell, and the
			// code and beacon ids from the task or the code dialog.
			nameValuePairs.add(new BasicNameValuePair("coupon_id", couponId + ""));
			nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(mSelectedNum)));
			nameValuePairs.add(new BasicNameValuePair("coupon_code", stampCode));
			nameValuePairs.add(new BasicNameValuePair("uuid", mUuid));
			nameValuePairs.add(new BasicNameValuePair("major", mMajor));
			nameValuePairs.add(new BasicNameValuePair("minor", mMinor));

			Log.d("request", "ADD_STAMP : " + nameValuePairs.toString());
			String response = HttpHelper.getData(
					"https://api.salon.example/index.php/services/coupon/setStamp",
					nameValuePairs);
			Log.d("response", "ADD_STAMP : " + response);

			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					errorCode = jsonObject.getString("error_code");
					// coupon_count is only read for "200". For any other code couponNum stays 0
					// and errorCode drives the dialogs below.
					if (errorCode != null && errorCode.equals("200")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						couponNum = jsonData.getInt("coupon_count");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void end() {
			dismissProgressDialog();

			// A positive count offers to jump to tab "3". The reload further down still runs for
			// "200", so a successful stamp both shows this dialog and refreshes the card.
			if (couponNum > 0) {
				synchronized (attachingActivityLock) {
					while (!syncVariable) {
						try {
							attachingActivityLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				new YesNoDialog(mActivity).setTitleVisibility(false).setContent(getString(R.string.get_coupon, couponNum)).setPositiveButton("確認する", new YesNoDialog.OnClickListener() {
					@Override
					public void onClick() {
						((FunctionActivity)mActivity).performTabClick("3");
					}
				}).setNegativeButton("キャンセル", null).show();
			}

			// Codes 201, 202 and 204 show the wrong-code message and 205 the wrong-day message.
			// Any other value, including "200" and a null code from a failed request, reloads the
			// card instead.
			if ("201".equals(errorCode) || "202".equals(errorCode) || "204".equals(errorCode)) {
				synchronized (attachingActivityLock) {
					while (!syncVariable) {
						try {
							attachingActivityLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				new OkDialog(mActivity).setTitleVisibility(false).setContent(getString(R.string.stamp_input_wrong_code)).setButton("OK", null).show();
			}
            else if ("205".equals(errorCode)) {
                synchronized (attachingActivityLock) {
                    while (!syncVariable) {
                        try {
                            attachingActivityLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                new OkDialog(mActivity).setTitleVisibility(false).setContent(getString(R.string.stamp_input_wrong_day)).setButton("OK", null).show();
            } else {
				performLoadData();
			}
            }
	};

    /**
     * Returns null when nothing has been ranged since the last call. Otherwise it copies the
     * shared ids under the same lock the ranging callback uses, so uuid, major and minor come from
     * one sighting.
     */
    private BeaconInfo getBeaconInfo() {
        synchronized (mBluetoothExecSync) {
            BeaconInfo beacon = null;
            if (isBluetoothExecuted) {
                beacon = new BeaconInfo();
                beacon.setUuid(mUuid);
                beacon.setMajor(mMajor);
                beacon.setMinor(mMinor);
                isBluetoothExecuted = false;
            }
            return beacon;
        }
    }

	/**
	 * Runs after a stamp tap. It returns 1 when the beacon path has taken over and 0 when the user
	 * must enter a code; onPostExecute chooses between the two.
	 */
	private class BluetoothExecAsyncTask extends AsyncTask<Integer, Void, Integer> {
		private BeaconInfo beacon = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
            // busy-wait 500 ms before polling for a ranged beacon
            {
                // Spins until more than 500 ms have passed since entry, before any polling starts.
                long oldTime = System.currentTimeMillis();
                while (true) {
                    long nextTime = System.currentTimeMillis();
                    long interval = nextTime - oldTime;
                    if (interval <= 500) {
                        continue;
                    }
                    else {
                        break;
                    }
                }
            }

            beacon = null;
        	DaliaApplication daliaApplication = (DaliaApplication) mActivity.getApplication();
            if (daliaApplication.isBeaconSurviceConnected) {
                // Up to four polls 500 ms apart, so after the initial wait the task gives up about
                // 2.5 s after starting. An exception in one poll is printed and the loop goes on
                // to the next try.
                for (int i = 0; i < 4; i++) {
                    try {
                        Thread.sleep(500);
                        beacon = getBeaconInfo();
                        if (beacon != null) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (beacon != null) {
				// A full card, where the collected count has reached mStampNum, never takes the
				// beacon path and falls through to code entry.
				if (mCorrectedNum < mStampNum) {
					boolean check = false;
					for (int i = 0; i< listBeacons.size(); i++) {
						// A match needs uuid, major and minor all equal to one registered device;
						// compareTo returning 0 means the strings are identical.
						if (listBeacons.get(i).getUuid().compareTo(beacon.getUuid()) == 0 && listBeacons.get(i).getMajor().compareTo(beacon.getMajor()) == 0 && listBeacons.get(i).getMinor().compareTo(beacon.getMinor()) == 0) {
							check = true;
						}
					}
					if (check) {
						// A single stamp is submitted right away, while several stamps first ask
						// for confirmation. Both are posted to mHandler, which was created with
						// the fragment, so the request and the dialog start from that thread
						// instead of this background one.
						if (mSelectedNum == 1) {
							stampCode = "beacon_stamp";
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (getActivity() == null) {
										return;
									}
									performAddStamp();
								}
							});
						} else {
                            Crashlytics.log("StampFragment : beacon_stamp_YesNoDialog");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (getActivity() == null) {
										return;
									}
									new YesNoDialog(mActivity).setTitleVisibility(false).setContent("スタンプを"+ mSelectedNum+ "個押します\nよろしいですか?").setNegativeButton("キャンセル", null).setPositiveButton("OK", new YesNoDialog.OnClickListener() {
										@Override
										public void onClick() {
											stampCode = "beacon_stamp";

											performAddStamp();
										}
									}).show();
								}
							});
						}

						// Returning 1 stops onPostExecute from also opening the code-entry dialog.
						return 1;
					}
				}
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// If the fragment has been detached by the time the task finishes, nothing is touched,
			// including the progress dialog.
			if (getActivity() == null) {
				return;
			}
			dismissProgressDialog();

            // Offline, the task only closes the progress dialog and shows nothing else.
            if (NetworkCheck.isNetworkConnected(mActivity)) {
                Crashlytics.log("StampFragment : stamp_CertificationDialog");
                // Any result other than 1 opens a numeric code-entry dialog. The typed text
                // becomes stampCode and is submitted with whatever beacon ids were last recorded.
                if (result != 1) {
                    synchronized (attachingActivityLock) {
                        while (!syncVariable) {
                            try {
                                attachingActivityLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    new EditTextDialog(mActivity).setTitle(getString(R.string.stamp_dialog_title)).setContent(getString(R.string.stamp_dialog_content_stamp_no_limit, mSelectedNum)).setInputType(InputType.TYPE_CLASS_NUMBER).setPositiveButton("認証", new EditTextDialog.OnClickListener() {
                        @Override
                        public void onClick(Object tag, String inputText) {
                            stampCode = inputText;

                            synchronized (attachingActivityLock) {
                                while (!syncVariable) {
                                    try {
                                        attachingActivityLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            performAddStamp();
                        }
                    }).setNegativeButton("キャンセル", null).show();
                }
            }
		}
	}
}
