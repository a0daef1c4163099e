/*
 * Backs a list of per-application notification switches, one row per item, each with a name and a
 * checkbox. A click posts the new state through saveConfig and records it locally: a per-user
 * preference for ordinary rows, or IM manager flags for the eoop-im-appkey row. A successful reply
 * swaps the server's object into the shared list; a failure redraws the rows, which resets the
 * checkbox from the unchanged item.
 */
package com.ixvenor.EOP.module.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evlenor.ecloud.manager.IMManager;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;
import com.sunac.EOP.R;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PushSettingMo> mos;
	
	public PushSettingAdapter(Context context, List<PushSettingMo> list) {
		this.context = context;
		this.mos = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mos.size();
	}

	@Override
	public PushSettingMo getItem(int position) {
		return mos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_push_setting_moudle, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.tv_module_name);
			holder.cb_notify_master = (CheckBox)convertView.findViewById(R.id.cb_notify_master);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final PushSettingMo mo = mos.get(position);
		holder.name.setText(mo.getAppName());
		// Set on every bind, both ways, because a recycled row view still carries the previous
		// row's check state.
		if (mo.isDoNotice()) {
			holder.cb_notify_master.setChecked(true);
		}else {
			holder.cb_notify_master.setChecked(false);
		}
		// Re-attached on each bind so that a recycled view's listener acts on the row now shown,
		// not the one the view was created for.
		holder.cb_notify_master.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean enabled = holder.cb_notify_master.isChecked();
				saveConfig(mo,enabled);
				if (!("eoop-im-appkey".equals(mo.getAppKey()))) {
					// The key is the app key joined directly to the user's login name, e.g. app
					// key abc and login u1 give abcu1, so each user keeps separate switches on one
					// device.
					MFSPHelper.setBoolean(mo.getAppKey()+CommConstants.loginConfig.getmUserInfo().getEmpAdname(), enabled);
				}
				// These IM flags follow only the IM row's toggle.
				if ("eoop-im-appkey".equals(mo.getAppKey())) {
					IMManager.getInstance().setOnlineStatus(enabled);
					CommConstants.IS_HOMEUNREAD_CONTAIN_IM = enabled;
					IMManager.getInstance().setOnlineViberateStatus(enabled);
					IMManager.getInstance().setOnlineSoundStatus(enabled);
					IMManager.getInstance().setOfflineStatus(enabled);
				}
			}
		});
		return convertView;
	}

	private void saveConfig(final PushSettingMo mo,final boolean enabled) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId",mo.getAppId());
			jsonObject.put("loginName", CommConstants.loginConfig.getmUserInfo().getEmpAdname());
			jsonObject.put("enableAlert",enabled);
			// One switch drives all four flags sent to the server, so alert, notice, tone and
			// vibration are always saved equal.
			jsonObject.put("doNotice",enabled);
			jsonObject.put("doTone",enabled);
			jsonObject.put("doVibration",enabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = CommConstants.URL_EOP_API + "/p/api/message/notice-config/save";
		HttpManager.postJsonWithToken(url, jsonObject.toString(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				// Nothing in the list was changed, so redrawing restores the checkbox from the
				// item's old isDoNotice value.
				notifyDataSetChanged();
			}
			
			@Override
			public void onResponse(String response) throws JSONException {
				JSONObject json = new JSONObject(response);
				if (json.optBoolean("ok")) {
					// Looked up before the shadowing local below, so this finds the clicked item;
					// it is -1 if the item has left the list.
					int index = mos.indexOf(mo);
					// From here mo is the server's copy; the IM check below tests its app key, not
					// the clicked row's.
					PushSettingMo mo = PushSettingMo.objectFromData(json.optString("objValue"));
					if ("eoop-im-appkey".equals(mo.getAppKey())) {
						MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(mo));
					}
					if (index >= 0) {
						mos.set(index, mo);
					}
				}else {
					notifyDataSetChanged();
				}
			}
		} );
	}

	class ViewHolder {
		TextView name;
		CheckBox cb_notify_master;
	}
}
