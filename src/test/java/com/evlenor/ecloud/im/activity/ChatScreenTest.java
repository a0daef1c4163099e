package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/** The chat screen as IMManager opens it, logged in at the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class ChatScreenTest {

	private Application app;
	private ImServer server;
	private CommunicationService service;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
		ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
		server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
		server.start();
		service = Robolectric.buildService(CommunicationService.class).create().get();
		IBinder b = service.onBind(new Intent(app, CommunicationService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), b);
		com.ixvenor.EOP.StartDriver.grantPermissions();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		IMManager.getInstance().setActivity(host);
		IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
		await(() -> server.onlineUsers().contains(1001));
	}

	@After
	public void tearDown() {
		server.stop();
		service.exitApp();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private ChatActivity open() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	static void step(String name, Runnable r) {
		try {
			r.run();
			System.out.println("STEP ok " + name);
		} catch (Throwable t) {
			System.out.println("STEP FAIL " + name + ": " + t);
			t.printStackTrace(System.out);
		}
	}

	static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
	}

	static String texts(android.view.View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != android.view.View.VISIBLE) return "";
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) sb.append(" «").append(((android.widget.TextView) v).getText()).append("»");
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static java.util.List<com.evlenor.ecloud.model.ChatContentModel> list(ChatActivity chat) {
		return ReflectionHelpers.getField(chat, "chatListData");
	}

	@Test
	public void explore() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = open();
		idle();
		android.widget.EditText edit = chat.findViewById(R.id.et_message);
		step("send text", () -> {
			edit.setText("你好");
			chat.findViewById(R.id.send_button).performClick();
			idle();
			System.out.println("count=" + server.messageCount() + " list=" + list(chat).size());
		});
		step("empty", () -> {
			edit.setText("");
			chat.findViewById(R.id.send_button).performClick();
			idle();
			System.out.println("count=" + server.messageCount());
		});
		step("emoji", () -> {
			chat.findViewById(R.id.iv_chat_face).performClick();
			idle();
			android.support.v4.view.ViewPager pager = chat.findViewById(R.id.myviewpager);
			System.out.println("pages=" + pager.getAdapter().getCount());
			java.util.List<android.view.View> pages = ReflectionHelpers.getField(chat, "mPageViews");
			android.widget.GridView grid = pages.get(0).findViewById(R.id.face_grid_view);
			grid.performItemClick(null, 0, 0);
			System.out.println("edit=" + edit.getText());
			chat.findViewById(R.id.send_button).performClick();
			idle();
			System.out.println("count=" + server.messageCount());
		});
		step("receive", () -> {
			server.sendText(1002, 1001, 9001L, "收到了吗");
			idle();
			System.out.println("list=" + list(chat).size());
			for (Object o : list(chat)) System.out.println("  " + ((com.evlenor.ecloud.model.ChatContentModel) o).getContent() + " flag=" + ((com.evlenor.ecloud.model.ChatContentModel) o).getSendflag());
		});
		step("rows", () -> {
			android.widget.BaseAdapter a = ReflectionHelpers.getField(chat, "chatListAdapter");
			for (int i = 0; i < a.getCount(); i++) {
				android.view.View v = a.getView(i, null, new android.widget.FrameLayout(chat));
				System.out.println(" row " + i + ": " + texts(v));
			}
		});
	}

	@Test
	public void explore2() throws Exception {
		for (int i = 0; i < 25; i++) server.sendText(1002, 1001, 9100L + i, "旧消息" + i);
		await(() -> ChatDAO.getInstance().getChatContentModel(9124L) != null);
		ChatDAO.getInstance().updateMessageRead("1002", 1001);
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = open();
		idle();
		step("load earlier", () -> {
			System.out.println("list=" + list(chat).size());
			chat.onRefresh();
			idle();
			System.out.println("list=" + list(chat).size());
		});
		step("resend", () -> {
			com.evlenor.ecloud.model.ChatContentModel last = list(chat).get(list(chat).size() - 1);
			System.out.println("last=" + last.getContent() + " from=" + last.getFromToFlag());
		});
		step("group", () -> {
			java.util.ArrayList<Integer> users = new java.util.ArrayList<>(java.util.Arrays.asList(1001, 1002, 1003));
			IMManager.getInstance().notifyContactResult(host, users, r -> System.out.println("created " + r));
			try { await(() -> shadowOf(app).peekNextStartedActivity() != null); } catch (InterruptedException e) { }
			Intent in = shadowOf(app).getNextStartedActivity();
			System.out.println("intent=" + in + " " + in.getExtras());
			ChatActivity g = Robolectric.buildActivity(ChatActivity.class, in).setup().get();
			idle();
			android.widget.EditText edit = g.findViewById(R.id.et_message);
			edit.setText("@");
			idle();
			Intent reply = shadowOf(g).getNextStartedActivityForResult() == null ? null : shadowOf(g).peekNextStartedActivity();
			System.out.println("reply=" + reply);
			edit.setText("大家好");
			g.findViewById(R.id.send_button).performClick();
			idle();
			System.out.println("count=" + server.messageCount() + " list=" + list(g).size());
			for (com.evlenor.ecloud.model.ChatContentModel m : list(g)) System.out.println("  " + m.getContent() + " flag=" + m.getSendflag());
		});
	}

	@Test
	public void explore1() throws Exception {
		com.evlenor.ecloud.standin.ImHttpStandIn http = new com.evlenor.ecloud.standin.ImHttpStandIn(new File("stubs")).start();
		try {
		await(() -> "王五".equals(com.evlenor.ecloud.store.OrganizationDAO.getInstance().getEmployeeName(1003)));
		server.sendText(1002, 1001, 9201L, "第一条");
		server.sendText(1002, 1001, 9202L, "第二条");
		await(() -> ChatDAO.getInstance().getChatContentModel(9202L) != null);
		android.support.v4.app.FragmentActivity main = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		com.evlenor.ecloud.im.fragment.ConversationFragment f = new com.evlenor.ecloud.im.fragment.ConversationFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		idle();
		android.widget.ListView lv = main.findViewById(R.id.lv_conversation);
		step("rows", () -> {
			System.out.println("rows=" + lv.getAdapter().getCount());
			for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println(" row " + i + ": " + texts(lv.getAdapter().getView(i, null, lv)));
		});
		step("longpress", () -> {
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
			idle();
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			System.out.println("dialog=" + texts(d.getWindow().getDecorView()));
			android.widget.ListView menu = d.findViewById(R.id.dialog_content_listview);
			menu.performItemClick(null, 0, 0);
			idle(); idle();
			System.out.println("top=" + ChatDAO.getInstance().getChatModel("1002", 1001).getIsTop());
		});
		step("mute", () -> {
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
			idle();
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			System.out.println("dialog=" + texts(d.getWindow().getDecorView()));
			android.widget.ListView menu = d.findViewById(R.id.dialog_content_listview);
			menu.performItemClick(null, 1, 0);
			idle(); idle();
			System.out.println("hide=" + ChatDAO.getInstance().getHideStatus("1002", 1001));
		});
		step("pc", () -> {
			com.evlenor.ecloud.model.UserStatusChangeModel m = new com.evlenor.ecloud.model.UserStatusChangeModel();
			m.setSrcUserid(1001); m.setDstUserid(1001); m.setTerminal((byte) 3); m.setLoginStatus((byte) 1);
			service.userStatusChangeNotice(m);
			idle();
			android.view.View bar = lv.findViewById(R.id.computer_login_rl);
			System.out.println("bar=" + bar.getVisibility() + texts(bar));
			bar.performClick();
			System.out.println("next=" + shadowOf(app).getNextStartedActivity());
		});
		step("search", () -> {
			android.widget.EditText et = main.findViewById(R.id.et_search);
			et.setText("李");
			idle();
			android.widget.ExpandableListView ex0 = main.findViewById(R.id.listView_search);
			for (int g = 0; g < ex0.getExpandableListAdapter().getGroupCount(); g++) {
				System.out.println(" g " + texts(ex0.getExpandableListAdapter().getGroupView(g, true, null, ex0)));
			}
			et.setText("条");
			idle();
			android.widget.ExpandableListView ex = main.findViewById(R.id.listView_search);
			System.out.println("groups=" + ex.getExpandableListAdapter().getGroupCount() + " vis=" + ex.getVisibility());
			for (int g = 0; g < ex.getExpandableListAdapter().getGroupCount(); g++) {
				System.out.println(" g " + texts(ex.getExpandableListAdapter().getGroupView(g, true, null, ex)));
				for (int c = 0; c < ex.getExpandableListAdapter().getChildrenCount(g); c++)
					System.out.println("  c " + texts(ex.getExpandableListAdapter().getChildView(g, c, c == 0, null, ex)));
			}
			ex.getExpandableListAdapter().getChildView(0, 0, true, null, ex).findViewById(R.id.im_recent_chat_item_rv).performClick();
			Intent in = shadowOf(app).getNextStartedActivity();
			System.out.println("next=" + in);
			Activity r = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.search.SearchResultListActivity.class, in).setup().get();
			android.widget.ListView rl = r.findViewById(R.id.search_result_list);
			for (int i = 0; i < rl.getAdapter().getCount(); i++) System.out.println(" r " + texts(rl.getAdapter().getView(i, null, rl)));
			rl.performItemClick(null, 1, 0);
			System.out.println("next=" + shadowOf(app).getNextStartedActivity());
		});
		step("delete", () -> {
			main.findViewById(R.id.tv_cancel).performClick();
			idle();
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
			idle();
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			System.out.println("dialog=" + texts(d.getWindow().getDecorView()));
			android.widget.ListView menu = d.findViewById(R.id.dialog_content_listview);
			menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
			idle(); idle();
			System.out.println("chat=" + ChatDAO.getInstance().getChatModel("1002", 1001) + " rows=" + lv.getAdapter().getCount());
		});
		} finally { http.stop(); }
	}

	static android.widget.AdapterView<?> menu() {
		android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
		java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		android.view.View v = views.get(views.size() - 1);
		return v.findViewById(R.id.dialog_content_listview);
	}

	static void press(ChatActivity chat, int row, String order) {
		android.widget.BaseAdapter a = ReflectionHelpers.getField(chat, "chatListAdapter");
		android.widget.ListView lv = ReflectionHelpers.getField(chat, "chatListView");
		android.view.View v = a.getView(row, null, lv);
		android.view.View cell = v.findViewById(R.id.tvChatContent);
		System.out.println("cell=" + cell + " " + texts(v));
		cell.performLongClick();
		android.widget.AdapterView<?> m = menu();
		StringBuilder sb = new StringBuilder();
		int idx = -1;
		for (int i = 0; i < m.getAdapter().getCount(); i++) { sb.append(m.getAdapter().getItem(i)).append(","); if (order.equals(m.getAdapter().getItem(i))) idx = i; }
		System.out.println("menu=" + sb);
		m.performItemClick(null, idx, 0);
		idle();
	}

	@Test
	public void explore3() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = open();
		idle();
		android.widget.EditText edit = chat.findViewById(R.id.et_message);
		edit.setText("要转发的话");
		chat.findViewById(R.id.send_button).performClick();
		idle();
		edit.setText("第二句");
		chat.findViewById(R.id.send_button).performClick();
		idle();
		step("copy", () -> {
			press(chat, 0, "复制");
			android.content.ClipboardManager cm = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			System.out.println("clip=" + cm.getPrimaryClip().getItemAt(0).getText());
		});
		step("collect", () -> {
			press(chat, 0, "收藏");
			System.out.println("collected=" + ChatDAO.getInstance().isExistCollectMsgId(list(chat).get(0).getMsgid(), 1001));
		});
		step("forward", () -> {
			press(chat, 0, "转发");
			Intent in = shadowOf(app).getNextStartedActivity();
			System.out.println("next=" + in + " " + in.getExtras());
			Activity fw = Robolectric.buildActivity(ForwardActivity.class, in).setup().get();
			idle();
			System.out.println("fw=" + texts(fw.getWindow().getDecorView()));
			android.widget.ListView fl = fw.findViewById(R.id.forward_list_view);
			System.out.println("fl=" + fl.getAdapter().getCount());
			int before = server.messageCount();
			fl.performItemClick(null, 0, 0);
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			System.out.println("dialog=" + texts(d.getWindow().getDecorView()));
			d.findViewById(R.id.positiveButton).performClick();
			idle(); idle();
			System.out.println("count " + before + "->" + server.messageCount() + " fw finishing=" + fw.isFinishing());
		});
		step("revoke", () -> {
			int before = server.messageCount();
			press(chat, 1, "撤回");
			System.out.println("count " + before + "->" + server.messageCount() + " list=" + list(chat).size());
		});
		step("delete", () -> {
			press(chat, 0, "删除");
			System.out.println("list=" + list(chat).size());
		});
	}
}
