/*
 * Runs the screen for creating a new activity or editing a saved draft, then saving it as a draft
 * or submitting it. If the intent carries an activity, only its id is taken at first; the full
 * record is fetched from the server and then written into the form. Otherwise the form starts
 * empty with three blank MAC rows. A picture goes from camera or gallery to a clipping screen,
 * then to an upload, and the returned name is stored in uname through mHandler. The address and
 * participant pickers report back through onActivityResult by request code. saveOrSubmitOnclick
 * builds one JSON body, validates the fields and posts it, and isLoading blocks a second request
 * until each path resets it.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.TimePickerView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.ListCallback;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.view.CusDialog;
import com.briroza.platform.framework.view.tree.BdoManage;
import com.briroza.platform.framework.view.viewpager.ImageViewPagerActivity;
import com.briroza.platform.framework.widget.SelectPicPopup;
import com.briroza.platform.sc.module.zone.activity.ClipImageActivity;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Form screen for one activity; uname, activityId, userIds, selectOfficeIds, selectLevels,
 * signInType and macAddress are the shared state sent by saveOrSubmitOnclick.
 */
public class BDOCreateActivitiesActivity extends BaseActivity {
	private LatLng curLatLng;
	/**
	 * Counts MAC input rows, not characters: it is how many blank rows a new form gets, and the
	 * minimum that loaded MAC lists are padded to.
	 */
	private final int MAC_ADDRESS_SIZE = 3;//Mac地址默认长度
	/**
	 * Request code for the map screen; it is kept apart from the codes 1, 2, 3 and 33 that
	 * onActivityResult also handles.
	 */
	private final int GET_ADDRESS_REQUEST_CODE = 5200;
	private final int GET_DP_REQUEST_CODE =5201;

	private TextView tvCommonTopRight;
	private RadioGroup rg;
	private RadioGroup rgActivityMac;
	private RadioButton rbActivityNormal;
	private RadioButton rbActivityQuickMark;
	private RadioButton rbActivityWifi;
	private ScrollView slMessage;
	private LinearLayout llMessageDetail;
	private TextView tvActivityLastTime;
	private EditText etActivityTitle;
	private TextView etActivityAddress;
	private RelativeLayout rlRandomCount;
	private TextView tvActivityTime;
	private TextView tvActivityEndTime;
	private EditText etActivityRandomCount;
	private EditText etActivityAddressDetail;
	private ImageView ivPic;
	private EditText etActivityCount;
	private LinearLayout llMac;
	private EditText etActivityDetail;
	private TextView tvActivityDp;
	private InputMethodManager mInputMethodManager;
	protected LayoutInflater mInflater;
	private CheckBox cbRandomCount;
	/**
	 * Set at the start of saveOrSubmitOnclick; every validation failure and both network callbacks
	 * set it back to false so the buttons work again.
	 */
	private boolean isLoading = false;
	private BDOActivity bdoActivity;
	private String activityId;
	/**
	 * Path of the clipped image returned under request code 3; mHandler deletes this file once the
	 * upload result is handled.
	 */
	String takePicturePath = "";
	/**
	 * Server name of the uploaded picture. Empty means no picture, which makes a tap on ivPic open
	 * the source popup and makes submit refuse to post.
	 */
	private String uname = "";
	SelectPicPopup popWindow;
	private static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * Participant user ids; filled from the fetched record in getUserIds or from the participant
     * picker, then sent as "userIds".
     */
    private String[] userIds;
	private String selectOfficeIds;//组织ids
	private String selectLevels;
	String currentTime;
	Uri imageUri;

	private String macAddress;
	/**
	 * initView sets this from the checked radio button, and the rgActivityMac listener updates it
	 * on every change.
	 */
	private String signInType;// 签到类型 N:普通， Q:快速扫描，M:手机MAC

