package com.evlenor.ecloud.im.activity;
import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.expand.platform.MenuModel;
import com.evlenor.ecloud.expand.platform.MenuSubModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketSendCallback;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.disposables.Disposable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements ChatScreen,
		ChatContentAdapter.IMessageSendCallBack, View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener,
		ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {

	private static final Handler handler = new Handler();

	private int chattype;
	private int plattype;
	private String chatid;
	IMChatController controller;

	private RxPermissions rxPermissions;

	private List<ChatContentModel> chatListData;
	private PullToRefreshListView chatListView;

	private RefreshViewHandler refreshViewHandler;
	private Handler albumUpdateHandler;

	private int newMessageNum;
	private boolean isFirstComeIn;

	private TextView messageNewCount, receiptNumberView;
	private Animation scale, scalegone;

	private boolean isAlready;
	private int unReadCount, loadChatTime;

	private int update_type;
	private boolean isTouch;

	private List<MenuSubModel> menuSubModels;
	private LinearLayout layout_custommenu;

	private List<MenuSubModel> tempMenuSubModels;// 临时用来接收可以显示的公众号菜单

	private RedPacketSendCallback mRedPacketSendCallback;

	private boolean isShowBottomMenu;// 是否点击显示过底部菜单
	private int firstToOtherNoRead;// 第一新消息@到我
	private int firstNoReceipt;// 未发送反馈的第一条消息
	private int jumpPointer, jumpUnreadPointer;// 跳转到的消息索引
	private ImageView iv_receipt_image;
	private LinearLayout ll_receipt_content_view;
	private FrameLayout bottom_menu_layout;

	private void checkReadStoragePermission() {
		// A denial only shows a notice; nothing else is blocked. The subscription is registered
		// through addDisposable.
		addDisposable(rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
						.subscribe(granted -> {
					if (!granted) {
						com.rennorex.ecloud.utils.T.show(ChatActivity.this,"您需要打开手机存储权限",0);
					}
				})
		);
	}

	/**
	 * Every setter must be called before the first message arrives; handleMessage dereferences all
	 * of them without checks.
	 */
	public class RefreshViewHandler extends Handler {
		private List<ChatContentModel> listdata;
		private int newcount;
		private ProgressBar loadingBar;
		private PullToRefreshListView listView;
		private ChatRelativeLayout chatBottomLayout;
		private ChatContentAdapter viewAdapter;
		private IMChatController controller;

		public void setController(IMChatController controller) {
			this.controller = controller;
		}

		public void setBottomBar(ChatRelativeLayout bottomLayout) {
			this.chatBottomLayout = bottomLayout;
		}

		public void setListData(List<ChatContentModel> listdata) {
			this.listdata = listdata;
		}

		public void setProgressBar(ProgressBar bar) {
			this.loadingBar = bar;
		}

		public void setListView(PullToRefreshListView listView) {
			this.listView = listView;
		}

		public void setAdapter(ChatContentAdapter adapter) {
			this.viewAdapter = adapter;
		}

		public void setNewCount(int count) {
			this.newcount = count;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			LogHelper.test("RefreshViewHandler----what=" + what);
			// Runs for every message, so any message ends a pending pull-to-refresh.
			listView.onRefreshComplete();
			// For plattype 6 only what 3 appends rows; every other what is dropped once the
			// refresh indicator is reset.
			if (plattype == 6) {
				if (what == 3) {
                    List<ChatContentModel> list = (List<ChatContentModel>) msg.obj;
                    if (ValidUtils.isValid(list)) {
                        listdata.addAll(list);
                    }
					viewAdapter.notifyDataSetChanged();
				}
				return;
			}
			if(what == 4){
				/**从末尾起把发送中的消息改为失败,最多三条*/
				int length = listdata.size();
				int count = 0;
				for (int i = length-1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if(temp.getSendflag() == 1){
						temp.setSendflag(2);
						ChatDAO.getInstance().updateSendStatus(String.valueOf(temp.getId()),2);//修改发送状态为失败
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						// count starts at 0 and is checked before it is incremented, so the third
						// match returns: 0, 1, then 2 > 1.
						if(count>1){
							return;
						}
						count++;//用来记录刷新次数
					}
				}
				return;
			}else if(what == 5){
				int length = listdata.size();
				int localmsgid = msg.arg1;// arg1
				int type = msg.arg2;// arg2
				for (int i = length - 1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if (temp.getId() == localmsgid) {//找到对应message修改发送状态的显示
						// arg2 maps 0 to sendflag 0, 9 to 9, and every other code, 8 included, to
						// 2.
						if (type == 0) {
							temp.setSendflag(0);
						} else if (type == 9) {
							temp.setSendflag(9);
						} else if (type == 8) {
							temp.setSendflag(2);
						} else {
							temp.setSendflag(2);
						}
						if (temp.getMsgType() == 1||
								temp.getReceipt() == 1) {
							temp.setYhbyReadTag(0);
							temp.setYhbyCount(this.controller.getYhbyCount(String.valueOf(temp.getMsgid())));
						}
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						break;
					}
				}
				return;//方法返回
			}else if (what == 6) {
				int length = listdata.size();
				Bundle data = msg.getData();
				// Expects the msgid as a long under "msgid" and the count as a string under
				// "count".
				long msgid = data.getLong("msgid");
				String yhbyCount = data.getString("count");
				for (int i = length - 1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if (temp.getMsgid() == msgid) {
						LogHelper.test("   model.setYhbyCount(yhbyCount)----yhbyCount="+yhbyCount);
						temp.setYhbyCount(yhbyCount);
						temp.setYhbyReadTag(1);
						temp.setSendflag(0);
                        setReceipt(temp);
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						break;
					}
				}
				return;
			} else if (what == 7) {
				int length = listdata.size();
				// obj must be a Long; unboxing a null obj throws.
				long msgid = (Long) msg.obj;
				for (int i = length - 1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if (temp.getMsgid() == msgid) {
						temp.setYhbyReadTag(1);
						temp.setReadtime(YhbyDAO.getInstance().getYhbyReadTime(String.valueOf(msgid),temp.getUserid()));
                        setReceipt(temp);
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						break;
					}
				}
				return;
			}
			List<ChatContentModel> list = (List<ChatContentModel>) msg.obj;
			if (what == 1) {// 下拉刷新
				listdata.addAll(0, list);
				isAlready = true;
				controller.resetRefreshStatus();
			} else {
				listdata.addAll(list);
			}
			if (list.size() > 0) {// 更新聊天列表
				listView.setVisibility(View.GONE);
				viewAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			} else {
				listdata.size();
			}

			if (what == 0) {
				int newMessage = list.size() - newcount;
				if (isFirstComeIn) {
					listView.setSelection(this.listdata.size() - 1);
				}
				newMessageNum++;
				seetingNewMessageHide(newMessageNum + "", listView, listdata);
			} else if (what == 1) {// 下拉刷新
				if (list.size() == 0) {
					loadingBar.setVisibility(View.GONE);
				} else {
					// After older messages are prepended, this keeps the previous top message in
					// view: 20 loaded gives position 21, 90 px from the top.
					listView.setSelectionFromTop(list.size() + 1, 90);
				}
			} else if (what == 2) {
				// 接收新消息,显示是否翻页，与新消息的条数
				newMessageNum++;
				seetingNewMessageHide(newMessageNum + "", listView, listdata);

			} else if (what == 3) {
				LogHelper
						.test("ChatActivitychatListData.size()=" + listdata.size());
				listView.setSelection(this.listdata.size() - 1);
			} else if(what == 20){
				LogHelper.test("ChatActivity----what == 20----");
				chatListView.setSelection(chatListView.getBottom());
			}
			// A last message of contenttype 100 triggers a check on whether the chat can still be
			// used.
			if (listdata.size() > 0
					&& (listdata.get(listdata.size()-1)
							.getContenttype() == 100)) {
				checkIsChatAvailable();
			}
			// Every path that reaches the end, including an empty list, asks albumUpdateHandler
			// for what 222.
			albumUpdateHandler.sendEmptyMessage(222);
		}
	}

	private final class WxChatListener extends ContentObserver {
		private Handler handler;

		public WxChatListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Every content change posts what 1 to the handler it was built with; selfChange is
			// ignored.
			handler.sendEmptyMessage(1);
		}
	}

	private class InputHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;

			// Every message scrolls to the last row; only what 1 also closes the bottom menu when
			// it was shown.
			chatListView.setSelection(chatListData.size() - 1);
			if (what == 1) {
				if (isShowBottomMenu) {
					hiddenBottomMen();
				}
			}
		}
	}

	private class MenuHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			bottom_menu_layout.setVisibility(View.VISIBLE);
		}
	}

	public void setReceipt(final ChatContentModel chat) {
		controller.updateYhbySendTag(String.valueOf(chat.getMsgid()));
        // Posts what 222 after 50 ms rather than at once, so it follows this update.
        albumUpdateHandler.sendEmptyMessageDelayed(222,50);
	}

	private int getToOtherCount() {
		int toOtherCount = 0;
		if (chatListData.size() == 0
				|| chatListView.getFirstVisiblePosition()==-1
				|| chatListView.getLastVisiblePosition()==-1) {
			return toOtherCount;
		}
		// Only rows above the first visible one are scanned; visible and later rows never count.
		for (int i = chatListView.getFirstVisiblePosition()-1; i >=0 ; i--) {
			if (i < chatListData.size()) {
				// Operator precedence makes this "mentions me, or (mentions all and fromToFlag is
				// 1)", so a direct @ counts whatever fromToFlag is; both kinds must still be
				// unread and not msgType 50.
				if ((chatListData.get(i).getContent()
						.contains("@" + app.getLoginInfo().getUsername()) ||
						chatListData.get(i).getContent()
								.contains(getResources().getString(R.string.to_other_all)) &&
								chatListData.get(i).getFromToFlag() == 1) &&
						chatListData.get(i).getReadflag() == 0 &&
						chatListData.get(i).getMsgType() != 50) {//@我或@所有人
					toOtherCount++;
					// Keeps the largest matching index, the unread mention nearest to the visible
					// area; the field is not reset here, so it only moves down across calls.
					if(firstToOtherNoRead == -1 || firstToOtherNoRead < i){
						firstToOtherNoRead = i;
					}
				}
			}
		}
		return toOtherCount;
	}

	/**
	 * Counts incoming receipt messages above the screen whose receipt is not yet marked read, and
	 * records the nearest one in firstNoReceipt.
	 */
	private int getReceiptCount() {
		int receiptCount = 0;
		if (chatListData.size() == 0
				|| chatListView.getFirstVisiblePosition()==-1
				|| chatListView.getLastVisiblePosition()==-1) {
			return receiptCount;
		}
		for (int i = chatListView.getFirstVisiblePosition()-1; i >=0; i--) {
			if (i < chatListData.size()) {
				if (chatListData.get(i).getReceipt() == 1
						&& chatListData.get(i).getYhbyReadTag() != 1
						&& chatListData.get(i).getFromToFlag() == 1
						&& chatListData.get(i).getMsgType() != 50) {
					receiptCount++;
					if(firstNoReceipt==-1||firstNoReceipt<i){
						firstNoReceipt = i;
					}
				}
			}
		}
		return receiptCount;
	}

	private void showReceiptContentView() {
		if(getReceiptCount()!=0){
			if (!ll_receipt_content_view.isShown()) {//接收反馈view
				ll_receipt_content_view.setVisibility(View.VISIBLE);
			}
			//当一条通知消息既需要反馈，有是@的，就显示反馈消息
			if ((firstNoReceipt > firstToOtherNoRead &&
					firstNoReceipt != -1)||(firstToOtherNoRead==-1&&firstNoReceipt!=-1)) {
				jumpPointer = firstNoReceipt;
				showYhbyContent(jumpPointer, 1);
			} else if ((firstNoReceipt < firstToOtherNoRead
					&& firstToOtherNoRead != -1)||(firstToOtherNoRead!=-1&&firstNoReceipt==-1)) {
				jumpPointer = firstToOtherNoRead;
				showYhbyContent(firstNoReceipt, 6);
			}
		}else{
			if (ll_receipt_content_view.isShown()) {//接收反馈view
				ll_receipt_content_view.setVisibility(View.GONE);
			}
		}
		if (unReadCount != 0) {
			// Example: 50 loaded messages with 8 unread gives index 42; more unread than loaded
			// clamps to 0. The badge shows only while the first visible row is past this index.
			jumpUnreadPointer = chatListData.size() - unReadCount;
			if(jumpUnreadPointer<0){
				jumpUnreadPointer = 0;
			}
			// 显示最新消息
			if (chatListView.getFirstVisiblePosition()!=-1
					&&chatListView.getFirstVisiblePosition()>jumpUnreadPointer) {
				if (!messageNewCount.isShown()) {
					messageNewCount.startAnimation(scale);
					messageNewCount.setText(unReadCount
							+ getResources().getString(R.string.new_message_count));
					messageNewCount.setVisibility(View.VISIBLE);
				}
			} else {
				if (messageNewCount.isShown()) {
					messageNewCount.startAnimation(scalegone);
					messageNewCount.setVisibility(View.GONE);
					unReadCount = 0;
				}
			}
		} else {
			if (messageNewCount.isShown()) {
				messageNewCount.startAnimation(scalegone);
				messageNewCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 在反馈提示条中显示指定消息的发送人与内容摘要
	 */
	private void showYhbyContent(int position, int type) {
		// Any failure, including a position of -1 or out of range, is only printed and leaves the
		// bar unchanged.
		try {
			String username = chatListData.get(position).getUsername();
			// Name fallback: cached name, then a user info request posted after 100 ms. The name
			// is read again at once, so it is usually still empty, and the placeholder string is
			// shown.
			if (!ValidUtils.isValid(username) || getResources().getString(R.string.unkown_user).equals(username)) {
				username = ECloudApp.i().getSunacUsername(
						chatListData.get(position).getUserid());
				final int userid = chatListData.get(position).getUserid();
				if (!ValidUtils.isValid(username)) {
					controller.getUserInfoHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							UserInfoRequest.getUserInfo(String.valueOf(userid));
						}
					}, 100);
					username = ECloudApp.i().getSunacUsername(
							userid);
					if (!ValidUtils.isValid(username)) {
						username = getResources().getString(R.string.unkown_user);
					}
				}
			}
			String content = null;
			switch (chatListData.get(position).getContenttype()) {
				case 0:// 文本
					content = chatListData.get(position).getContent();
					content = EmoticonRegexp.findNotifictionEmoticon(content);
					content = SensitiveWordRegexp.findSensitiveWord(content);
					break;
				case 1:// 图片
					content = getResources().getString(R.string.picture_mark);
					break;
				case 2:// 语音
					content = getResources().getString(R.string.voice_mark);
					break;
				case 7:// 长文本
					content = getResources().getString(R.string.long_text_mark);
					break;
				default:
					content = getResources().getString(R.string.file_mark);
					break;
			}
			// Only type 1 shows the receipt icon; type 3 replaces the sender and summary with
			// fixed text.
			if (type != 1) {
				iv_receipt_image.setVisibility(View.GONE);
			} else {
				iv_receipt_image.setVisibility(View.VISIBLE);
			}
			if (3 == type) {
				receiptNumberView.setText(getResources().getString(
						R.string.new_message_conut));
			} else {
				receiptNumberView.setText(Html.fromHtml("<font color ="
						+ "#4A90E2" + ">" + username + "<br>" + "</font>"
						+ content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendRedPacket() {
		// Types 1 and 2 are groups and pass the member count; 0 is a one-to-one chat; any other
		// type only shows a notice.
		switch (chattype) {
			case 1://普通群
			case 2:
				//群id、群成员数量
				int count = controller.getMemberCount(chatid);
				RedPacketConfig.sendGroupRedPacket(this, this.chatid,  count, mRedPacketSendCallback);
				break;
			case 0://单聊
				RedPacketConfig.sendSingleRedPacket(this, this.chatid, mRedPacketSendCallback);
				break;
			default:
				com.rennorex.ecloud.utils.T.show("该聊天类型暂不支持发红包哦");
				break;
		}
	}

	private void initEvent() {
		// 首次布局完成且未触摸时，延时滚动到底部
		chatListView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			// The listener stays attached, but isTouch makes it act once: two delayed what 20
			// messages, at 600 ms and 2000 ms, so a late layout still gets one.
			if (!isTouch && loadChatTime == -1) {
				refreshViewHandler.sendEmptyMessageDelayed(20, 600);
				refreshViewHandler.sendEmptyMessageDelayed(20, 2000);
				isTouch = true;
			}
		});
	}

	private void refreshChatMember() {
		update_type = ChatDAO.getInstance().getChatUpdateType(chatid, userid);
		// Types 12 and 14 always refetch members; type 11 refetches only when fewer than 3 members
		// are stored.
		if (update_type == 12
				|| update_type == 14) {
			if (chattype == 2) {
				Bus.post("chat_refresh_fgroup", chatid);
			} else if (chattype == 1) {
				Bus.post("chat_get_info", chatid);
			}
		} else if (update_type == 11) {
			if (chattype == 2) {// 群组成员数小于3时，请求接口刷新群成员
				int count = 0;
				count = ChatDAO.getInstance().getFGroupMemberCount(chatid);
				if (update_type == 11 && count < 3) {// 当前群成员小于3人,查询群成员详情
					Bus.post("chat_refresh_fgroup", chatid);
				}
			} else if (chattype == 1) {
				int count = 0;
				count = ChatDAO.getInstance().getChatMemberCount(chatid);
				if (update_type == 11 && count < 3) {
					Bus.post("chat_get_info", chatid);
				}
			}
		}
	}

	private void queryPlatMenu() {//查询公众号菜单
		layout_custommenu = (LinearLayout) findViewById(R.id.layout_custommenu);


		// A one-element array lets the callbacks dispose their own subscription. If the result is
		// delivered before enqueue returns, the slot is still null and nothing is disposed.
		final Disposable[] disposables = new Disposable[1];
		// chatid must parse as an integer, otherwise Integer.valueOf throws before the request is
		// made.
		disposables[0] = Net.enqueue(RequestFactory.queryPlatMenu(Integer.valueOf(chatid)),
				MenuModel.class)
				.subscribe(menuModel -> {

					if (menuModel != null && menuModel.getFathermenu() != null) {
						tempMenuSubModels = new ArrayList<MenuSubModel>();
						menuSubModels = menuModel.getFathermenu();
						for (MenuSubModel menuSubModel : menuSubModels) {
							// Only state 0 entries are shown; the container is hidden when none
							// remain.
							if (menuSubModel.getState() == 0) {//只显示state为0的菜单
								tempMenuSubModels.add(menuSubModel);
							}
						}
						LogHelper.test("获取公众号菜单成功：menuSubModels========>>>" + tempMenuSubModels.size()
								+ ",tempMenuSubModels="
								+ new Gson().toJson(tempMenuSubModels));
						final int menuSubSize = tempMenuSubModels.size();
						if (menuSubSize > 0) {
							layout_custommenu.setVisibility(View.VISIBLE);
						} else {
							layout_custommenu.setVisibility(View.GONE);
						}
						for (int i = 0; i < menuSubSize; i++) {
							final MenuSubModel menuSubModel = tempMenuSubModels.get(i);
							final LinearLayout itemLayout = (LinearLayout) (
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_custommenu, null);
							// Weight 1 on every item gives each menu entry an equal share of the
							// row.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
							itemLayout.setLayoutParams(lp);
							TextView tv_custommenu_name = (TextView) itemLayout.findViewById(R.id.tv_custommenu_name);
							tv_custommenu_name.setText(menuSubModel.getName());
							itemLayout.setOnClickListener(view -> {
								if (menuSubModel.getChannel() == 1) {//跳转到外链
									String url = menuSubModel.getAction();
									if (ValidUtils.isValid(url)) {
										url = url.trim();
										RouterUtil.router(ChatActivity.this,null,null,url,null);
									} else {
										com.rennorex.ecloud.utils.T.show("无效链接地址");
									}
								} else {//跳转到SDK
									String type = menuSubModel.getType();
									if (ValidUtils.isValid(type)) {
										if (type.contains("NS_ECLOUD")) {
											String keyword = menuSubModel.getKeyword();
											if (ValidUtils.isValid(keyword)) {
												// Checked in order: "lawyer" first, then "shopping";
												// any other keyword is URL-decoded and routed as a
												// link.
												if (keyword.contains("lawyer")) {
													RouterUtil.router(ChatActivity.this,null,new RouterUrlModel(URLDecoder.decode(keyword),null,-1),null,null);
												} else if (keyword.contains("shopping")) {//包含商超
													com.sunacwy.ctd.ARouter.Router.INSTANCE
															.build("/business/business_home_activity")
															.navigation();
												} else {
													keyword = URLDecoder.decode(keyword);
													LogHelper.test("keyword=" + keyword);
													RouterUtil.router(ChatActivity.this,null,null,keyword,null);
												}
											} else {
												com.rennorex.ecloud.utils.T.show("此功能暂未开放");
											}
										} else {
											com.rennorex.ecloud.utils.T.show("此功能暂未开放");
										}
									}
								}
							});
							layout_custommenu.addView(itemLayout);
						}
					}
					if(disposables[0] != null){
						disposables[0].dispose();
					}
				}, e -> {
					try {
						LogHelper.test("获取公众号菜单失败>");
					} catch (Exception e1) {
					}
					e.printStackTrace();
					if(disposables[0] != null){
						disposables[0].dispose();
					}
				});
	}
}
