/*
 * Binds search results to an expandable list in which each group is a section title from
 * fatherList and each child is the list of matching ChatModel records for one conversation.
 * childList must run parallel to fatherList, so childList.get(g) holds the rows under
 * fatherList.get(g). Each row shows the first model's avatar and name, plus either a count of
 * related records or the matching text with the search key coloured. Tapping a row with several
 * matches opens SearchResultListActivity with all of them; tapping a single match opens
 * ChatActivity. Row text goes through showContentText, which escapes it, applies emoticon and
 * sensitive-word substitution, highlights the key and renders it with faceGetter.
 */
package com.evlenor.ecloud.im.activity.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.ValidUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchExpandableListViewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * The levels are group, row, then the matching records for that row; every row list needs at
	 * least one model, because getChildView reads models.get(0).
	 */
	private ArrayList<ArrayList<ArrayList<ChatModel>>> childList;
	private List<String> fatherList;
	private ECloudApp app;
	private PlatFormDao platformDAO;
	private Context context ;
	private Context mContext;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	/**
	 * Search text used by highlightKey and passed to SearchResultListActivity; setKeyParam changes
	 * it only for rows bound afterwards.
	 */
	private String key ;
	
	// Loads emoticon drawables and scales them down depending on their intrinsic size
	private Html.ImageGetter faceGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source){
			Drawable d = null;
			int sourceid;
			int width,height;
			int width1,height1;
			// Names missing from name_face_mapping yield null. Large images are cut to about a
			// sixth: 150x150 gives 35x35. Others are halved minus 3: 60x60 gives 27x27.
			if(ConstantModel.name_face_mapping.containsKey(source)){
				sourceid=ConstantModel.name_face_mapping.get(source);
				d = context.getResources().getDrawable(sourceid);
				width = d.getIntrinsicWidth();
				height = d.getIntrinsicHeight();
				if(width>120||height>120){
					width1 = width/6+10;
					height1 = height/6+10;
				}else{
					width1 = width/2-3;
					height1 = height/2-3;
				}		
				d.setBounds(0, 0, width1, height1);
			}
			return d;
		}
	};

	@SuppressWarnings("deprecation")
	public SearchExpandableListViewAdapter(Context ctxx,
			List<String> fatherList,
			ArrayList<ArrayList<ArrayList<ChatModel>>> childList,String search) {
		mInflater = (LayoutInflater) ctxx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.app = (ECloudApp) ctxx.getApplicationContext();
		this.platformDAO = PlatFormDao.getInstance();
		this.imageCache = new HashMap<String,SoftReference<Bitmap>>();
		this.context = ctxx ;
		this.childList = childList;
		this.fatherList = fatherList;
		this.mContext = ctxx ;
		this.key = search ;
	}

	/**
	 * Nothing here refreshes the list, so rows already on screen keep the old highlight until they
	 * are bound again.
	 */
	public void setKeyParam(String param){
		this.key = param ;
	}
	
	@Override
	public int getGroupCount() {
		return fatherList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only a completely empty childList short-circuits; otherwise groupPosition must be a
		// valid index, so childList needs an entry for every title in fatherList.
		if(childList.size() == 0) return 0;
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(fatherList.size() == 0) return null;
		return fatherList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(childList.size() == 0) return null;
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and child ids restart at zero in each group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is never reused.
		View view = View.inflate(parent.getContext(), R.layout.search_list_father_item, null);
		TextView textView_group_title = (TextView) view.findViewById(R.id.share_title);
		
		 textView_group_title.setText(fatherList.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View itemView = mInflater.inflate(R.layout.im_recent_chat_item, null);
		final RelativeLayout mainRv = (RelativeLayout) itemView.findViewById(R.id.im_recent_chat_item_rv);
		ImageView notifyicon = (ImageView) itemView
				.findViewById(R.id.iv_notifyicon);
		ImageView contactLogo = (ImageView) itemView
				.findViewById(R.id.contact_logo_iv);
		TextView contactName = (TextView) itemView
				.findViewById(R.id.contact_name_tv);
		ImageView departmentTag = (ImageView) itemView.findViewById(R.id.department_tag_iv);
		TextView content_tv = (TextView) itemView
				.findViewById(R.id.tv_lastChatContent);
		TextView time_tv = (TextView) itemView
				.findViewById(R.id.contact_time_tv);
		TextView unReadCount = (TextView) itemView
				.findViewById(R.id.contact_unread_tv);
		ImageView newnotifyicon = (ImageView) itemView
				.findViewById(R.id.iv_newnotice);
		// An empty row list throws here, before the click handler can ever see it.
		final ArrayList<ChatModel> models = childList.get(groupPosition).get(childPosition);
		final ChatModel chat = models.get(0);
		mainRv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Several matches go to a result list carrying the key; one match opens that chat
				// with its subject, id, type and content.
				if(models.size()>1){
					Intent intent = new Intent(context,SearchResultListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("models", models);
					bundle.putString("key", key);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					if(models.size()>0){
						ChatModel chatModel = models.get(0);
						Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
				    	intent.putExtra("subject",chatModel.getSubject());
				    	intent.putExtra("chatid",chatModel.getChatid());
	                    intent.putExtra("chattype",chatModel.getChattype());
	                    intent.putExtra("content",chatModel.getContent());
				    	context.startActivity(intent);
					}
				}

			}
		});
		// status is not changed below, so unread counts always go to the badge rather than being
		// prefixed to the content.
		int status = 0;
		if (chat != null) {
			notifyicon.setVisibility(View.GONE);
			// For chat type 1, group type 3 loads a composite avatar from stored members. Group
			// type 1 takes its unread count from the platform store for the logged-in user,
			// clamped at zero.
			if (chat.getChattype() == 1) {
				if (chat.getGrouptype() == 3) {
					contactLogo.setImageResource(R.drawable.daiban_default);
					List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMemberLimit(chat.getChatid());
					AvatarUtil.loadGroup(mContext, chat.getChatid(), memberlist, contactLogo);
				} else if (chat.getGrouptype() == 1) {
					contactLogo.setImageResource(R.drawable.face_sgroup_icon);
					int unRead = platformDAO.getPlatGroupUnReadCount(app
							.getLoginInfo().getUserid());
					if (unRead > 0) {
						chat.setUnReadCount(unRead);
					} else {
						chat.setUnReadCount(0);
					}
				} else if (chat.getGrouptype() == 0) {
					contactLogo.setImageResource(R.drawable.service_default_ico);
				}
			} else if (chat.getChattype() == 2) {
				// Members are filled into the list by the DAO. The subject is then replaced by the
				// stored group name, which must happen before contactName is set below.
				ArrayList<ChatMemberModel> memberlist = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMemberLimit(chat.getChatid(), memberlist);
				AvatarUtil.loadGroup(mContext, chat.getChatid(), memberlist, contactLogo);
			
				if(ChatDAO.getInstance().getFgroupType(chat.getChatid()) == 1)
					departmentTag.setVisibility(View.VISIBLE);
				else
					departmentTag.setVisibility(View.GONE);

				String fGroupName = ChatDAO.getInstance().getFGroupName(chat.getChatid());
				chat.setSubject(fGroupName);
			}else if(chat.getChattype() == 100){
				contactLogo.setImageResource(R.drawable.invalid_group_icon);
			}else if(chat.getChattype() == 6){
				if(chat.getGrouptype() == 5){
					contactLogo.setImageResource(R.drawable.csair_hot_icon);
				}
			}else if(chat.getChattype() == 7){
				int userid = chat.getCreatorid();
				AvatarUtil.loadSingle(mContext, chat.getSubject(), userid, contactLogo,chat.getSex());
				
				contactLogo.setVisibility(View.GONE);
			} else if(chat.getChattype() == 0) {
				// chatid is parsed as a user id; a non-numeric id throws, is logged, and leaves
				// the default avatar and subject. A missing subject is filled from the
				// organization directory.
				try {
					int userid = Integer.parseInt(chat.getChatid());
					
					AvatarUtil.loadSingle(mContext, chat.getSubject(), userid, contactLogo,chat.getSex());
						
					 if (!ValidUtils.isValid(chat.getSubject())) {
							String username = OrganizationDAO.getInstance()
									.getEmployeeName(userid);
							if (ValidUtils.isValid(username)) {
								chat.setSubject(username);
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
					DBLog.writeLoseMesage("converstionadapter chat single exception==> "
							+ e.getMessage());
				}
			}
			// This runs after the type branches because several of them rewrite the subject.
			contactName.setText(chat.getSubject());
			if(models.size()>1){//如果该类是多条信息
				LogHelper.test("models=0");
				// With 3 models, the related_chat_records format string receives "3".
				String str = String.format(mContext.getResources().getString(R.string.related_chat_records), String.valueOf(models.size()));
				content_tv.setText(str);
			}else{
				String message = "" ;
				// Which field is shown depends on the section title matched against string
				// resources; an unrecognised title leaves message empty and clears the text.
				if(fatherList.get(groupPosition).equals(mContext.getResources().getString(R.string.main_lable_conversation))){
					message = chat.getSubject() ;
				}else if(fatherList.get(groupPosition).equals(mContext.getResources().getString(R.string.txt_setting_record_title_1))){
					message = chat.getContent() ;
				}else if(fatherList.get(groupPosition).equals(mContext.getResources().getString(R.string.msg_center))){
					message = chat.getContent() ;
				}
				if(!TextUtils.isEmpty(message)) {
					// Content that parses as a function payload is converted to its display text
					// first.
					FunctionModel functionModel = FunctionConfig.fromJson(message);
					if (functionModel != null) {
						message = FunctionConfig.toContent(message);
					}
					showContentText(content_tv, chat, message);
				}else{
					content_tv.setText("");
				}
			}
		

			time_tv.setVisibility(View.GONE);

			unReadCount.setVisibility(View.GONE);
			newnotifyicon.setVisibility(View.GONE);
			if (chat.getUnReadCount() > 0) {
				if (status == 1) {
					newnotifyicon.setVisibility(View.VISIBLE);
					String lastContent = content_tv.getText().toString();
					lastContent = String.format("[%d]%s", chat.getUnReadCount(),
							lastContent);
					content_tv.setText(lastContent);
				} else {
					unReadCount.setVisibility(View.VISIBLE);
					int count = chat.getUnReadCount();
					// A count of 150 shows "99+", and 42 shows "42".
					if (count > 99) {
						unReadCount.setText("99+");
					} else {
						unReadCount.setText("" + count);
					}
				}
			}
		}
		return itemView;
	}
	
	private void showContentText(TextView contentText, ChatModel chat,String content) {

		// Ampersands are escaped first, so the entities added by the later replacements are not
		// escaped again. For example, "a<b" becomes "a&lt;b", but escaping "&" last would turn it
		// into "a&amp;lt;b". Spaces become &nbsp; so that Html.fromHtml keeps runs of spaces.
		content = content.replace("&", "&amp;");
		content = content.replace(" ", "&nbsp;");
		content = content.replace("<", "&lt;");
		content = content.replace(">", "&gt;");
		// Emoticon and sensitive-word substitution run after escaping, so any markup they insert
		// is not escaped.
		String message = EmoticonRegexp.findEmoticon(content);
		//敏感词替换
		message = SensitiveWordRegexp.findSensitiveWord(message);
		// In chat types 1 and 2, content that does not begin with the user's name but contains "@"
		// plus that name gets a red mention prefix. The raw content is then appended without
		// highlighting or emoticon rendering.
		if (chat.getChattype() == 1 || chat.getChattype() == 2) {
			// This guard keeps startsWith and contains below from running on empty content or a
			// null username.
			if (TextUtils.isEmpty(chat.getContent())
					|| app.getLoginInfo().getUsername() == null) {
				// The key is escaped like the content and matched literally, outside tags and
				// entities. Only the first
				// occurrence is coloured, and nothing is coloured when isEmoticonContent(message,
				// key) returns true.
				if(!EmoticonRegexp.isEmoticonContent(message, key))  message = highlightKey(message);
				contentText.setText(Html.fromHtml(message, faceGetter, null));	
				return;
			}
			if (!chat.getContent().startsWith(
					app.getLoginInfo().getUsername())) {
				if (chat.getContent().contains(
						"@" + app.getLoginInfo().getUsername())) {
					String str = "<font color =#F53428>[有人@我]</font> ";
					contentText.setText(Html.fromHtml(str));
					contentText.append(chat.getContent());
				} else {
					if(!EmoticonRegexp.isEmoticonContent(message, key))  message = highlightKey(message);
					contentText.setText(Html.fromHtml(message, faceGetter, null));
				}
			} else {
				if(!EmoticonRegexp.isEmoticonContent(message, key))  message = highlightKey(message);
				contentText.setText(Html.fromHtml(message, faceGetter, null));
			}
		} else {
			if(!EmoticonRegexp.isEmoticonContent(message, key))  message = highlightKey(message);
			contentText.setText(Html.fromHtml(message, faceGetter, null));
		}

	}

	/**
	 * Scans for the escaped key only at positions outside tags and entities, and wraps the first
	 * hit in a green font tag. With message "a&lt;b" and key "lt", the "lt" lies inside the entity
	 * and is skipped, so the string comes back unchanged. With key "b", the result is "a&lt;"
	 * followed by the coloured "b". A null key throws.
	 */
	private String highlightKey(String message) {
		String escKey = key.replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;").replace(">", "&gt;");
		boolean inTag = false, inEntity = false;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (!inTag && !inEntity && message.startsWith(escKey, i)) {
				return message.substring(0, i) + "<font color =#67B313>" + escKey + "</font>" + message.substring(i + escKey.length());
			}
			// A tag stays open until the next '>' and an entity until the next ';'; no match is
			// tried while either is open.
			if (inTag) { if (c == '>') inTag = false; }
			else if (inEntity) { if (c == ';') inEntity = false; }
			else if (c == '<') inTag = true;
			else if (c == '&') inEntity = true;
		}
		// If no match is found, the message is returned unchanged.
		return message;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Recycles every bitmap that has not already been collected and then empties the cache, so no
	 * cached bitmap may be drawn after this call.
	 */
	public void destory(){
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// This only asks the runtime to collect garbage; it does not force collection.
		System.gc();
		imageCache.clear();
		
	}

}