	/**
	 * Handler for the photo-source popup; it dismisses the popup first, then starts the camera or
	 * the gallery.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			popWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					// The camera is told to write to this fixed file; request code 2 later copies
					// temp.jpg from CommConstants.SD_CARD into the picture folder.
					imageUri = Uri.parse("file:///sdcard/temp.jpg");
					//调出系统相机
					if (imageUri != null) {
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Toast.makeText(BDOCreateActivitiesActivity.this,
									getString(R.string.can_not_find_sd), Toast.LENGTH_LONG)
									.show();
						} else {
							startCamera();
						}
					}
					break;
				case R.id.btn_pick_photo:
					//调出系统相册
					Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
					pickIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					// Gallery pick uses request code 1, which onActivityResult sends on to the
					// clipping screen.
					startActivityForResult(pickIntent, 1);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_activities);
		initView();
		setListener();
	}

	/**
	 * Binds every view and decides between edit mode and new-activity mode from the intent extra.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(context);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activity_create);
		ImageView back = (ImageView) findViewById(R.id.common_top_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvCommonTopRight = (TextView) findViewById(R.id.tv_common_top_right);
		tvCommonTopRight.setText(R.string.list_back_del);
		rg = (RadioGroup) findViewById(R.id.rg_activity);
		slMessage = (ScrollView) findViewById(R.id.sl_message);
		llMessageDetail = (LinearLayout) findViewById(R.id.ll_activity_message_detail);
		ivPic = (ImageView) findViewById(R.id.iv_activity_pic);
		etActivityTitle = (EditText) findViewById(R.id.et_activity_title);
		etActivityAddress = (TextView) findViewById(R.id.et_activity_address);
		etActivityAddressDetail = (EditText) findViewById(R.id.et_activity_address_detail);
		tvActivityTime = (TextView) findViewById(R.id.tv_activity_time);
		tvActivityEndTime = (TextView) findViewById(R.id.tv_activity_end_time);
		tvActivityLastTime = (TextView) findViewById(R.id.tv_activity_last_time);
		etActivityCount = (EditText) findViewById(R.id.et_activity_count);
		tvActivityDp = (TextView) findViewById(R.id.tv_activity_dp);
		cbRandomCount = (CheckBox) findViewById(R.id.cb_random_count);
		etActivityRandomCount = (EditText) findViewById(R.id.et_activity_random_count);
		etActivityDetail = (EditText) findViewById(R.id.et_activity_detail);
		rlRandomCount = (RelativeLayout) findViewById(R.id.rl_random_count);
		llMac = (LinearLayout) findViewById(R.id.ll_mac);
		tvMacAdd = (TextView) findViewById(R.id.tv_mac_add_more);
		rgActivityMac = (RadioGroup) findViewById(R.id.rg_activity_mac);
		rbActivityNormal = (RadioButton) findViewById(R.id.rb_activity_normal);
		rbActivityQuickMark = (RadioButton) findViewById(R.id.rb_activity_quick_mark);
		rbActivityWifi = (RadioButton) findViewById(R.id.rb_activity_wifi);


		// Only the id of the passed activity is used here; the form fields are filled later, after
		// getUserIds receives the full record from the server and calls initDate.
		bdoActivity = (BDOActivity) getIntent().getSerializableExtra("bdoActivity");
		if (bdoActivity != null) {
			activityId = bdoActivity.getId();
			getUserIds();
		} else {
			// For a new activity there is no draft to delete and no add-more button, and exactly
			// MAC_ADDRESS_SIZE blank rows are added. In edit mode no rows are added here, so
			// initDate can add its own rows without duplicates.
			tvCommonTopRight.setVisibility(View.INVISIBLE);
			tvMacAdd.setVisibility(View.GONE);
			for (int i = 0; i < MAC_ADDRESS_SIZE; i++) {
				addMacAddress();
			}
		}

		// The change listener is only attached later in setListener, so the layout's initial
		// checked state never reaches it; signInType is read from the buttons directly here.
		if (rbActivityNormal.isChecked()) {
			signInType = "N";
		}
		if (rbActivityWifi.isChecked()) {
			signInType = "M";
		}
		if (rbActivityQuickMark.isChecked()) {
			signInType = "Q";
		}
	}

	/**
	 * Copies the fetched bdoActivity into the views; its only caller is the success path of
	 * getUserIds.
	 */
	private void initDate() {
		uname = bdoActivity.getPicture();
		// The icon only shows whether a picture exists; the real image is opened in the viewer
		// when ivPic is tapped.
		if (TextUtils.isEmpty(uname)) {
			ivPic.setImageResource(R.drawable.icon_activity_camera);
		} else {
			ivPic.setImageResource(R.drawable.icon_activity_pic);
		}

        selectOfficeIds = bdoActivity.getSelectOfficeIds();
		selectLevels = bdoActivity.getSelectLevels();
		etActivityTitle.setText(bdoActivity.getTitle());
		etActivityAddress.setText(bdoActivity.getAddressDesc());
		etActivityAddressDetail.setText(bdoActivity.getAddressDetail());
		tvActivityTime.setText(bdoActivity.getActiveDateStart());
		tvActivityEndTime.setText(bdoActivity.getActiveDateEnd());
		tvActivityLastTime.setText(bdoActivity.getRegisterCutDate());
		etActivityCount.setText(String.valueOf(bdoActivity.getMaxUserCount()));
		if (!StringUtils.empty(selectOfficeIds)) {
			// Department names are looked up from the local user database using the stored
			// organisation ids.
			tvActivityDp.setText(UserDao.getInstance(context).getDpNameByOrgIds(selectOfficeIds));
		}
		int randomUserCount = bdoActivity.getRandomUserCount();
		if (randomUserCount > 0) {
			cbRandomCount.setChecked(true);
			rlRandomCount.setVisibility(View.VISIBLE);
		}

		etActivityRandomCount.setText(String.valueOf(randomUserCount));
		etActivityDetail.setText(bdoActivity.getContent());

        macAddress = bdoActivity.getMacAddress();
		// MAC text is ";"-separated and padded with blank rows up to MAC_ADDRESS_SIZE. For example
		// "A;B" gives rows A, B and one blank row, while four addresses give four rows with no
		// padding.
		if ("M".equals(bdoActivity.getSignInType())) {
            if (!TextUtils.isEmpty(macAddress)) {
                String[] mac = macAddress.split(";");
                List<String> list = new ArrayList<>(Arrays.asList(mac));
				int listSize = list.size();
                if (listSize < MAC_ADDRESS_SIZE) {
                    for (int i = 0; i < MAC_ADDRESS_SIZE - listSize; i++) {
                        list.add("");
                    }
                }
				for (String macAddress : list) {
					// Inflates the same row layout as addMacAddress, but fills in the address;
					// each row's delete button removes only its own row.
					View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
					EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
					etActivityMac.setText(macAddress);
					TextView tvMacDel = (TextView) view.findViewById(R.id.tv_mac_del);
					tvMacDel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							llMac.removeView(view);
						}
					});
					llMac.addView(view);

				}
            } else {
            	// Sign-in type M with no stored addresses still gets three blank rows to fill in.
            	for (int i = 0; i < MAC_ADDRESS_SIZE; i++) {
					addMacAddress();
				}
            }
			// setChecked fires the rgActivityMac listener, which also sets signInType and the
			// visibility of the MAC section.
			rbActivityWifi.setChecked(true);
			llMac.setVisibility(View.VISIBLE);
			tvMacAdd.setVisibility(View.VISIBLE);
		} else if ("Q".equals(bdoActivity.getSignInType())) {
            // For Q and N no MAC rows are inflated here, so switching to the wifi option later
            // shows only the add-more button until rows are added.
            rbActivityQuickMark.setChecked(true);
			tvMacAdd.setVisibility(View.GONE);
        } else {
			rbActivityNormal.setChecked(true);
			tvMacAdd.setVisibility(View.GONE);
		}
	}

	private TextView tvMacAdd;

	/**
	 * Attaches every click and change handler; it must run after initView because it uses the
	 * views bound there.
	 */
	private void setListener() {
		tvCommonTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDraftDialog();
			}
		});
		// Switches the tab between the scrolling form (radio_1) and the detail panel (radio_2).
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_1:
					slMessage.setVisibility(View.VISIBLE);
					llMessageDetail.setVisibility(View.GONE);
					break;
				case R.id.radio_2:
					slMessage.setVisibility(View.GONE);
					llMessageDetail.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		// Only the wifi option shows the MAC rows and the add button; the other two hide them and
		// set their own sign-in code.
		rgActivityMac.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_activity_normal:
						signInType = "N";
						llMac.setVisibility(View.GONE);
						tvMacAdd.setVisibility(View.GONE);
						break;
					case R.id.rb_activity_quick_mark:
						signInType = "Q";
						llMac.setVisibility(View.GONE);
						tvMacAdd.setVisibility(View.GONE);
						break;
					case R.id.rb_activity_wifi:
						signInType = "M";
						llMac.setVisibility(View.VISIBLE);
						tvMacAdd.setVisibility(View.VISIBLE);
						break;
				}
			}
		});

		// Hides the keyboard, then shows the source popup if there is no picture yet, or opens the
		// image viewer on the current picture.
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mInputMethodManager.hideSoftInputFromWindow(ivPic.getWindowToken(), 0);

				if (TextUtils.isEmpty(uname)) {
					popWindow = new SelectPicPopup(BDOCreateActivitiesActivity.this, itemsOnClick);
					popWindow.showAtLocation(ivPic,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				} else {

					Intent intent = new Intent(BDOCreateActivitiesActivity.this,
							ImageViewPagerActivity.class);
					ArrayList<String> list = new ArrayList<>();
					list.add(uname);
					intent.putStringArrayListExtra("selectedImgs", list);
					// Passes the thumbnail's screen position and size to the viewer along with the
					// one image name.
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", view.getWidth());
					intent.putExtra("height", view.getHeight());
					intent.putExtra("postion", 0);
					intent.putExtra("CanDelete", true);
					// Request code 33 is used so that a deletion made in the viewer clears uname
					// in onActivityResult.
					startActivityForResult(intent, 33);
					overridePendingTransition(0, 0);
				}
			}
		});

		// The random-count row is shown only while the box is checked; when unchecked,
		// saveOrSubmitOnclick sends 0 whatever the field holds.
		cbRandomCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rlRandomCount.setVisibility(View.VISIBLE);
				} else {
					rlRandomCount.setVisibility(View.GONE);
				}
			}
		});
		tvActivityTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(tvActivityTime.getWindowToken(), 0);
				// All three date pickers allow the current year up to 20 years ahead and start at
				// the current moment. The chosen date is written through getTime, whose pattern
				// saveOrSubmitOnclick uses to parse it back.
				final TimePickerView pvTime = new TimePickerView(context, TimePickerView.Type.ALL);
				Calendar calendar = Calendar.getInstance();
				pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+20);
				pvTime.setTime(new Date());
				pvTime.setCyclic(false);
				pvTime.setCancelable(true);
				pvTime.show();

				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						tvActivityTime.setText(getTime(date));
					}
				});
			}
		});

		tvActivityEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(tvActivityTime.getWindowToken(), 0);
				final TimePickerView pvTime = new TimePickerView(context, TimePickerView.Type.ALL);
				Calendar calendar = Calendar.getInstance();
				pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+20);
				pvTime.setTime(new Date());
				pvTime.setCyclic(false);
				pvTime.setCancelable(true);
				pvTime.show();
				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						tvActivityEndTime.setText(getTime(date));
					}
				});
			}
		});
		tvActivityLastTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(tvActivityLastTime.getWindowToken(), 0);
				final TimePickerView pvTime = new TimePickerView(context, TimePickerView.Type.ALL);
				Calendar calendar = Calendar.getInstance();
				pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+20);
				pvTime.setTime(new Date());
				pvTime.setCyclic(false);
				pvTime.setCancelable(true);
				pvTime.show();
				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						tvActivityLastTime.setText(getTime(date));
					}
				});
			}
		});
		
		// Opens the participant picker through the application's UI controller; the result comes
		// back under GET_DP_REQUEST_CODE.
		tvActivityDp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("TITLE", getString(R.string.my_activities_participant));
				i.putExtra("ACTION", BdoManage.BDO_ACTIVITY);
				((BaseApplication) getApplication()).getUIController().onIMOrgClickListener(BDOCreateActivitiesActivity.this, i, GET_DP_REQUEST_CODE);
			}
		});

		tvMacAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMacAddress();
			}
		});

		// The address field is not typed in; a tap asks for location permission and then opens the
		// map screen.
		etActivityAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocation();
			}
		});

		// The save and submit buttons share one handler, which tells them apart by view id.
		findViewById(R.id.tv_activity_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOrSubmitOnclick(v);
			}
		});

		findViewById(R.id.tv_activity_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOrSubmitOnclick(v);
			}
		});
	}

	/**
	 * Appends one empty MAC row to llMac. Its delete button removes that same row, because the
	 * inflated view is captured by the listener.
	 */
	private void addMacAddress() {
		View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
		TextView tvMacDel = (TextView) view.findViewById(R.id.tv_mac_del);

		tvMacDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llMac.removeView(view);
			}
		});
		llMac.addView(view);
	}


	/**
	 * Carries the upload result onto the main thread. toUploadFile only ever sends
	 * UPLOAD_SUCCESS_CODE, so any other what is treated as a failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_SUCCESS_CODE:
				try {
					// msg.obj holds the uName string taken from the first entry of the upload
					// response.
					uname = (String) msg.obj;
					ivPic.setImageResource(R.drawable.icon_activity_pic);

				} catch (Exception e) {
					e.printStackTrace();
					progressDialogUtil.dismiss();
					EOPApplication.showToast(BDOCreateActivitiesActivity.this,
							getString(R.string.picture_upload_failed));
				} finally {
					// The clipped local file is deleted whether or not storing the name succeeded.
					File f = new File(takePicturePath);
					if (f.exists()) {
						f.delete();
					}
				}
				break;
			default:
				progressDialogUtil.dismiss();
				EOPApplication.showToast(BDOCreateActivitiesActivity.this,
						getString(R.string.picture_upload_failed));
				break;
			}
		};
	};

	/**
	 * Asks for confirmation before deleting the draft; only the confirm button calls deleteDraft.
	 */
	private void showDeleteDraftDialog() {
		final CusDialog dialogUtil = new CusDialog(this);
		dialogUtil.showCustomDialog();
		dialogUtil.setWebDialog(getString(R.string.my_activity_del_draft_tip));
		dialogUtil.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDraft();
				dialogUtil.dismiss();
			}
		});
		dialogUtil.setCancleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtil.dismiss();
			}
		});
	}

	/**
	 * Posts activityId to the delete endpoint. On success it returns RESULT_OK and closes the
	 * screen; on failure the screen stays open with a toast.
	 */
	private void deleteDraft() {
		DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading),
				true);
		OkHttpUtils.postWithToken().url(CommConstants.URL_ACTIVITY_DELETE_DRAFT).addParams("activityId", activityId)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						DialogUtils.getInstants().dismiss();
						String error_message = e.getMessage();// 响应异常处理
						// The error text is tried as JSON. A "message" field is shown if present,
						// and otherwise, or if parsing throws, a generic failure toast is shown.
						try {
							JSONObject jsonObject = JSON.parseObject(error_message);
							if (jsonObject.getString("message") != null) {
								ToastUtils.showToast(context, jsonObject.getString("message"));
							} else {
								ToastUtils.showToast(context,
										getString(R.string.my_activity_del_fail));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							ToastUtils.showToast(context,
									getString(R.string.my_activity_del_fail));
						}
					}

					@Override
					public void onResponse(String response) throws JSONException {
						BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
						if (baseModel.getOk()) {// 调用成功
							ToastUtils.showToast(context,
									getString(R.string.my_activity_del_success));
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtils.showToast(context,
									getString(R.string.my_activity_del_fail));
						}
						DialogUtils.getInstants().dismiss();
					}
				});
	}

	/**
	 * v must be the save or the submit button. Save needs only a valid title and length limits,
	 * while submit needs every field.
	 */
	public void saveOrSubmitOnclick(View v) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		String title = etActivityTitle.getText().toString();
		String address = etActivityAddress.getText().toString();
		String addressDetail = etActivityAddressDetail.getText().toString();
		String startTime = tvActivityTime.getText().toString();
		String endTime = tvActivityEndTime.getText().toString();
		String lastTime = tvActivityLastTime.getText().toString();
		String count_s = etActivityCount.getText().toString();
		String randomCount_s = etActivityRandomCount.getText().toString();
		String dp = tvActivityDp.getText().toString();
		String content = etActivityDetail.getText().toString();
		int count = 0;
		// An empty count field is treated as 0.
		if (!TextUtils.isEmpty(count_s)) {
			count = Integer.parseInt(count_s);
		}
		int randomCount = 0;
		if (!TextUtils.isEmpty(randomCount_s)) {
			randomCount = Integer.parseInt(randomCount_s);
		}

		// Checked only while random selection is on. For example, count 10 with random 12 is
		// rejected, but 12 with the box unchecked passes.
		if (cbRandomCount.isChecked() && randomCount > count) {
			ToastUtils.showToast(context, getString(R.string.my_activity_error_count));
			isLoading = false;
			return;
		}

		StringBuilder sb = new StringBuilder();
		if (rbActivityWifi.isChecked()) {



			// Blank rows are skipped; one non-empty invalid address stops the whole action. Rows
			// "A", "", "B" build "A;B;".
			for (int i = 0; i < llMac.getChildCount(); i++) {
				EditText etActivityMac = (EditText) llMac.getChildAt(i).findViewById(R.id.et_activity_mac);
				String mac = etActivityMac.getText().toString().trim();
				if (!TextUtils.isEmpty(mac)) {
					if (!ActivityUtils.isValidMacAddress(mac)) {
						ToastUtils.showToast(context, getString(R.string.my_activity_error_mac));
						isLoading = false;
						return;
					} else {
						sb.append(mac);
						sb.append(";");
					}
				}
			}

			if (!TextUtils.isEmpty(sb)) {
				// Removes the trailing separator, so "A;B;" becomes "A;B"; no valid rows gives an
				// empty string.
				macAddress = sb.delete(sb.length()-1, sb.length()).toString();
			} else {
				macAddress = "";
			}
		} else {
			macAddress = "";
		}

		JSONObject object = new JSONObject();
		// The id is sent only when editing, so the server can tell an update from a new record.
		if (!TextUtils.isEmpty(activityId)) {
			object.put("id", activityId);
		}
		try {
			object.put("title", title);

			object.put("activeDateStart", startTime);

			object.put("activeDateEnd", endTime);
			object.put("picture", uname);
			object.put("content", content);
			object.put("addressDesc", address);
			object.put("addressDetail", addressDetail);

			if (bdoActivity != null && bdoActivity.getPositionX() > 0) {
				object.put("positionX", bdoActivity.getPositionX());
			}
			if (bdoActivity != null && bdoActivity.getPositionY() > 0) {
				object.put("positionY", bdoActivity.getPositionY());
			}

			if (curLatLng != null) {
				// The map point is converted before sending; element 1 of the result becomes
				// positionX and element 0 becomes positionY, the reverse of the argument order.
				double[] llCircle = ActivityUtils.bd09togcj02(curLatLng.longitude, curLatLng.latitude);
				object.put("positionX", llCircle[1]);
				object.put("positionY", llCircle[0]);
			}

			object.put("registerCutDate", lastTime);
			object.put("maxUserCount", count);
			// The random count is forced to 0 when the box is unchecked, even if the field holds a
			// number.
			object.put("randomUserCount", cbRandomCount.isChecked() ? randomCount : 0);
			object.put("userIds", userIds);
			object.put("selectOfficeIds", selectOfficeIds);
			object.put("selectLevels", selectLevels);
			object.put("signInType", signInType);
			object.put("macAddress", macAddress);
		} catch (Exception e) {
			e.printStackTrace();
			isLoading = false;
		}
		// The body is serialized before validation, so save and submit post the same JSON built
		// from the current fields.
		String json = JSON.toJSONString(object);

		// The checks run in order and stop at the first failure, each showing its own toast and
		// resetting isLoading.
		if (TextUtils.isEmpty(title)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_title));
			isLoading = false;
		} else if (title.length() > 64) {
			ToastUtils.showToast(context, getString(R.string.my_activity_error_title_length));
			isLoading = false;
		} else if (address.length() > 64) {
			ToastUtils.showToast(context, getString(R.string.my_activity_error_address_length));
			isLoading = false;
		} else if (addressDetail.length() > 64) {
			ToastUtils.showToast(context, getString(R.string.my_activity_error_address_detail_length));
			isLoading = false;
		} else if (v.getId() ==(R.id.tv_activity_save)){
			saveOrSubmitActivity(json, CommConstants.URL_ACTIVITY_SAVE);
		} else if (TextUtils.isEmpty(uname)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_pic));
			isLoading = false;
		} else if (TextUtils.isEmpty(address)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_address));
			isLoading = false;
		} else if (TextUtils.isEmpty(addressDetail)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_address_detail));
			isLoading = false;
		} else if (TextUtils.isEmpty(startTime)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_start_time));
			isLoading = false;
		} else if (TextUtils.isEmpty(endTime)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_end_time));
			isLoading = false;
		} else if (TextUtils.isEmpty(lastTime)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_last_time));
			isLoading = false;
		} else if (DateUtils.str2Date(startTime,"yyyy-MM-dd HH:mm").getTime() < DateUtils.str2Date(lastTime,"yyyy-MM-dd HH:mm").getTime()) {
			ToastUtils.showToast(context, getString(R.string.my_activity_error_time));
			isLoading = false;
		} else if (TextUtils.isEmpty(count_s)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_count));
			isLoading = false;
		} else if (TextUtils.isEmpty(dp)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_dp));
			isLoading = false;
		} else if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(context, getString(R.string.my_activity_empty_content));
			isLoading = false;
		} else {
			// Only the submit button posts here; any other view just releases the isLoading guard.
			switch (v.getId()) {
			case R.id.tv_activity_submit:
				saveOrSubmitActivity(json, CommConstants.URL_ACTIVITY_SUBMIT);
				break;
			default:
				isLoading = false;
				break;
			}
		}
	}

	/**
	 * Formats a picker date as "yyyy-MM-dd HH:mm" in the default locale.
	 */
	public String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return format.format(date);
	}
	/**
	 * Posts the JSON body with the token to either the save or the submit url. The read timeout is
	 * 1000*60*10 = 600000 ms, which is ten minutes.
	 */
	private void saveOrSubmitActivity(String content, final String url){
		DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
		MediaType JSON = MediaType.parse("application/json;charset=utf-8");
		OkHttpUtils.postStringWithToken()
		.mediaType(JSON)
		.url(url)
		.content(content)
		.build()
		.readTimeOut(1000*60*10)
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				// Both callbacks clear isLoading first, so a failed request lets the user try
				// again.
				isLoading = false;
				e.printStackTrace();
				DialogUtils.getInstants().dismiss();
				String error_message = e.getMessage();// 响应异常处理
				try {
					// Same error handling as deleteDraft: a server "message" wins, and otherwise
					// the toast depends on whether the url was submit or save.
					com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(error_message);
					if (jsonObject.getString("message") != null) {
						ToastUtils.showToast(context, jsonObject.getString("message"));
					} else if (url.equals(CommConstants.URL_ACTIVITY_SUBMIT)) {
						ToastUtils.showToast(context, getString(R.string.my_activity_create_failed));
					} else {
						ToastUtils.showToast(context, getString(R.string.save_failed));
					}
				} catch (Exception e1) {
					e1.printStackTrace();

					if (url.equals(CommConstants.URL_ACTIVITY_SUBMIT)) {
						ToastUtils.showToast(context, getString(R.string.my_activity_create_failed));
					} else {
						ToastUtils.showToast(context, getString(R.string.save_failed));
					}
				}
			}

			@Override
			public void onResponse(String response) throws JSONException {
				isLoading = false;
				DialogUtils.getInstants().dismiss();
				// If parsing gives null, nothing further happens; the loading dialog has already
				// been dismissed.
				BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
				if (baseModel != null) {
					if (baseModel.getOk()) {// 调用成功
						Object object = baseModel.getObjValue();
						BDOActivity bdoActivity = JSONObject.parseObject(
								com.alibaba.fastjson.JSON.toJSONString(object), BDOActivity.class);

						if (url.equals(CommConstants.URL_ACTIVITY_SUBMIT)) {
							ToastUtils.showToast(context,
									getString(R.string.my_activity_create_success));
						} else {
							ToastUtils.showToast(context,
									getString(R.string.save_succeed));
							activityId = bdoActivity.getId();
						}

						// Both save and submit return RESULT_OK and close the screen once the
						// server reports success.
						setResult(RESULT_OK);
						finish();
					} else {
						// On a server-side refusal the screen stays open and shows the server's
						// value text.
						ToastUtils.showToast(context, baseModel.getValue());
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the full activity by activityId. On success it replaces bdoActivity with the server
	 * copy, keeps its userIds and fills the form. On error it only closes the loading dialog, so
	 * the form stays empty.
	 */
	private void getUserIds(){
		DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading),
				true);
		OkHttpUtils.getWithToken()
				.url(CommConstants.URL_ACTIVITY_RETRIVE)
				.addParams("activityId", activityId)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						DialogUtils.getInstants().dismiss();
					}

					@Override
					public void onResponse(String response) throws JSONException {
						DialogUtils.getInstants().dismiss();
						BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(response, BaseModel.class);
						if (baseModel.getOk()) {// 调用成功
							Object jsonObject = baseModel.getObjValue();
							bdoActivity = com.alibaba.fastjson.JSON.parseObject(
									com.alibaba.fastjson.JSON.toJSONString(jsonObject), BDOActivity.class);
							if (bdoActivity != null) {
								userIds = bdoActivity.getUserIds();
								initDate();
							}
						}
					}
				});
	}
	
	/**
	 * Routes every child-screen result by request code: 1 is gallery, 2 is camera, 3 is clipping,
	 * 33 is the viewer, plus the map and participant pickers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (data != null) {
					// The picked content uri is turned into a file path, which the clipping screen
					// receives; its result comes back as 3.
					String picPath = FileUtils.getPath(this, data.getData());
					startActivityForResult(new Intent(this, ClipImageActivity.class)
							.putExtra("takePicturePath", picPath), 3);
				}

				break;
			case 2:
				// The copied photo is named by a 14-digit timestamp in "yyyyMMddHHmmss" form, so
				// each capture gets its own file.
				currentTime = DateUtils.date2Str(new Date(), "yyyyMMddHHmmss");

				if (!StringUtils.empty(currentTime)) {
					// 把拍摄的图片保存到指定的文件夹
					boolean copy = FileUtils.copyFile(CommConstants.SD_CARD
							+ "/temp.jpg", CommConstants.SD_CARD_IMPICTURES
							+ currentTime + ".jpg");
					// 删除临时图片
					File file = new File(CommConstants.SD_CARD + "/temp.jpg");
					// The temporary capture is deleted whether or not the copy succeeded; only a
					// successful copy goes on to clipping and the media scan.
					file.delete();

					if (copy) {
						String path = CommConstants.SD_CARD_IMPICTURES
								+ currentTime + ".jpg";
						startActivityForResult(new Intent(this, ClipImageActivity.class)
								.putExtra("takePicturePath", path), 3);
						PicUtils.scanImages(this, path);// 刷新图库
					}
				}
				break;
			case 3://裁剪完
				if (data != null) {
					takePicturePath = data.getStringExtra("takePicturePath");
					if (StringUtils.notEmpty(takePicturePath)) {
						// The upload dialog stays up until toUploadFile's callback or mHandler
						// dismisses it.
						progressDialogUtil.showLoadingDialog(this,
								getString(R.string.uploading), false);
						toUploadFile(takePicturePath);
					}
				}
				break;

			case 33://删除图片
				// The viewer reports a deletion with result code 33 rather than RESULT_OK; a
				// non-empty delete list clears the picture.
				if (resultCode == 33) {
					Log.v("result", "IMAGEVIEWPAGE_DELETE");
					ArrayList<String> deleteList = data
							.getStringArrayListExtra("IMAGEVIEWPAGE_DELETE");
					if (deleteList.size() > 0) {
						uname = "";
						ivPic.setImageResource(R.drawable.icon_activity_camera);
					}
				}
				break;
			case GET_ADDRESS_REQUEST_CODE:
				if (data != null) {
					String address = data.getStringExtra("address");
					// Keeps the picked point, which saveOrSubmitOnclick converts into positionX
					// and positionY.
					curLatLng= data.getParcelableExtra("curLatLng");
					etActivityAddress.setText(address);
				}
				break;
			case GET_DP_REQUEST_CODE:
				if (data != null) {
					String dp = data.getStringExtra("activityDp");
					tvActivityDp.setText(dp);
					ArrayList<String> arrayList = data.getStringArrayListExtra("activityUser");
					// Converts the picker's user list into the array sent as "userIds";
					// organisation ids and levels are replaced along with it.
					userIds = arrayList.toArray(new String[arrayList.size()]);
					selectOfficeIds = data.getStringExtra("activityOrg");
					selectLevels = data.getStringExtra("selectLevels");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Uploads the clipped file under the form field "file". Only the first returned entry's uName
	 * is used; an empty response array sends no message, so uname stays unchanged and only the
	 * dialog closes.
	 */
	private void toUploadFile(String filePath) {
		File file = new File(filePath);
		HttpManager.uploadFile(CommConstants.URL_UPLOAD, null, file, "file", new ListCallback() {

			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				progressDialogUtil.dismiss();
				EOPApplication.showToast(BDOCreateActivitiesActivity.this,
						getString(R.string.picture_upload_failed));
			}

			@Override
			public void onResponse(JSONArray photosArray) throws JSONException {
				if (StringUtils.notEmpty(photosArray)) {
					Message msg = Message.obtain();
					msg.what = UPLOAD_SUCCESS_CODE;
					msg.obj = photosArray.getJSONObject(0).getString("uName");
					mHandler.sendMessage(msg);
				}
				progressDialogUtil.dismiss();
			}
		});
	}

	/**
	 * Asks for camera permission; cameraPermissionListener launches the capture only when it is
	 * granted.
	 */
	public void startCamera() {
		new TedPermission(this)
				.setPermissionListener(cameraPermissionListener)
				.setPermissions(Manifest.permission.CAMERA)
				.check();
	}

	PermissionListener cameraPermissionListener = new PermissionListener() {
		@Override public void onPermissionGranted() {
			// The capture writes to imageUri, and its result returns under request code 2.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 2);
		}

		@Override public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			Toast.makeText(BDOCreateActivitiesActivity.this, "摄像头权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Requests fine and coarse location; only when both are granted does the map screen open under
	 * GET_ADDRESS_REQUEST_CODE, returning "address" and "curLatLng".
	 */
	public void startLocation() {
		new TedPermission(this)
				.setPermissionListener(locationPermissionListener)
				.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
				.check();
	}

	PermissionListener locationPermissionListener = new PermissionListener() {
		@Override public void onPermissionGranted() {
			Intent intent = new Intent(BDOCreateActivitiesActivity.this, BDOMapViewActivity.class);
			startActivityForResult(intent, GET_ADDRESS_REQUEST_CODE);
		}

		@Override public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			Toast.makeText(BDOCreateActivitiesActivity.this, "定位权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
		}
	};

}
