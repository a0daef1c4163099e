/*
 * Backs a RecyclerView of chat search results in two sections, matching conversations and matching
 * messages, each led by a header row. setData refills the shared session list and message map,
 * then refreshes. getItemCount then recomputes sessionCount and messageCount. getItemViewType,
 * getType and the bind methods all read those two fields, so positions only make sense after a
 * count pass. Conversation rows build a preview line from the message type, chat type and group
 * type. Message rows show either one highlighted match or a count of matches, and row taps go to
 * an OnItemClickListener.
 */
package com.briroza.platform.im.module.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.im.R;
import com.briroza.platform.im.constants.IMConstants;
import com.briroza.platform.im.module.group.entities.Group;
import com.briroza.platform.im.utils.SearchStringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_SESSION = 2;
	private static final int TYPE_MESSAGE = 3;
	public static final int TYPE_HEADER = 1;
	
	/**
	 * Search text given to SearchStringUtil.convertContent to mark matches in names and message
	 * text; it is null until setData is first called.
	 */
	private String searchKey;
	
    private Context context;
	
	/**
	 * Row count of the conversation section including its header, or 0 when there are no sessions;
	 * recomputed on every getItemCount call.
	 */
	private int sessionCount;
	/**
	 * Row count of the message section including its header, or 0 when the message map is empty;
	 * recomputed with sessionCount.
	 */
	private int messageCount;
	
	/**
	 * The constructor replaces this with the caller's list, and setData clears and refills that
	 * same object in place, so the caller's list always holds what is shown.
	 */
	private List<MessageBean> sessions = new ArrayList<>();
	/**
	 * Conversation list searched by bindMessage for the user info and avatar of a one-to-one chat;
	 * setData never changes it.
	 */
	private List<MessageBean> sessionList = new ArrayList<>();
	
	/**
	 * Message matches grouped per conversation, keyed by row index; bindMessage looks up key
	 * position - sessionCount - 1, so the keys must run from 0 to size-1 without gaps.
	 */
	private Map<Integer, List<MessageBean>> mData = new HashMap<>();

	private OnItemClickListener onItemClickListener;

    /**
     * Tap callbacks: enterSession for a conversation row, enterSessionWithMessage for a message
     * row holding one match, enterChild for a message row holding several.
     */
    public interface OnItemClickListener {
        void enterSession(MessageBean child);

        void enterSessionWithMessage(MessageBean child);

        void enterChild(List<MessageBean> itemList);
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
	
    /**
     * Keeps the given list and map references without copying, so later setData calls write into
     * the caller's collections; sessions and mData must not be null because setData calls clear on
     * them.
     */
    public ChatSearchAdapter(Context context, List<MessageBean> sessions, Map<Integer, List<MessageBean>> mData, List<MessageBean> sessionList) {
        this.context = context;
		this.sessions = sessions;
		this.mData = mData;
		this.sessionList = sessionList;
	}

	/**
	 * Replaces the shown results; a null or empty argument leaves that section out, and
	 * notifyDataSetChanged makes RecyclerView call getItemCount again, which rebuilds both section
	 * sizes.
	 */
	public void setData(String searchKey, List<MessageBean> sessions, Map<Integer, List<MessageBean>> mData) {
		this.searchKey = searchKey;
		this.sessions.clear();
		this.mData.clear();
		if (sessions != null && sessions.size() > 0) {
			this.sessions.addAll(sessions);
		}
		if (mData != null && mData.size() > 0) {
			this.mData.putAll(mData);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Inflates the header layout for TYPE_HEADER, the conversation layout for TYPE_SESSION, and
	 * the message layout for any other view type.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return viewType == TYPE_HEADER ? new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_search_header, parent, false)) : viewType == TYPE_SESSION ? new SessionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_search_session, parent, false)) : new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_search_message, parent, false));
	}

	/**
	 * Dispatches on the holder's class, which onCreateViewHolder chose from the view type of the
	 * same position.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderHolder) {
			bindHeader((HeaderHolder) holder, position);
		} else if (holder instanceof SessionHolder) {
			bindSession((SessionHolder) holder, position);
		} else {
			bindMessage((MessageHolder) holder, position);
		}
	}

	/**
	 * Uses sessionCount from the last getItemCount call. With 2 sessions and 3 message groups,
	 * sessionCount is 3: position 0 is the conversation header, 1 and 2 are conversations, 3 is
	 * the message header and 4 to 6 are messages. With no sessions, sessionCount is 0, so position
	 * 0 becomes the message header and every later position is a message row.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 || position == sessionCount ? TYPE_HEADER : (position > 0 && position < sessionCount) ? TYPE_SESSION : TYPE_MESSAGE;
	}

	/**
	 * Each non-empty section counts its size plus one header row, e.g. 2 sessions and 3 message
	 * groups give 3 + 4 = 7; the two section sizes are stored here for the other methods.
	 */
	@Override
	public int getItemCount() {
		sessionCount = (sessions != null && sessions.size() > 0) ? sessions.size() + 1 : 0;
		messageCount = (mData != null && mData.size() > 0) ? mData.size() + 1 : 0;
		return sessionCount + messageCount;
	}
	
	/**
	 * Section codes returned by getType, kept apart from the view type constants above.
	 */
	private static final int TYPE_SECTION_HEADER = 0; 
    private static final int TYPE_SECTION_ITEM = 1;
	
	/**
	 * Maps a position to its section, not its row kind: 0 for any row of the conversation section
	 * including its header, 1 for any row of the message section, and -1 when both sections are
	 * empty or the position is past the end.
	 */
	public int getType(int position) {
		int type = -1;
		if (sessionCount == 0 && messageCount == 0) return type;
		
		if (position >=0 && position < sessionCount) {
			type = TYPE_SECTION_HEADER;
		} else if (position >=sessionCount && position < sessionCount + messageCount){
    		type = TYPE_SECTION_ITEM;
    	}
		return type;
	}
	
	/**
	 * The conversation title appears only at position 0 when sessions exist; otherwise position
	 * sessionCount, which is 0 with no sessions, gets the message title.
	 */
	private void bindHeader(HeaderHolder holder, int position) {
		if (sessionCount != 0 && position == 0) {
			holder.tv.setText(R.string.chat_search_header_session);
		} else if (position == sessionCount) {
			holder.tv.setText(R.string.chat_search_header_message);
		}
	}
	
	/**
	 * Position 1 maps to sessions index 0 because the header takes position 0.
	 */
	private void bindSession(SessionHolder holder, int position) {
		final int index = position - 1;
		final MessageBean itemObject = sessions.get(index);
		
		// Only the last conversation row shows its divider, e.g. index 2 when there are 3
		// sessions.
		holder.divider.setVisibility(index == sessions.size() - 1 ? View.VISIBLE : View.GONE);
		
		// The listener field is read at tap time, so a listener set after binding still receives
		// the tap.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.enterSession(itemObject);
				}
			}
		});
		
		// The embedded user info is swapped for the UserDao record with the same id, so name,
		// avatar and gender come from the local database; the code below checks the result for
		// null.
		UserInfo userInfo = itemObject.getUserInfo();
        if (userInfo != null){
        	
            UserDao dao = UserDao.getInstance(context);
            userInfo = dao.getUserInfoById(userInfo.getId());
            
        }
        String mtype = itemObject.getMtype();
        
        // Text messages carry a JSON body whose content.text is the preview; in group chats it
        // gets a sender prefix.
        if (mtype.equals("T")) {//文本
        	String json = itemObject.getContent();
        	try {
        		JSONObject jsonObject = new JSONObject(json);
        		JSONObject content = jsonObject.getJSONObject("content");
        		String text = content.getString("text");
        		if (itemObject.getCtype() == 1) {//群消息
        			if(itemObject.getRsflag() == 0) {//收消息
        				
        				// Messages from group-admin, from a sender for which isFromWechatUser is
        				// true, or with no local user record get the raw friend id as prefix, e.g.
        				// friend id u1 and text hi give u1:hi.
        				if("group-admin".equals(itemObject.getFriendId())){
        					text = itemObject.getFriendId() + ":" + text;
        				} else {
        					if (itemObject.isFromWechatUser() || userInfo == null) {
        						text = itemObject.getFriendId() + ":" + text;
        					} else {
        						// The group type comes from the shared IMConstants.groupsMap, or 0
        						// for an unknown room. Type 4 prefixes the member name stored
        						// under the key roomId,userId, type 3 the employee name, and any
        						// other type leaves the text unprefixed.
        						int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        						switch (type) {
        						case 4:
        							text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + text;
        							break;
        							
        						case 3:
        							text = userInfo.getEmpCname() + ":" + text;
        							break;

        						default:
        							break;
        						}
        					}
        				}
        				
        			} else if(itemObject.getRsflag() == 1) {//发消息
        				// Sent group messages get the me string in front, with no separator added
        				// here.
        				text = context.getString(R.string.me) + text;
        			}
        		}
        		
        		// Converts the text to a spannable sized at the view's text size plus 5 pixels;
        		// LinkMovementMethod lets link spans in it react to taps.
        		CharSequence charSeq = StringUtils.convertNormalStringToSpannableString(context, text, true, (int)holder.content.getTextSize()+5);
        		holder.content.setText(charSeq);
        		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        		
        	} catch (JSONException e) {
        		e.printStackTrace();
        		holder.content.setText(context.getString(R.string.content_error));
        	}
        } else if (mtype.equals("P")) {//图片
        	if (itemObject.getCtype() == 0) {
        		holder.content.setText("[图片]");
        	} else if (itemObject.getCtype() == 1) {
        		if (itemObject.getRsflag() == 0) {
        			// Only group-admin or a missing user record falls back to the friend id here;
        			// the WeChat check used for text is not applied.
        			if ("group-admin".equals(itemObject.getFriendId()) || userInfo == null) {
        				holder.content.setText(itemObject.getFriendId() + ":[图片]");
        			} else {
        				// Unlike the text branch, this employee-name prefix stays for group types
        				// other than 3 and 4.
        				String text = userInfo.getEmpCname() + ":[图片]";
        				int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        				switch (type) {
        				case 4:
        					text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + "[图片]";
        					break;
        					
        				case 3:
        					text = userInfo.getEmpCname() + ":[图片]";
        					break;

        				default:
        					break;
        				}
        				holder.content.setText(text);
        			}
        		} else if (itemObject.getRsflag() == 1) {
        			holder.content.setText(context.getString(R.string.me) + "[图片]");
        		}
        	}
        } else if (mtype.equals("A")) {//语音
        	if (itemObject.getCtype() == 0) {
        		holder.content.setText("[语音]");
        	} else if (itemObject.getCtype() == 1) {
        		if (itemObject.getRsflag() == 0) {
        			if ("group-admin".equals(itemObject.getFriendId()) || userInfo == null) {
        				holder.content.setText(itemObject.getFriendId() + ":[语音]");
        			} else {
        				String text = userInfo.getEmpCname() + ":[语音]";
        				int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        				switch (type) {
        				case 4:
        					text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + "[语音]";
        					break;
        					
        				case 3:
        					text = userInfo.getEmpCname() + ":[语音]";
        					break;

        				default:
        					break;
        				}
        				holder.content.setText(text);
        			}
        		} else if (itemObject.getRsflag() == 1) {
        			holder.content.setText(context.getString(R.string.me) + "[语音]");
        		}
        	}
        } else if (mtype.equals("M")) {//会议
        	if (itemObject.getCtype() == 0) {
        		holder.content.setText("[会议]");
        	} else if (itemObject.getCtype() == 1) {
        		if (itemObject.getRsflag() == 0) {
        			if ("group-admin".equals(itemObject.getFriendId()) || userInfo == null) {
        				holder.content.setText(itemObject.getFriendId() + ":[会议]");
        			} else {
        				String text = userInfo.getEmpCname() + ":[会议]";
        				int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        				switch (type) {
        				case 4:
        					text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + "[会议]";
        					break;
        					
        				case 3:
        					text = userInfo.getEmpCname() + ":[会议]";
        					break;

        				default:
        					break;
        				}
        				holder.content.setText(text);
        			}
        		} else if (itemObject.getRsflag() == 1) {
        			holder.content.setText(context.getString(R.string.me) + "[会议]");
        		}
        	}
        } else if (mtype.equals("V")) {//视频
        	if (itemObject.getCtype() == 0) {
        		holder.content.setText("[视频]");
        	} else if (itemObject.getCtype() == 1) {
        		if (itemObject.getRsflag() == 0) {
        			if ("group-admin".equals(itemObject.getFriendId()) || userInfo == null) {
        				holder.content.setText(itemObject.getFriendId() + ":[视频]");
        			} else {
        				String text = userInfo.getEmpCname() + ":[视频]";
        				int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        				switch (type) {
        				case 4:
        					text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + "[视频]";
        					break;
        					
        				case 3:
        					text = userInfo.getEmpCname() + ":[视频]";
        					break;

        				default:
        					break;
        				}
        				holder.content.setText(text);
        			}
        		} else if (itemObject.getRsflag() == 1) {
        			holder.content.setText(context.getString(R.string.me) + "[视频]");
        		}
        	}
        } else if (mtype.equals("F1") || mtype.equals("F2")) {//文件
        	if (itemObject.getCtype() == 0) {
        		holder.content.setText("[文件]");
        	} else if (itemObject.getCtype() == 1) {
        		if (itemObject.getRsflag() == 0) {
        			if ("group-admin".equals(itemObject.getFriendId()) || userInfo == null) {
        				holder.content.setText(itemObject.getFriendId() + ":[文件]");
        			} else {
        				String text = userInfo.getEmpCname() + ":[文件]";
        				int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        				switch (type) {
        				case 4:
        					text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + "[文件]";
        					break;
        					
        				case 3:
        					text = userInfo.getEmpCname() + ":[文件]";
        					break;

        				default:
        					break;
        				}
        				holder.content.setText(text);
        			}
        		} else if (itemObject.getRsflag() == 1) {
        			holder.content.setText(context.getString(R.string.me) + "[文件]");
        		}
        	}
        } else if (mtype.equals("L")) {//位置
        	if (itemObject.getCtype() == 0) {
        		holder.content.setText("[位置]");
        	} else if (itemObject.getCtype() == 1) {
        		if (itemObject.getRsflag() == 0) {
        			if ("group-admin".equals(itemObject.getFriendId()) || userInfo == null) {
        				holder.content.setText(itemObject.getFriendId() + ":[位置]");
        			} else {
        				String text = userInfo.getEmpCname() + ":[位置]";
        				int type = IMConstants.groupsMap.get(itemObject.getRoomId()) != null ? IMConstants.groupsMap.get(itemObject.getRoomId()).getType() : 0;
        				switch (type) {
        				case 4:
        					text = IMConstants.ansGroupMembers.get(itemObject.getRoomId() + "," + userInfo.getId()) + ":" + "[位置]";
        					break;
        					
        				case 3:
        					text = userInfo.getEmpCname() + ":[位置]";
        					break;

        				default:
        					break;
        				}
        				holder.content.setText(text);
        			}
        		} else if (itemObject.getRsflag() == 1) {
        			holder.content.setText(context.getString(R.string.me) + "[位置]");
        		}
        	}
        } else if (mtype.equals("K")) {
			holder.content.setText(itemObject.getContent());
        } else if (mtype.equals("I")) {
			holder.content.setText(itemObject.getContent());
        } else if (mtype.equals("MC")) {
			holder.content.setText(itemObject.getContent());
        } else if (mtype.equals("S")) {
			holder.content.setText(itemObject.getContent());
        } else if (mtype.equals("Z")) {
        	holder.content.setText(itemObject.getFriendId() + ":[报表]");
        }
        
        if (itemObject.getCtype() != 3) {
			if (itemObject.getMarkReadStatus() == -1) {
				if (itemObject.getUnReadCount() == 0){

				} else {

				}
			} else if (itemObject.getMarkReadStatus() == 1) {

			}
		} else {
			if (itemObject.getUnReadCount() == 0){

			} else {

			}
		}

        // Tags the avatar view with its session index, e.g. photo0 for the first conversation.
        holder.photo.setTag("photo" + index);
        int avatar_male = R.drawable.avatar_male;
        
		// Group avatars follow the group type; types outside 0 to 4, including -1 for a room
		// missing from groupsMap, match no case.
		if (itemObject.getCtype() == 1){
			String room = itemObject.getRoomId();
            Group group = IMConstants.groupsMap.get(room);
            int type = group != null ? group.getType() : -1;
            switch (type){
                case 0:
                    holder.photo.setImageResource(R.drawable.group_admin);
                    break;
                case 1:
                    holder.photo.setImageResource(R.drawable.group_org);
                    break;
                case 2:
                    holder.photo.setImageResource(R.drawable.group_task);
                    break;
                case 3:
                    // Type 3 uses a cached picture named after the group id with _temp.jpg under
                    // SD_DATA_PIC when that file exists, otherwise the personal-group drawable;
                    // group is non-null here since type 3 only comes from a found group.
                    File file = new File(CommConstants.SD_DATA_PIC + group.getId() + "_temp.jpg");
                    if(file.exists()){
				        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        holder.photo.setImageBitmap(bitmap);
			        } else {
			            holder.photo.setImageResource(R.drawable.group_personal);
			        }
                    break;
				case 4:
					holder.photo.setImageResource(R.drawable.group_ans);
					break;
            }
        } else if (itemObject.getCtype() == 0) {//单聊的
        	// Uses the male avatar unless the gender equals the girl string. The rounded fallback
        	// is built before loading so the failure callback can reuse it.
        	int picId = avatar_male; 
            if(userInfo != null && context.getString(R.string.boy).equals(userInfo.getGender())){
                picId = R.drawable.avatar_male;
            } else if(userInfo != null && context.getString(R.string.girl).equals(userInfo.getGender())){
                picId = R.drawable.avatar_female;
            }
            String avatarUrl = userInfo != null ? userInfo.getAvatar() : null;
            final Bitmap bitmap = PicUtils.getRoundedCornerBitmap(context, picId, 10f);
            
			// A non-empty avatar path is loaded from URL_DOWN plus the path, and a failed load
			// puts the rounded default in its place.
			if (StringUtils.notEmpty(avatarUrl)) {
				MFImageHelper.setImageView(CommConstants.URL_DOWN + avatarUrl, holder.photo, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingFailed(
							String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						holder.photo.setImageBitmap(bitmap);
					}
				});
			} else {
				holder.photo.setImageBitmap(bitmap);
			}
        } else if (itemObject.getCtype() == 3){//通知
            holder.photo.setImageResource(R.drawable.group_task);
        }
        
        // Names go through convertContent with searchKey to mark the match. A one-to-one chat
        // without a user record shows the friend id, a group its subject, and a notification the
        // notification string.
        if (itemObject.getCtype() == 0) {//单聊的
            holder.name.setText(SearchStringUtil.convertContent(context, searchKey ,userInfo != null ? userInfo.getEmpCname() : itemObject.getFriendId()));
        } else if (itemObject.getCtype() == 1){
        	holder.name.setText(SearchStringUtil.convertContent(context, searchKey, itemObject.getSubject()));
        } else if (itemObject.getCtype() == 3) {
        	holder.name.setText(context.getString(R.string.notification));
        }
		
	}
	
	/**
	 * With sessionCount 3, position 4 maps to mData key 0, the first row after the message header.
	 */
	private void bindMessage(MessageHolder holder, int position) {
		final int index = position - sessionCount - 1;
		final List<MessageBean> list = mData.get(index);
		
		// A row holding several matches opens the list of matches, and a row holding one opens its
		// conversation at that message; the list must not be empty since get(0) is used here and
		// below.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					if (list.size() > 1) {
						onItemClickListener.enterChild(list);
					} else {
						onItemClickListener.enterSessionWithMessage(list.get(0));
					}
				}
			}
		});

		// The first match stands for the whole row: its chat type picks the avatar and the name.
		MessageBean itemObject = list.get(0);
		UserInfo userInfo = itemObject.getUserInfo();
        if (userInfo != null){
        	
            UserDao dao = UserDao.getInstance(context);
            userInfo = dao.getUserInfoById(userInfo.getId());
            
        }
		int avatar_male = R.drawable.avatar_male;

		// Group avatars use the same type rules as conversation rows.
		if (itemObject.getCtype() == 1){
			String room = itemObject.getRoomId();
			Group group = IMConstants.groupsMap.get(room);
			int type = group != null ? group.getType() : -1;
			switch (type){
			case 0:
				holder.avatar.setImageResource(R.drawable.group_admin);
				break;
			case 1:
				holder.avatar.setImageResource(R.drawable.group_org);
				break;
			case 2:
				holder.avatar.setImageResource(R.drawable.group_task);
				break;
			case 3:
				File file = new File(CommConstants.SD_DATA_PIC + group.getId() + "_temp.jpg");
				if(file.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					holder.avatar.setImageBitmap(bitmap);
				} else {
					holder.avatar.setImageResource(R.drawable.group_personal);
				}
				break;
			case 4:
				holder.avatar.setImageResource(R.drawable.group_ans);
				break;
			}
			
			// The name is the group's display name from groupsMap, or the message subject when the
			// room is not listed.
			Group ngroup = IMConstants.groupsMap.get(itemObject.getRoomId());
            holder.name.setText(ngroup != null ? ngroup.getDisplayName() : itemObject.getSubject());
			
		} else if (itemObject.getCtype() == 0) {//单聊的
			String avatarUrl = userInfo != null ? userInfo.getAvatar() : null;
			UserInfo myUserInfo = userInfo;
			// Looks in sessionList for a conversation whose key from cuserId and friendId equals
			// this message's key. On a match, that session's user info gives the name, avatar and
			// gender, overriding the database record.
			for (int i = 0; i < sessionList.size(); i++) {
				String itemKey = SearchStringUtil.convertKey(itemObject.getCuserId(), itemObject.getFriendId());
				String key = SearchStringUtil.convertKey(sessionList.get(i).getCuserId(), sessionList.get(i).getFriendId());
				if (itemObject.getCtype() == 0) {
					itemKey = SearchStringUtil.convertKey(itemObject.getCuserId(), itemObject.getFriendId());
					key = SearchStringUtil.convertKey(sessionList.get(i).getCuserId(), sessionList.get(i).getFriendId());
				} else if (itemObject.getCtype() == 1) {
					itemKey = itemObject.getRoomId();
					key = sessionList.get(i).getRoomId();
				}
				
				if (itemKey.equals(key)) {
					myUserInfo = sessionList.get(i).getUserInfo();
					holder.name.setText(sessionList.get(i).getUserInfo().getEmpCname());
					avatarUrl = sessionList.get(i).getUserInfo().getAvatar();
					break;
				}
			}
			// Same gender fallback and rounded default as conversation rows, using the user info
			// chosen above.
			int picId = avatar_male; 
			if(myUserInfo != null && context.getString(R.string.boy).equals(myUserInfo.getGender())){
				picId = R.drawable.avatar_male;
			} else if(myUserInfo != null && context.getString(R.string.girl).equals(myUserInfo.getGender())){
				picId = R.drawable.avatar_female;
			}
			final Bitmap bitmap = PicUtils.getRoundedCornerBitmap(context, picId, 10f);

			// Loads the avatar path from URL_DOWN, falling back to the rounded default on failure.
			if (StringUtils.notEmpty(avatarUrl)) {
				MFImageHelper.setImageView(CommConstants.URL_DOWN + avatarUrl, holder.avatar, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingFailed(
							String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						holder.avatar.setImageBitmap(bitmap);
					}
				});
			} else {
				holder.avatar.setImageBitmap(bitmap);
			}

		} else if (itemObject.getCtype() == 3){//通知
            // Notification rows use the task-group icon and the notification string as name.
            holder.avatar.setImageResource(R.drawable.group_task);
			holder.name.setText(context.getString(R.string.notification));
		}
		
		// With several matches the arrow shows and the text is the chat_search_number format
		// filled with the count and searchKey, e.g. 5 matches for the key abc.
		if (list.size() > 1) {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.content.setText(SearchStringUtil.convertContent(context, searchKey, String.format(context.getString(R.string.chat_search_number), list.size(), searchKey)));
		} else {
			// INVISIBLE keeps the arrow's space. The text is cleared first so malformed JSON or an
			// unhandled type leaves it blank rather than showing a recycled row's text.
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.content.setText("");
			try {
				JSONObject obj = new JSONObject(itemObject.getContent());
				JSONObject content = obj.getJSONObject("content");
				if(obj.has("timestamp") && !obj.isNull("timestamp")){
					obj.getString("timestamp");
				} else {
					itemObject.getTimestamp();
				}
				// Text matches show content.text with searchKey marked; F1 and F2 show the file
				// label; other types stay blank.
				if (itemObject.getMtype().equals("T")) {//文本
					holder.content.setText(SearchStringUtil.convertContent(context, searchKey, content.getString("text")));
				} else if (itemObject.getMtype().equals("F1") || itemObject.getMtype().equals("F2")) {//文件
					holder.content.setText("[文件]");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Holder for the two section title rows, with a single text view.
	 */
	public class HeaderHolder extends RecyclerView.ViewHolder {
		TextView tv;
		
        public HeaderHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
        }
    }
	
	/**
	 * Views of a conversation row, looked up by id once when the holder is created.
	 */
	public class SessionHolder extends RecyclerView.ViewHolder {
		View item;
        TextView name;
        ImageView photo;
        TextView content;
        View divider;
        

        public SessionHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item_view);
            name = (TextView) view.findViewById(R.id.recent_item_name);
            photo = (ImageView) view.findViewById(R.id.recent_item_icon);
            content = (TextView) view.findViewById(R.id.recent_item_content);
            divider = view.findViewById(R.id.divider);
        }
    }
	
	/**
	 * Views of a message row; arrow is shown only for a row holding more than one match.
	 */
	public class MessageHolder extends RecyclerView.ViewHolder {
		View item;
		View arrow;
		ImageView avatar;
        TextView content;
        TextView name;

        public MessageHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item_view);
            avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            name = (TextView) view.findViewById(R.id.tv_name);
            content = (TextView) view.findViewById(R.id.tv_content);
            arrow = view.findViewById(R.id.arrow);
        }

    }
}
