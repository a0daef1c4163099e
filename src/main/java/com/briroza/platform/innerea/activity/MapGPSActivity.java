/*
 * Shows a map with the device's live position, fetches nearby clock-in points from a server and
 * lets the user submit an attendance punch. The int extra "flag" picks one of five modes: the
 * inner modes require the current fix to lie within a radius of a fetched point, two of them also
 * with a Wi-Fi match, while the outer modes send the raw fix and address. MyLocationListener
 * receives fixes about every 3 seconds, updates the map layer and requests points again on the
 * first fix or once the position moves more than 100 m. Network callbacks report back through the
 * Handler, which shows result dialogs, logs successful punches to a local database and reloads
 * cached settings. The static points list, the last fix, the matched inGpsPoint and the one dialog
 * field are shared across these paths.
 */
package com.briroza.platform.innerea.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.utils.GeoHash;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.ScreenUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.innerea.R;
import com.briroza.platform.innerea.db.DBManager;
import com.briroza.platform.innerea.entities.MapPoint;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.widget.NormalDialog;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class MapGPSActivity extends Activity {
	
	/**
	 * Mode read from the intent extra "flag", defaulting to 0 (SAP_INNER); it decides which checks
	 * run before a punch and which fields doGps sends.
	 */
	private int flag;
	/**
	 * Mode values compared against flag; the two INNER modes and EATTENDANCE_INNER_WIFI_OFF need a
	 * range check, and only the WIFI_OFF one skips the Wi-Fi check.
	 */
	public static final int SAP_INNER = 0;
	public static final int SHR_INNER = 1;
	public static final int SAP_OUTER = 2;
	public static final int SHR_OUTER = 3;
	public static final int EATTENDANCE_INNER_WIFI_OFF = 4;
	
	Context context;
	// 百度地图控件
	MapView mMapView = null;
	// 百度地图对象
	BaiduMap mBaiduMap;
	// 定位相关声明
	LocationClient mLocClient;
	/**
	 * Registered on each new LocationClient that initMapAndLocation creates.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 是否首次的定位
	boolean isFirstLoc = true;
	// 初始化地图图标
	BitmapDescriptor point = BitmapDescriptorFactory.fromResource(R.drawable.icon_gps_point);
	// 按钮
	Button homeBtn, calenderBtn, settingBtn, gpsSubmit, locationBtn;
	// 文本
	TextView tips, waring, info;
	/**
	 * Loaded from preferences in initLocalData and sent as "UserID" with each punch.
	 */
	String userId;
	// 打卡点位置信息
	public static List<MapPoint> points;
	/**
	 * Preference keys under which getAllPoints stores server settings: GPSWARING holds a
	 * "||"-separated pair of texts, UPTIME and DOWNTIME feed setGPSAlarm, and ROUND is the radius
	 * isInRound reads.
	 */
	public static final String GPSWARING = "gpsWaring";
	public static final String UPTIME = "upTime";
	public static final String DOWNTIME = "downTime";
	public static final String ROUND = "round";
	// 上一次的定位
	BDLocation location;
	// 在范围内的打卡点
	MapPoint inGpsPoint;
	
	// IOS弹框
	DialogUtils progressDialogUtil;
	
	// 定位成功签到失败弹框,定位失败弹框
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_gps);

		flag = getIntent().getIntExtra("flag", 0);
		
		// This binding prompt is a local dialog, separate from the dialog field that the result
		// and GPS dialogs share.
		final NormalDialog dialog = new NormalDialog(context);
		// "0" offers to bind the device, "2" only shows a message and leaves the screen, and any
		// other value shows no prompt; both prompts can't be cancelled, so the user must press a
		// button.
		if (CommConstants.isBindDeivce.equals("0")) {
			dialog.isTitleShow(false)
				.content(getString(R.string.binddevice_state_0))
				.btnText(getString(R.string.cancel), getString(R.string.confirm))
				.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// The first listener belongs to the first button text (cancel) and leaves the screen;
			// the second starts binding.
			dialog.setOnBtnClickL(
					new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							MapGPSActivity.this.onBackPressed();
							dialog.dismiss();
						}
					},
					new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							bindDevice();
							dialog.dismiss();
						}
					});
		} else if (CommConstants.isBindDeivce.equals("2")) {
			dialog.btnNum(1)
				.isTitleShow(false)
				.content(getString(R.string.binddevice_state_2))
				.btnText(getString(R.string.confirm))
				.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnBtnClickL(
					new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							MapGPSActivity.this.onBackPressed();
							dialog.dismiss();
						}
					});
		}
		// Views must be looked up first, because initLocalData sets their text and listeners.
		initLocalView();
		
		initLocalData();
	}
	
	/**
	 * Posts user id, device id and manufacturer to the binding endpoint; only a reply with "ok"
	 * true and "value" "1" marks the device as bound and enables the punch button, while a network
	 * error or any other reply disables it and shows the bind error text.
	 */
	private void bindDevice() {
		JSONObject param = new JSONObject();
		try {
			param.put("userId", CommConstants.loginConfig.getmUserInfo().getId());
			param.put("device", MFHelper.getDeviceId(MapGPSActivity.this));
			param.put("info", android.os.Build.MANUFACTURER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "r/sys/punchcard/bindingUserDevice", param.toString(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				gpsSubmit.setEnabled(false);
				tips.setEnabled(false);
				tips.setText(getResources().getString(R.string.bind_error));
			}
			
			@Override
			public void onResponse(String response) throws JSONException {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getBoolean("ok")) {
					if ("1".equals(jsonObject.optString("value"))) {
						CommConstants.isBindDeivce = "1";
						gpsSubmit.setEnabled(true);;
					} else {
						gpsSubmit.setEnabled(false);
						tips.setEnabled(false);
						tips.setText(getResources().getString(R.string.bind_error));
						
					}

				} else {
					gpsSubmit.setEnabled(false);
					tips.setEnabled(false);
					tips.setText(getResources().getString(R.string.bind_error));
				}
			}
		});
	}
	
	public void initLocalView() {
		// 地图控件
		mMapView = (MapView) findViewById(R.id.mapView);
		// 首页
		homeBtn = (Button) findViewById(R.id.btn_home);
		// 日历
		calenderBtn = (Button) findViewById(R.id.btn_gps_calender);
		// The calendar button is made visible only in the SHR modes and the WIFI_OFF mode; the
		// other modes keep its layout visibility.
		if (flag == MapGPSActivity.SHR_OUTER || flag == MapGPSActivity.SHR_INNER || flag == MapGPSActivity.EATTENDANCE_INNER_WIFI_OFF) {
			calenderBtn.setVisibility(View.VISIBLE);
		}
		// 设置
		settingBtn = (Button) findViewById(R.id.btn_gps_setting);
		// 打卡按钮
		gpsSubmit = (Button) findViewById(R.id.gps_submit);
		// 打卡提示文字
		tips = (TextView) findViewById(R.id.gps_tips);
		Drawable remenberPwdBtnDrawable = getResources().getDrawable(R.drawable.gps_statues_img_selector);
		// setCompoundDrawables draws nothing unless the drawable's bounds are set, so the icon is
		// fixed at 50 by 50 pixels here.
		remenberPwdBtnDrawable.setBounds(0, 0, 50, 50);
		tips.setCompoundDrawables(remenberPwdBtnDrawable, null, null, null);
		// 上下班打卡时间提示提示
		waring = (TextView) findViewById(R.id.gps_waring);
        // 定位按钮
		locationBtn = (Button) findViewById(R.id.btn_location);
		// 打卡成功文字提示
		info = (TextView) findViewById(R.id.gps_info);
		// ios弹框
		progressDialogUtil =  new DialogUtils();
	}
	
	/**
	 * Runs from onCreate and again whenever the Handler gets INIT_LOCAL_DATA, so listeners are set
	 * again and the map and location client are rebuilt each time.
	 */
	public void initLocalData() {
		// 初始化控件数据
		// 员工登录工号
		userId = MFSPHelper.getString("userId");
		// The cached text splits on the literal "||": for "A||B" the warning line shows "A" and
		// the info line "B"; without the separator only the warning line is set.
		String str = MFSPHelper.getString(GPSWARING);
		if(StringUtils.notEmpty(str)){
			String[] arr = str.split("\\|\\|");
			waring.setText(arr[0]);
			if (arr.length > 1) {
				info.setText(arr[1]);				
			}
		}
		// 如果GPS未开启 显示提示框
		if (!ActivityUtils.isGPSOpen(context)) {
			showGPSDialog();
			setCannotGps();
		}
		
		// 初始化地图,定位
		initMapAndLocation();
		// 首页按钮
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapGPSActivity.this.onBackPressed();
			}
		});
		// 打卡日历
		calenderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CalendarActivity.class);
				startActivity(intent);
				
			}
		});
		// 打卡设置
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlarmSettingActivity.class);
				startActivity(intent);
				
			}
		});
		// 打卡
		gpsSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果GPS关闭，提示打开GPS并关闭定位
				if (ActivityUtils.isGPSOpen(context)) {
					switch (flag) {
					case MapGPSActivity.SAP_INNER:
						// 需要判断wifi
						if (checkPointCanGps()) {
							gpsSubmit.setEnabled(false);
							doGps();
						}
						break;
					case MapGPSActivity.SHR_INNER:
						// 需要判断wifi
						if (checkPointCanGps()) {
							gpsSubmit.setEnabled(false);
							doGps();
						}
						break;
					case MapGPSActivity.SAP_OUTER:
						// 不需要判断范围和wifi
						gpsSubmit.setEnabled(false);
						doGps();
						break;
					case MapGPSActivity.SHR_OUTER:
						// 不需要判断范围和wifi
						gpsSubmit.setEnabled(false);
						doGps();
						break;
					case MapGPSActivity.EATTENDANCE_INNER_WIFI_OFF:
						if (checkPointCanGps()) {
							gpsSubmit.setEnabled(false);
							doGps();
						}
						break;
					default:
						break;
					}
				} else {
					showGPSDialog();
					setCannotGps();
					// Stops location updates while GPS is off; onResume and the locate button
					// start the client again.
					if (mLocClient != null && mLocClient.isStarted()) {
						mLocClient.stop();
					}
				}
			}
		});
		// 定位按钮
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFirstLoc is reset only when the client was running, so the next fix recentres
				// the map at zoom 17; a stopped client is just started.
				if (mLocClient != null && mLocClient.isStarted()) {
					mLocClient.stop();
					isFirstLoc = true;
				}
				if (mLocClient != null) {
					mLocClient.start();
				}
			}
		});
	}
	// 不能打卡,禁用打卡按钮
	public void setCannotGps() {
		// Uses the out-of-location text as the default tip.
		setCannotGps(getString(R.string.gps_out_location));
	}
	
	// 不能打卡,禁用打卡按钮
	public void setCannotGps(String tipstr) {
		gpsSubmit.setEnabled(false);
		tips.setEnabled(false);
		tips.setText(tipstr);
	}
	
	private static final int REQUEST_CODE_ASK_LOCATIN_PERMISSIONS = 1;
	/**
	 * On API 23 and later, without coarse location permission it asks for it and returns, and
	 * onRequestPermissionsResult calls it again once granted. It then enables the map's location
	 * layer at zoom 17 and starts a fresh LocationClient in high-accuracy mode with address lookup
	 * and bd09ll coordinates.
	 */
	public void initMapAndLocation() {
		// 使用6.0动态权限获取
		if (Build.VERSION.SDK_INT >= 23) {
			int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_CODE_ASK_LOCATIN_PERMISSIONS);
				return;
			}
		}
		if (null == mMapView) {
			return;
		}
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfiguration(
				new MyLocationConfiguration(mCurrentMode, true, null));
		// 设置缩放比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);
		// 定位初始化
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// 打开gps 
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 3000 ms scan span makes onReceiveLocation fire about every 3 seconds.
		option.setScanSpan(3000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_LOCATIN_PERMISSIONS:
			// Only one permission is requested, so only the first result is checked; on denial the
			// map is never set up and mBaiduMap stays null.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initMapAndLocation();
			} else {
				Toast.makeText(this, "定位权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * 根据打卡点检查能否打卡
	 */
	public void addCustomElements() {
		// Runs the range check only in the inner modes and only once points are loaded; its return
		// value is ignored, since the call is made for its effect on the button and tip text.
		if (points != null) {
			switch (flag) {
			case SAP_INNER:
				checkPointCanGps();
				break;
			case SHR_INNER:
				checkPointCanGps();
				break;
			case EATTENDANCE_INNER_WIFI_OFF:
				checkPointCanGps();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Walks points in order and returns true at the first match, storing it in inGpsPoint and
	 * enabling the punch. In WIFI_OFF mode a match only needs the fix within range. Otherwise a
	 * point matches if the SSID contains a fixed substring and the fix is in range, or if the
	 * point's MAC text contains the current Wi-Fi MAC, ignoring case, and the fix is in range. A
	 * MAC match out of range stops the loop with the out-of-location tip, and no MAC match gives
	 * the Wi-Fi tip and moves on. With no location data yet the tip stays empty.
	 */
	private boolean checkPointCanGps() {
		String tipstr = "";
		if (points == null) {
			tipstr = getString(R.string.gps_out_location);
		} else if (mBaiduMap.getLocationData() != null) {
			for (MapPoint point : points) {
				boolean bool = isInRound(point);

				if (flag == MapGPSActivity.EATTENDANCE_INNER_WIFI_OFF) {
					if (bool) {
						gpsSubmit.setEnabled(true);
						tips.setEnabled(true);
						tips.setText(R.string.gps_in_location);
						inGpsPoint = point;
						return true;
					} else {
						tipstr = getString(R.string.gps_out_location);
					}
				} else {
					if (ActivityUtils.getWifiSSID(context).contains("sunac") && bool) {
						gpsSubmit.setEnabled(true);
						tips.setEnabled(true);
						tips.setText(R.string.gps_in_location);
						inGpsPoint = point;
						return true;
					} else {
						// For example, if the first point's MAC text lacks the current MAC, the
						// tip becomes the Wi-Fi text and the loop goes on; a second point with a
						// matching MAC that is in range then returns true.
						if (StringUtils.notEmpty(point.getMacAddress()) && point.getMacAddress().toLowerCase().contains(ActivityUtils.getWifiMac(this).toLowerCase())) {
							if (bool) {
								gpsSubmit.setEnabled(true);
								tips.setEnabled(true);
								tips.setText(R.string.gps_in_location);
								inGpsPoint = point;
								return true;
							} else {
								tipstr = getString(R.string.gps_out_location);
								break;
							}
						} else {
							tipstr = getString(R.string.wifi_tips);
						}
					}
				}
			}
		}
		
		setCannotGps(tipstr);
		return false;
	}
	
	// 当前定位是否在打卡点范围内
	private boolean isInRound(MapPoint point) {
		try {
			MyLocationData data = mBaiduMap.getLocationData();
			LatLng center = new LatLng(Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude()));
			int radius = (int) Double.parseDouble(MFSPHelper.getString(ROUND));
			return SpatialRelationUtil.isCircleContainsPoint(center, radius, new LatLng(data.latitude, data.longitude));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 打卡业务实现
	 */
	private void doGps() {
			JSONObject object = new JSONObject();
			try {
				object.put("UserID", userId);
				object.put("Device", MFHelper.getDeviceId(context));
				object.put("DeviceType", "android");
				
				switch (flag) {
				case SAP_INNER:
					object.put("IsInside", "1");
					object.put("System", "sap");
					object.put("Position", "");
					object.put("PlaceId", inGpsPoint.getId());
					object.put("Latitude", inGpsPoint.getLatitude());
					object.put("Longitude", inGpsPoint.getLongitude());
					break;
				case SHR_INNER:
				// WIFI_OFF mode reports to the same system and with the same fields as SHR_INNER.
				case EATTENDANCE_INNER_WIFI_OFF:
					object.put("IsInside", "1");
					object.put("System", "shr");
					object.put("Position", "");
					object.put("PlaceId", inGpsPoint.getId());
					object.put("Latitude", inGpsPoint.getLatitude());
					object.put("Longitude", inGpsPoint.getLongitude());
					break;
				case SAP_OUTER:
					//不需要去电子打卡点
					object.put("IsInside", "0");
					object.put("System", "sap");
					object.put("Position", tips.getText());
					object.put("PlaceId", "");
					object.put("Latitude", location.getLatitude());
					object.put("Longitude", location.getLongitude());
					
					break;
				case SHR_OUTER:
					//不需要去电子打卡点
					object.put("IsInside", "0");
					object.put("System", "shr");
					object.put("Position", tips.getText());
					object.put("PlaceId", "");
					object.put("Latitude", location.getLatitude());
					object.put("Longitude", location.getLongitude());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED);
				return;
			}
		
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		OkHttpUtils.postStringWithToken()
		.url(CommConstants.URL_PUNCHCARD)
		.content(object.toString())
		.mediaType(JSON)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				handler.sendEmptyMessage(FAILED);
			}

			@Override
			public void onResponse(String response) throws JSONException {
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				if (jsonObject.get("ResponseCode").getAsInt() == 1) {
					String time = jsonObject.get("ResponseMessage").getAsString();
					handler.obtainMessage(SUCCESS, time).sendToTarget();
					return;
				}
				handler.sendEmptyMessage(FAILED);
			}
		});

	}
	
	/**
	 *  用于展示打卡的结果
	 */
	public void showDialog(String time, boolean success) {
		// 当前正在展示时，先关闭
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.ImageloadingDialogStyle);
		if (success) {
			// 打卡成功
			View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gps_success, null);
			TextView tv_gps = (TextView) dialogView.findViewById(R.id.tv_gps);
			tv_gps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
			RelativeLayout rl_gps_dialog = (RelativeLayout)dialogView.findViewById(R.id.rl_gps_dialog);
			Date date = DateUtils.str2Date(time, "HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour >= 6 && hour < 18) {
				rl_gps_dialog.setBackgroundResource(R.drawable.icon_gps_bg1);
				tv_message.setText(R.string.gps_card_message);
			}else {
				rl_gps_dialog.setBackgroundResource(R.drawable.icon_gps_bg2);
				tv_message.setText(R.string.gps_card_message2);
			}
			TextView timeView = (TextView) dialogView.findViewById(R.id.gps_success_time);
			timeView.setText(DateUtils.date2Str(date, "HH:mm"));
			TextView tv_today = (TextView)dialogView.findViewById(R.id.tv_today);
			tv_today.setText(DateUtils.getCurDateStr("yyyy-MM-dd"));
			TextView tv_login_name = (TextView)dialogView.findViewById(R.id.tv_login_name);
			tv_login_name.setText(MFSPHelper.getString("empAdname"));
			// The success dialog closes only through tv_gps, while the failure dialog below can be
			// dismissed by tapping outside or by back.
			dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
			dialog.setCancelable(false);// 点击返回键也不可取消
			// requestWindowFeature has to come before setContentView, or Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// On a 1920 by 1080 pixel screen this gives a height of 1056 and a width of 918.
			p.height = (int) (ScreenUtils.getScreenHeight(context) * 0.55); // 高度设置为屏幕的0.55
			p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.85); // 宽度设置为屏幕的0.85
			dialogWindow.setAttributes(p);
			dialog.show();
		} else {
			// 打卡失败
			View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gps_failed, null);
			LinearLayout failedView = (LinearLayout) dialogView.findViewById(R.id.dialog_gps_failed_view);
			failedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);// 点击外部可取消
			dialog.setCancelable(true);// 点击返回键也可取消
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();
		}
	}
	
	/**
	 * Replaces any open dialog; the confirm button opens the system location settings, and back
	 * dismisses the prompt while outside taps don't.
	 */
	public void showGPSDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_show_gps, null);
		// 确定按钮
		TextView gpsView = (TextView) dialogView.findViewById(R.id.push_gps_btn);
		// 取消按钮
		TextView cancelView = (TextView) dialogView.findViewById(R.id.push_cancel_btn);
		gpsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 转到手机设置界面，用户设置GPS
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog = new Dialog(context, R.style.ImageloadingDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Message codes posted by doGps and getAllPoints to the Handler, which processes them on the
	 * thread that created the activity.
	 */
	static final int SUCCESS = 2;
	static final int FAILED = 3;
	static final int INIT_LOCAL_DATA = 4;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				progressDialogUtil.dismiss();
				String time = (String) msg.obj;
				// substring(11) drops the first 11 characters, so a time shaped like "yyyy-MM-dd
				// HH:mm:ss" becomes "HH:mm:ss" for the dialog, while the full string is logged to
				// the database under the "empAdname" preference.
				showDialog(time.substring(11), true);
				DBManager dbManager = new DBManager(context, MFSPHelper.getString("empAdname"));
				dbManager.insertGPSLog(time);
				dbManager.closeDb();
				gpsSubmit.setEnabled(true);
				break;
			case FAILED:
				progressDialogUtil.dismiss();
				showDialog("", false);
				gpsSubmit.setEnabled(true);
				break;
			case INIT_LOCAL_DATA:
				// Reloads the texts and Wi-Fi state from the newly cached settings, then fills in
				// default alarm times.
				initLocalData();
				setGPSAlarm();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		if (mLocClient != null) {
			mLocClient.start();
		}
		// 如果GPS未开启 显示提示框
		if (!ActivityUtils.isGPSOpen(context)) {
			showGPSDialog();
			setCannotGps();
		}
	}
	
	@Override
	public void onPause() {
		// Forwards the pause to the map view and stops location updates so no fixes arrive while
		// the screen is hidden.
		mMapView.onPause();
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();
		mMapView = null;
		point.recycle();
		super.onDestroy();
	}
	
	/**
	 * Each fix updates the map's location layer at once. One second later it compares the fix with
	 * the previous one, fetches points on the first fix or when the new fix lies more than 100 m
	 * away, and then stores it as the previous fix. In the outer modes every fix enables the punch
	 * and shows the fix's address.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (MapGPSActivity.this.location != null) {
						// 向服务器申请打卡点位置
						if (!SpatialRelationUtil.isCircleContainsPoint(new LatLng(location.getLatitude(), location.getLongitude()), 100, new LatLng(MapGPSActivity.this.location.getLatitude(), MapGPSActivity.this.location.getLongitude()))) {
							getAllPoints(location.getLatitude(), location.getLongitude());
						}
					} else {
						getAllPoints(location.getLatitude(), location.getLongitude());	
					}
					MapGPSActivity.this.location = location;
				}
				
			}, 1000);
			
			// The direction is fixed at 100 degrees, not taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			Log.v("onReceiveLocation",location.getLatitude()+":"+location.getLongitude());
			// Only the first fix after start, or after the locate button resets the flag, moves
			// the map; later fixes just move the marker.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f);
				mBaiduMap.animateMapStatus(u);
			}
			switch (flag) {
			case SHR_OUTER:
			case SAP_OUTER:
				gpsSubmit.setEnabled(true);
				tips.setEnabled(true);
				// The address is filled in because initMapAndLocation asks the client for address
				// lookup.
				tips.setText(location.getAddrStr());
				break;
			default:
				break;
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Asks the server for points near the geohash of the given position. On ResponseCode 1 it
	 * replaces the static points, caches the warning text, start and end times and radius, posts
	 * INIT_LOCAL_DATA and draws markers after one second. It then runs the range check in every
	 * case except an empty reply, which returns with nothing changed, and a parse failure, which
	 * is only logged. A network error runs the check against the points already held.
	 */
	public void getAllPoints(final double latitude, final double longitude) {
		HttpManager.getJsonWithToken(CommConstants.URL_INTERNALEA +"?geoHash=" +new GeoHash().encode(latitude, longitude), new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				addCustomElements();
			}
			
			@Override
			public void onResponse(String response) throws JSONException {
				// 结果为空
				if (TextUtils.isEmpty(response)) {
					return;
				}
				try {
					JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject(); 
					if (jsonObject.get("ResponseCode").getAsInt() == 1) {
						Gson gson = new Gson();
						// The trailing braces make an anonymous subclass, which lets Gson read the
						// List<MapPoint> element type at runtime.
						Type pointsType = new TypeToken<List<MapPoint>>() {}.getType();  // 不能忽视{}
						points = gson.fromJson(jsonObject.get("List").toString(), pointsType);
								
						String gpsWaring = jsonObject.get("ResponseMessage").getAsString();
						String upTime = jsonObject.get("F1").getAsString();
						String downTime = jsonObject.get("F2").getAsString();
						String round = jsonObject.get("F3").getAsString();
						MFSPHelper.setString(GPSWARING, gpsWaring);
						MFSPHelper.setString(UPTIME, upTime);
						MFSPHelper.setString(DOWNTIME, downTime);
						MFSPHelper.setString(ROUND, round);
						handler.sendEmptyMessage(INIT_LOCAL_DATA);
						if (points != null) {
							// Markers use the shared point bitmap and are added only while the
							// location layer is on; a point whose coordinates don't parse is
							// skipped.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < points.size(); i++) {
										MapPoint point = points.get(i);
										LatLng llCircle;
										try {
											llCircle = new LatLng(Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude()));
											// 添加不动点图标
											OverlayOptions markerOptions = new MarkerOptions().position(llCircle).icon(MapGPSActivity.this.point).zIndex(0).draggable(false);
											if (mBaiduMap != null && mBaiduMap.isMyLocationEnabled()) {
												mBaiduMap.addOverlay(markerOptions);
											}
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
								}
							}, 1000);
						}
					}
					addCustomElements();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 打卡提醒闹钟设置
	 */
	public void setGPSAlarm() {
		String upTime = MFSPHelper.getString(MapGPSActivity.UPTIME);
		String downTime = MFSPHelper.getString(MapGPSActivity.DOWNTIME);
		String alarmUpTime = MFSPHelper.getString("alarmUpTime");
		String alarmDownTime = MFSPHelper.getString("alarmDownTime");
		if ("".equals(alarmUpTime) || "".equals(alarmDownTime)) {
			if ("".equals(alarmUpTime) && StringUtils.notEmpty(upTime)) {
				Calendar c = DateUtils.str2Calendar(upTime, "HH:mm:ss");
				if (c != null) {
					// 预留五分钟等待
					c.add(Calendar.MINUTE, -5);
					alarmUpTime = DateUtils.date2Str(c, "HH:mm");	
				}
			}
			if ("".equals(alarmDownTime) && StringUtils.notEmpty(downTime)) {
				Calendar c = DateUtils.str2Calendar(downTime, "HH:mm:ss");
				alarmDownTime = DateUtils.date2Str(c, "HH:mm");
			}
			// Both keys are written even when only one was empty, which keeps the existing value
			// as it was.
			MFSPHelper.setString("alarmUpTime", alarmUpTime);
			MFSPHelper.setString("alarmDownTime", alarmDownTime);
		}
	}
}
