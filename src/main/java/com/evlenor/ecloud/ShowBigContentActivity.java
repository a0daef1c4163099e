/*
 * Shows one chat message's text full-screen as HTML with inline emoticon images. onCreate reads
 * the message model and chat type from the intent, binds to CommunicationService, then builds the
 * views, click listeners and rendered text in that order. Tapping the text or its container
 * finishes the activity. A long press opens a copy/forward/collect dialog, and the selectable-text
 * action menu offers forward and collect too. Collecting writes through ChatDAO and then notifies
 * the service, but only once the binding has delivered the interface.
 */
package com.evlenor.ecloud;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.component.selectabletextview.ActionMenu;
import com.evlenor.ecloud.component.selectabletextview.CustomActionMenuCallBack;
import com.evlenor.ecloud.ec.home.HorizontalListView;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.im.activity.adapter.ChatLongClickMenuAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowBigContentActivity extends BaseActivity implements OnClickListener, CustomActionMenuCallBack
{
	private static String TAG = ShowBigContentActivity.class.getSimpleName();
	/** 服务 */
	private ICommunicationService iCommunicationService;
	private ChatServiceConnection mServiceConnection;
	private ScrollView bigContentSv;
	private TextView contentTv;
	private LinearLayout content_ll;

	/**
	 * From the "chattype" extra (default 0); passed unchanged to ChatDAO.saveCollectionContent
	 * when collecting.
	 */
	private int chattype;
	/** 需要展示的聊天记录内容 */
	private ChatContentModel chat_content_model;
	/** 需要展示的聊天记录内容 */
	private String chat_content;
	/** 源数据 */
	private String srcContent;
	private LinearLayout forwardLl;
	private ClipboardManager mClipboardManager;
	private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_content);
		chattype = getIntent().getIntExtra("chattype", 0);
		chat_content_model = (ChatContentModel) getIntent().getSerializableExtra("content_model");
		// chat_content is only assigned when the model passes ValidUtils.isValid.
		if (ValidUtils.isValid(chat_content_model))
		{
			chat_content = chat_content_model.getContent();
		}
		// Captured before initData runs, so it keeps the unescaped text.
		srcContent = chat_content;
		LogHelper.test("ShowBigContentActivity---chat_content=" + chat_content);
		Intent i = new Intent(this, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		// The service proxy arrives later in ChatServiceConnection.onServiceConnected.
		this.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
		// initView must come first: initListener and initData both use the views it looks up.
		initView();
		initListener();
		initData();
	}

	private void initData()
	{
		// '&' must be escaped first, or the entities added next would be escaped again: with '&'
		// last, "<" would end as "&amp;lt;". Spaces become &nbsp; so Html.fromHtml keeps runs of
		// spaces.
		chat_content = chat_content.replace("&", "&amp;").replace(" ", "&nbsp;");
		// Runs after '&' was escaped. Trace: "a < b" becomes "a&nbsp;<&nbsp;b", then
		// "a&nbsp;&lt;&nbsp;b".
		chat_content = chat_content.replace("<", "&lt;").replace(">", "&gt;");
		// "\r\n" is replaced before lone '\r' and '\n', so a CRLF break yields one <br> instead of
		// two.
		chat_content = chat_content.replace("\r\n", "<br>");
		chat_content = chat_content.replace("\r", "<br>").replace("\n", "<br>");
		// Runs after all escaping, so any markup it inserts is kept as markup by Html.fromHtml;
		// image sources are resolved by imageGetter.
		chat_content = EmoticonRegexp.findEmoticon(chat_content);
		contentTv.setText(Html.fromHtml(chat_content, imageGetter, null));
		contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Line count is only known after layout, so alignment is decided in a pre-draw callback.
		// The listener is not removed, so it runs before every draw; returning true lets each draw
		// proceed.
		ViewTreeObserver vto = contentTv.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// With 2 or more lines both views switch to left alignment; a single line keeps
				// the gravity set by the layout.
				if (contentTv.getLineCount() >= 2)
				{
					// 两行或以上居左显示
					contentTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					content_ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				contentTv.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	private void initListener()
	{
		bigContentSv.setOnClickListener(this);
		contentTv.setOnClickListener(this);
		content_ll.setOnClickListener(this);
	}

	private void initView()
	{
		contentTv = (TextView) findViewById(R.id.image_text_tv);
		bigContentSv = (ScrollView) findViewById(R.id.big_content_sv);
		content_ll = (LinearLayout) findViewById(R.id.content_ll);
		
		contentTv.clearFocus();
		// Returns false, leaving this long click unconsumed, whereas the content_ll listener below
		// returns true.
		contentTv.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){
                showContentDialog();
                return false;
            }
        });
        content_ll.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){
                showContentDialog();
                return true;
            }
        });
	}
	
    /**
     * Builds a dialog titled with ChatActivity.subject holding three actions in a
     * HorizontalListView. A tapped item is matched against the same string resources that filled
     * the list, so labels, not positions, select the action.
     */
    private void showContentDialog(){
        View viewDialog = View.inflate(ShowBigContentActivity.this, R.layout.im_dialog_list, null);
        final Dialog dialog = new Dialog(ShowBigContentActivity.this, R.style.PopDialog);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.addContentView(viewDialog, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dialog.show();
        
        TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
        title.setText(ChatActivity.subject);
        HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
        
        ArrayList<String> menuList = new ArrayList<String>();
        menuList.add(getResources().getString(R.string.copy));
        menuList.add(getResources().getString(R.string.forwarding));
        menuList.add(getResources().getString(R.string.collection));
        ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(ShowBigContentActivity.this, menuList);
        listview.setAdapter(chatLongClickMenuAdapter);
   
        Window window = dialog.getWindow();
        final LayoutParams lp = window.getAttributes();
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Width grows 55 dp per item: three items give dip2px(165); height is a fixed 150 raw
        // pixels.
        lp.width = DimensUtil.dip2px(menuList.size()*55);
        lp.height = 150;
        window.setAttributes(lp);
        
        final ArrayList<String> finalMenuList = menuList;
        listview.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int orderid, long id){
                // orderid is the tapped position, so it indexes menuList in the order the labels
                // were added.
                String order = finalMenuList.get(orderid);
                if(getResources().getString(R.string.copy).equals(order)){
                    try{
                        // ClipData and android.content.ClipboardManager need API 11 (HONEYCOMB);
                        // older devices use android.text.ClipboardManager.setText.
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                            android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                            // Copies the model's original content passed through
                            // SensitiveWordRegexp, not the escaped HTML shown on screen.
                            String content = SensitiveWordRegexp.findSensitiveWord(chat_content_model.getContent());
                            ClipData clipData = ClipData.newPlainText("Text",content);
                            cm.setPrimaryClip(clipData);
                        } else{
                            android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            String content = SensitiveWordRegexp.findSensitiveWord(chat_content_model.getContent());
                            cm.setText(content);
                        }
                    } catch (Exception e){
                        
                    }
                }
                else if(getResources().getString(R.string.collection).equals(order)){
                    // The toast appears before the existence check, so it also shows for a message
                    // already collected.
                    Toast.makeText(ShowBigContentActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
                    // Deduplicates by message id and logged-in user id; only a first collection
                    // saves and calls collectionModNotice.
                    boolean isExist = ChatDAO.getInstance().isExistCollectMsgId(chat_content_model.getMsgid(), ECloudApp.i().getLoginInfo().getUserid());
                    if(!isExist){
                        ChatDAO.getInstance().saveCollectionContent(chattype, chat_content_model, ECloudApp.i().getLoginInfo().getUserid(), false);
                        collectionModNotice(chat_content_model);
                    }
                }
                else if(getResources().getString(R.string.forwarding).equals(order)){
                    // Forwards the full original content with its content type and chat id.
                    Intent intent = new Intent(ShowBigContentActivity.this, ForwardActivity.class);
					intent.putExtra("contentType", chat_content_model.getContenttype());
					intent.putExtra("chatid", chat_content_model.getChatid());
					intent.putExtra("value", chat_content_model.getContent());
					startActivity(intent);
                }
                // Runs after every tap, including one that matched no label.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface){
                dialog.dismiss();
            }
        });
    }
	
	/**
	 * Maps an img source name through ConstantModel.name_face_mapping to a drawable resource;
	 * unknown names get null. Bounds shrink by 10 px per side of the intrinsic size, e.g. 60x60
	 * becomes 50x50.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
		public Drawable getDrawable(String source)
		{
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source))
			{
				int sourceid = ConstantModel.name_face_mapping.get(source);
				d = getResources().getDrawable(sourceid);
				d.setBounds(0, 0, d.getIntrinsicWidth() - 10, d.getIntrinsicHeight() - 10);
			}
			return d;
		}
	};

	@Override
	protected String getTAG()
	{
		return TAG;
	}

	/**
	 * Only stores the AIDL proxy; a disconnect leaves the last proxy in place.
	 */
	private final class ChatServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			try
			{
				iCommunicationService = ICommunicationService.Stub.asInterface(service);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Only clicks from content_ll or image_text_tv finish the activity.
		if (id == R.id.content_ll || id == R.id.image_text_tv)
		{
			finish();
		}
	}

	/**
	 * Sends the unescaped srcContent with content type 0 and no chat id.
	 */
	private void forwardMessage()
	{
		Intent intent = new Intent(this, ForwardActivity.class);
		intent.putExtra("contentType", 0);
		intent.putExtra("value", srcContent);
		startActivity(intent);
	}

	//复制 注册监听事件
	private void registerClipEvents()
	{
		// Rewrites each new primary clip: the first item's HTML text is passed through
		// EmoticonRegexp.findEmoticon and stored back as plain text.
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener()
		{
			@Override
			public void onPrimaryClipChanged()
			{
				if (mClipboardManager.hasPrimaryClip())
				{
					// Only clips with at least one item are rewritten; getItemAt(0) depends on
					// this.
					if (mClipboardManager.getPrimaryClip().getItemCount() > 0)
					{
						// Detach while rewriting the clip so this listener is not triggered by its own change
						if (mClipboardManager != null && mOnPrimaryClipChangedListener != null)
						{
							mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
						}
						CharSequence content =
						        mClipboardManager.getPrimaryClip().getItemAt(0).getHtmlText();
						//添加过滤表情方法，把图片标签替换成表情
						content = EmoticonRegexp.findEmoticon(content.toString());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							mClipboardManager.setPrimaryClip(ClipData.newPlainText("Text", content));
						}
						else
						{
							mClipboardManager.setText(content);
						}

						// The listener is re-attached 1000 ms later on a Handler for the current
						// thread, so it stays off for a while after its own write rather than
						// resuming at once.
						new Handler().postDelayed(() -> {
							if (mClipboardManager != null && mOnPrimaryClipChangedListener != null)
							{
								mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
							}

						}, 1000);
					}
				}
			}
		};
		// Must run on a thread with a Looper, since the callback creates a Handler.
		mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
	}
	
	/**
	 * Messages whose text contains "robotResponse" are sent whole with type 0. Others send their
	 * content and their own content type. Nothing is sent while the service is not yet connected.
	 */
	public void collectionModNotice(ChatContentModel model) {
		if (iCommunicationService == null) {
			return;
		}
		String message;
		int type;
		if(model.getMessage().contains("robotResponse")){
			message = model.getMessage();
			type = 0;
		}else{
			message = model.getContent();
			type = model.getContenttype();
		}
		
		try {
			// Passes 1, 0 and null as fixed arguments next to the model's fields; a
			// RemoteException is only printed.
			iCommunicationService.collectionModNotice(message, type, 1, model.getId(), model.getUserid(), model.getChatid(), model.getMsgid(), model.getChattime(), model.getAttachmentSize(), model.getAttachmentName(), model.getAttachmentUrl(), 0, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gray background with white item text, plus two items whose titles onCustomActionItemClicked
	 * matches exactly.
	 */
	@Override
	public boolean onCreateCustomActionMenu(ActionMenu menu)
	{
		//设置ActionMenu的背景颜色和menuItem的文字颜色
		menu.setActionMenuBgColor(0xff666666);
		menu.setMenuItemTextColor(0xffffffff);
		List<String> titleList = new ArrayList<String>();
		titleList.add("转发");
		titleList.add("收藏");
		menu.addCustomMenuItem(titleList);
		return false;
	}

	@Override
	public void onCustomActionItemClicked(String itemTitle, String selectedContent)
	{
		// Acts on the whole message whatever selectedContent holds.
		if (itemTitle.equals("转发"))
		{
			Intent intent = new Intent(this, ForwardActivity.class);
			intent.putExtra("contentType", chat_content_model.getContenttype());
			intent.putExtra("chatid", chat_content_model.getChatid());
			intent.putExtra("value", chat_content_model.getContent());
			startActivity(intent);
		}
		else if (itemTitle.equals("收藏"))
		{
			Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
			// Same check as the dialog: save and notify only if this message id is not yet
			// collected for the user.
			boolean isExist =
			        ChatDAO.getInstance().isExistCollectMsgId(
			                chat_content_model.getMsgid(),
			                ECloudApp.i().getLoginInfo().getUserid());
			if (!isExist)
			{
				ChatDAO.getInstance().saveCollectionContent(chattype, chat_content_model,
				        ECloudApp.i().getLoginInfo().getUserid(), false);
				collectionModNotice(chat_content_model);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
