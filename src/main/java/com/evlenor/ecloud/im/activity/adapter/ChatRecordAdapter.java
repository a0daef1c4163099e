/*
 * Turns a list of ChatModel conversations into rows that each show an avatar, the subject, a
 * preview of the last message and a short timestamp. getView reuses rows through a
 * ConversationHolder tag and picks the avatar from the chat type and group type. It loads the
 * newest message from ChatDAO and passes it to showContentText, which turns JSON, function and
 * cloud-file payloads into text, adds the sender's name, escapes HTML and renders emoticons
 * through faceGetter. getView then adds a content-type icon or recall text, and formatTime
 * shortens the timestamp.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.JsonValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Built with layout id 0 because getView inflates R.layout.im_contact_main_item itself.
 */
public class ChatRecordAdapter extends ArrayAdapter<ChatModel> {

	/**
	 * formatTime splits its input on '-' and ' ' positions, so it depends on this exact
	 * "yyyy-MM-dd HH:mm" layout; changing the pattern changes what formatTime can parse.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private LayoutInflater mInflater;
	private PlatFormDao platformDAO;
	private ECloudApp app;
	private final Context context;
	/**
	 * Chat id to status map taken from the app in the constructor; a chat whose entry is 1 gets
	 * the notify icon in getView.
	 */
	private HashMap<String, Integer> hideStatus;
	/**
	 * Resolves <img src='...'> where src is a drawable resource id written as a decimal number, as
	 * built by getView for the content-type icons.
	 */
	private final Html.ImageGetter resourceImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);

			Drawable drawable = getContext().getResources().getDrawable(id);
			// Bounds are set to the intrinsic size because Html draws the returned drawable inside
			// its bounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Maps an emoticon name to a drawable through ConstantModel.name_face_mapping and returns null
	 * for names not in the map.
	 */
	private Html.ImageGetter faceGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				d = getContext().getResources().getDrawable(sourceid);
				int width = d.getIntrinsicWidth();
				int height = d.getIntrinsicHeight();
				int width1;
				int height1;
				// Large faces shrink to a sixth plus 10 and small ones to half minus 3: a 180x180
				// face becomes 40x40 and a 64x64 face becomes 29x29.
				if (width > 120 || height > 120) {
					width1 = (width / 6) + 10;
					height1 = (height / 6) + 10;
				} else {
					width1 = width / 2 - 3;
					height1 = height / 2 - 3;
				}
				d.setBounds(0, 0, width1, height1);
			}
			return d;
		}
	};

	public ChatRecordAdapter(final Context context, final List<ChatModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		platformDAO = PlatFormDao.getInstance();
		app = (ECloudApp) context.getApplicationContext();
		hideStatus = app.getHideStatus();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		ConversationHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.im_contact_main_item, null);
			holder = new ConversationHolder(view);
			view.setTag(holder);
		} else {
			holder = (ConversationHolder) view.getTag();
		}
		final ChatModel chat = getItem(position);
		if (chat != null) {
			// Reset first because a recycled row may still show the icon for the chat it held
			// before.
			holder.getNotifyicon().setVisibility(View.GONE);
			if (hideStatus.containsKey(chat.getChatid())) {
				int status = hideStatus.get(chat.getChatid());
				if (status == 1) {
					holder.getNotifyicon().setVisibility(View.VISIBLE);
				}
			}

			if (chat.getChattype() == 1) {
				// Shows the rounded default group image at once, then replaces it with an icon
				// built from the members when createCGroupIcon returns one.
				if (chat.getGrouptype() == 3) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_default);
					Bitmap roundCornerBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					holder.getContactLogo().setImageBitmap(roundCornerBitmap);
					List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
					Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
					if (groupBitmap != null) {
						Log.i("ChatRecordAdapter", "群组头存在");
						Bitmap cornerBitmap = BitmapUtil.getRoundedCornerBitmap(groupBitmap);
						holder.getContactLogo().setImageBitmap(cornerBitmap);
					} else {
						Log.i("ChatRecordAdapter", "群组头不存在");
					}
				} else if (chat.getGrouptype() == 1) {
					holder.getContactLogo().setImageResource(R.drawable.face_sgroup_icon);
					// The platform group's unread count is written back into the chat model, but
					// only when it is positive.
					final int unReadCount = platformDAO.getPlatGroupUnReadCount(app.getLoginInfo().getUserid());
					if (unReadCount > 0) {
						chat.setUnReadCount(unReadCount);
					}
				} else if (chat.getGrouptype() == 0) {
					holder.getContactLogo().setImageResource(R.drawable.service_default_ico);
				}
			} else if (chat.getChattype() == 2) {
				// loadFGroupMember fills the list passed in; the built icon is cropped before
				// rounding, with group_default as the fallback.
				ArrayList<ChatMemberModel> memberlist = new ArrayList<>();
				ChatDAO.getInstance().loadFGroupMember(chat.getChatid(), memberlist);
				Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
				if (groupBitmap != null) {
					Bitmap cropedBitmap = BitmapUtil.cropBitmap(groupBitmap);
					Bitmap roundCornerBitmap = BitmapUtil.getRoundedCornerBitmap(cropedBitmap);
					holder.getContactLogo().setImageBitmap(roundCornerBitmap);
				} else {
					holder.getContactLogo().setImageResource(R.drawable.group_default);
				}
			} else if (chat.getChattype() == 100) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_group_icon);
				Bitmap roundCornerBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
				holder.getContactLogo().setImageBitmap(roundCornerBitmap);
			} else if (chat.getChattype() == 6) {
				if (chat.getGrouptype() == 5) {
					holder.getContactLogo().setImageResource(R.drawable.csair_hot_icon);
				}
			} else if (chat.getChattype() == 7) {
				// The avatar belongs to the chat's creator and is read from disk only when a local
				// album time is recorded; login type 0 turns it gray before rounding with radius
				// 10.
				int userid = chat.getCreatorid();
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
				int logintype = app.getUserLogintype(userid);
				Bitmap bitmap = null;
				if (localalbumtime > 0) {
					bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
					if (bitmap != null) {
						if(logintype == 0){
							bitmap = ImageUtil.getGray(bitmap);
						}
						bitmap = ImageUtil.toRoundCorner(bitmap, 10);
						holder.getContactLogo().setImageBitmap(bitmap);
					}
				}
				if (bitmap == null) {
					// Reached when there is no local album or reading it failed; the resource
					// depends on the user and the chat's sex value.
					int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
					holder.getContactLogo().setImageResource(resid);
				}
			} else if (chat.getChattype() == 0) {
				// For chat type 0 the chat id is the other user's numeric id, and parseInt throws
				// if it is not a number.
				int userid = Integer.parseInt(chat.getChatid());
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
				app.getUserLogintype(userid);
				Bitmap bitmap = null;
				if (localalbumtime > 0) {
					bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
					if (bitmap != null) {
						bitmap = BitmapUtil.cropBitmap(bitmap);
						bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
						holder.getContactLogo().setImageBitmap(bitmap);
					}
				}
				if (bitmap == null) {
					// Fallback avatar is a default picture for this user id with the subject drawn
					// on it at size 12 in white.
					Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), ImageUtil.getRandomResid(userid));
					bitmap = ImageUtil.getDefaultAlbum(context, bitmap1, chat.getSubject(), 12, R.color.white, false);
					holder.getContactLogo().setImageBitmap(bitmap);
				}
			}
			holder.getContactName().setText(chat.getSubject());
			// Prefers the last content matched by loadLastToOtherChatContent, then the last
			// content of any kind, and finally the chat's own content with no model.
			ChatContentModel contentModel = ChatDAO.getInstance().loadLastToOtherChatContent(chat.getChatid(), app.getLoginInfo().getUserid());
			if (contentModel == null) {
				contentModel = ChatDAO.getInstance().loadLastChatContent(chat.getChatid(), app.getLoginInfo().getUserid());
			}
			if (contentModel != null) {
				if (chat.getChattype() == 0) {
					showContentText(holder.getContent(), chat, contentModel.getContent(), contentModel);
				} else {
					// Any exception while comparing usernames, such as a null username, is logged
					// through DBLog and leaves the preview text unset.
					try {
						if (contentModel.getUsername().equals(ECloudApp.i().getLoginInfo().getUsername())) {
							showContentText(holder.getContent(), chat, contentModel.getContent(), contentModel);
						} else {
							showContentText(holder.getContent(), chat, contentModel.getContent(), contentModel);
						}
					} catch (Exception e) {
						DBLog.writeLoseMesage("可能是中英文切换的bug");
					}
				}
			} else {
				showContentText(holder.getContent(), chat, chat.getContent(), null);
			}

			// Runs after showContentText, so types 1 to 4 append an icon or label to the preview,
			// while type 50 replaces the whole preview with its own text.
			if (chat.getContenttype() == 1) {
				holder.getContent().append(Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>", resourceImageGetter, null));
			} else if (chat.getContenttype() == 2) {
				holder.getContent().append(Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>", resourceImageGetter, null));
			} else if (chat.getContenttype() == 3) {
				holder.getContent().append("[" + app.getResources().getString(R.string.video_mark) + "]");
			} else if (chat.getContenttype() == 4) {
				holder.getContent().append(Html.fromHtml("<img src='" + R.drawable.attachment_icon + "'/>", resourceImageGetter, null));
			}else if (chat.getContenttype() == 50) {
				String text = chat.getContent();
				if (chat.getChattype() == 1 ||
						chat.getChattype() == 2) {
					if (text.contains("@\"recall msg\"")) {
						// In group chats the recall marker becomes plain text; in a single chat
						// the subject is put before it.
						text = text.replace("@\"recall msg\"", "撤回一条消息");
					}
				}else if(chat.getChattype() == 0){
					text = text.replace("@\"recall msg\"", chat.getSubject() + "撤回一条消息");
				}
				holder.getContent().setText(text);
			}

			String time = "";
			if (chat.getChattime() != 0) {
				// Chat time is in seconds; the long literal keeps the multiply in long arithmetic
				// before Date takes milliseconds, and time 0 leaves the label empty.
				time = sdf.format(new Date(chat.getChattime() * 1000L));
				time = formatTime(time);
			}
			holder.getTime().setText(time);
		}
		return view;
	}

	/**
	 * Returns "" unless the input has both '-' and ' '. For today it gives "HH:mm", for yesterday
	 * the localized yesterday string, for an earlier day this year "MM-dd HH:mm", and otherwise
	 * the full input.
	 */
	private String formatTime(String date) {
		String resultTime = "";
		if (date.indexOf("-") != -1 && date.indexOf(" ") != -1) {
			Calendar instance = Calendar.getInstance();
			int tYear = instance.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to compare with the month parsed from
			// the text.
			int tMonth = instance.get(Calendar.MONTH) + 1;
			int tDay = instance.get(Calendar.DATE);
			// Moving back one day through Calendar handles month and year boundaries, so the first
			// day of a month still matches the last day of the month before.
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
			int month = Integer.valueOf(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
			// Integer.valueOf accepts leading zeros, so "05" parses as 5 and compares equal to the
			// Calendar fields.
			int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1, date.indexOf(" ")));
			String time = date.substring(date.indexOf(" ") + 1);
			if (tYear == year && tMonth == month && tDay == day) {
				resultTime = time;
			} else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
				resultTime = ECloudApp.i().getResources().getString(R.string.yesterday);
			}
			else if(tYear == year){
				resultTime = date.substring(date.indexOf("-") + 1);
			}
			else {
				resultTime = date;
			}
		}
		return resultTime;
	}

	/**
	 * Content that passes JsonValidator shows only its parsed title and skips every later step,
	 * including sender names and mention markers.
	 */
	private void showContentText(TextView contentText, ChatModel chat, String content, ChatContentModel contentModel) {
		if (JsonValidator.valids(content)) {
			String outString = JsonValidator.parseTitle(content.trim());
			contentText.setText(outString);
			return;
		}
		if (chat.getContenttype() == 9) {
			// The cloud-file label replaces content here; the final setText below shows it again
			// after escaping.
			ChatCloudFileModel cloudFileModel = ChatCloudFile2Json.getCloudFileModel(content);
			content = context.getResources().getString(R.string.cloud_file) + cloudFileModel.getFilename();
			contentText.setText(content);
		}
		// A non-null result means the content is a function payload; each matching type replaces
		// content with a short label before it is rendered.
		FunctionModel functionModel = FunctionConfig.fromJson(content);
		if (functionModel != null) {
			if (functionModel.getFunctionType() == FunctionModel.RED_PACKET) {
				RedPacketModel redPacket = (RedPacketModel) functionModel;
				content = "[示例红包]" + redPacket.getGreeting();
			}
			if (functionModel.getFunctionType() == FunctionModel.RED_PACKET_ACTION) {
				content = FunctionConfig.toContent(content);
			}
			if (functionModel.getFunctionType() == FunctionModel.LOCATION) {
				content = context.getResources().getString(R.string.location_label);
			}
			if (functionModel.getFunctionType() == FunctionModel.NOTICE) {
				content = FunctionConfig.toContent(content);
			}
			if (functionModel.getFunctionType() == FunctionModel.PLATFORM) {
				content = FunctionConfig.toContent(content);
			}
		}

		String s = content;
		// In group-style chats, a message from someone other than the logged-in user is shown as
		// "sender:text"; a null contentModel means no prefix.
		if (chat.getChattype() != 0 && contentModel != null) {
			if (!contentModel.getUsername().equals(ECloudApp.i().getLoginInfo().getUsername())) {
				s = contentModel.getUsername() + ":" + content;
			}
		}
		// Set on every bind because rows are recycled.
		contentText.setTextColor(app.getResources().getColor(R.color.message_tag));
		// '&' must be escaped first, or the '&' inside &nbsp;, &lt; and &gt; would be escaped
		// again. Spaces become &nbsp; so runs of spaces survive HTML parsing. Escaping happens
		// before findEmoticon, so markup that call returns is not escaped.
		s = EmoticonRegexp.findEmoticon(s.replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;").replace(">", "&gt;"));
		if (chat.getChattype() == 1 || chat.getChattype() == 2) {
			// The mention check needs the chat's stored content to be non-empty and a known
			// username; otherwise the text is rendered plainly.
			if (!TextUtils.isEmpty(chat.getContent()) && app.getLoginInfo().getUsername() != null) {
				if (contentModel != null) {
					//自己发的不提醒
					if(contentModel.getContent().startsWith(app.getLoginInfo().getUsername())){
						contentText.setText(Html.fromHtml(s, faceGetter, null));
					} else {
						//别人@自己
						if ((contentModel.getContent().contains("@" + app.getLoginInfo().getUsername())
								|| (contentModel.getContent().contains(context.getResources().getString(R.string.to_other_all))
								&& contentModel.getFromToFlag() == 1))
								&& contentModel.getReadflag() == 0) {
							contentText.setText(Html.fromHtml("<font color =#F8BD73>[有人@我]</font> "));
							contentText.append(Html.fromHtml(s, faceGetter, null));
						} else {
							contentText.setText(Html.fromHtml(s, faceGetter, null));
						}
					}
				} else{
					if (chat.getContent().startsWith(app.getLoginInfo().getUsername())) {
						contentText.setText(Html.fromHtml(s, faceGetter, null));
					}
					else {
						// With no content model, the check uses chat.getContent() and appends it
						// unescaped after the marker.
						if (chat.getContent().contains("@" + app.getLoginInfo().getUsername())) {
							contentText.setText(Html.fromHtml("<font color =#F8BD73>[有人@我]</font> "));
							contentText.append(chat.getContent());
						} else {
							contentText.setText(Html.fromHtml(s, faceGetter, null));
						}
					}


				}

			} else {
				contentText.setText(Html.fromHtml(s, faceGetter, null));
			}
		} else {
			contentText.setText(Html.fromHtml(s, faceGetter, null));
		}
	}
}
