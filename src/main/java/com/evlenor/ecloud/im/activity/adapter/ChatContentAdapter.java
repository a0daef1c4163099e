package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener,VoicePlayer.VoiceCallback{

	private static final String TAG=ChatContentAdapter.class.getSimpleName();
	

	/** 文件大小: [1KB, 1MB) 按K显示 */
	private static final long KB_SIZE = 1024;
	/** 文件大小: [1MB, 1GB) 按M显示 */
	private static final long MB_SIZE = KB_SIZE * KB_SIZE;
	/** 文件大小: >= 1GB 按G显示 */
	private static final long GB_SIZE = MB_SIZE * KB_SIZE;

	/**
	 * Static, and overwritten by each constructed adapter with the dimension resources of its
	 * context.
	 */
	private static int mDstWidth;
	private static int mDstHeight;

	private static final int RED_PACKET_TO = 21;

	private static final int RED_PACKET_FROM = 20;

	private static final int AUDIT_MSG_NOTICE = 12;
	
	/**
	 * Static, so the list is shared by every adapter instance. onDestroy of any instance clears it
	 * for all of them.
	 */
	private static List<String> fileDownLoadCache=new ArrayList<String>();
	
	private static final int REPLY_TO_FROM = 18;
	
	private static final int RED_PACKET_ACTION = 22;
	
	/**
	 * 发送给其他人的位置消息
	 */
	private static final int LOCATION_TO = 24;
	/**
	 * 同事给我发送的位置消息
	 */
	private static final int LOCATION_FROM = 25;
	
	private static final int PLATFORM_TEXT = 42;
	
	private static final int PLATFORM_IMAGE_TEXT =43;
	
	private static final int REPLY_TO_TO = 19;
	
	private static final int NOTICE_OTHER_FROM=33;
	
	private static final int GROUP_CHAT_JOIN=23;
	
	private static final int GROUP_CHAT_INVITE=41;
	
	/**
	 * 平台号-多图 回复收
	 */
	private static final int PLATFORM_MULT_FROM=35;
	
	/**
	 * 平台号-单图 回复收
	 */
	private static final int PLATFORM_SINGLE_FROM=34;
	
	/**
	 * 发送给其他人的朋友圈链接消息
	 */
	private static final int LINK_MSG_TO = 36;
	
	/**
	 * 别人发送给我的朋友圈链接消息
	 */
	private static final int LINK_MSG_FROM = 37;
	
	/**
	 * 发送给其他人的平台链接消息
	 */
	private static final int PL_LINK_MSG_TO = 44;
	
	/**
	 * 别人发送给我的平台链接消息
	 */
	private static final int PL_LINK_MSG_FROM = 45;
	
	/**
	 * ARGB values with full alpha.
	 */
	public static final int COLOR_RECEIPTED = 0xffa3a3a3;// 已回执
	public static final int COLOR_UNRECEIPTED = 0xff589ffd;// 未回执
	
	/**
	 * The format argument fills %s, and the result is appended after a line break in red.
	 */
	private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";
	
	private boolean temp = true;
	
	/** 语音播放器 */
	private VoicePlayer voicePlayer;
	private MyURLSpan mPressedSpan;
	private int curVolume;
	private AudioManager am;
	private int count;
	private int chatType;
	private ChatItemAttachHolder attachHolder = null;
	private Context mContext;
	private ECloudApp app;
	private LayoutInflater mInflater;
	private Handler getUserInfoHandler = new Handler();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private OrganizationDAO dao;
	private ChatDAO chatDao;
	private IMessageSendCallBack messageSend;
	private AnimationDrawable animationDrawable;
	private final ListView listView;
	/** 是否为长按 */
	public boolean isLongClick = false;

	private HashMap<String, SoftReference<Bitmap>> imageCache;

	private ImageButton function_button;
	
	private ChatRelativeLayout messageEdit;
	
	
	private UploaderHandler uploaderHandler;
	private DownloaderHandler downloaderHandler;
	private ChatContentDownLoad contentDownLoad;
	private int checkBoxState = 0;
	 
	private Set<Integer> originalImageId=new HashSet<Integer>();
    
    private int timeout=400;
	
    private View.OnClickListener albumOnClick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The view tag must hold a decimal user id; a non-numeric tag throws
			// NumberFormatException. Users without short info open nothing.
			if(OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString()))==null)
				return;
			Intent intent = new Intent(getContext(), ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			getContext().startActivity(intent);
		}
	};
	
	
	private ChatDeletePopupWindow deletePopupWindow;
	private SimpleDateFormat mNoticeSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				d = getContext().getResources().getDrawable(sourceid);
				// 一定要设定，否则输入框不显示图片
				d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
						d.getIntrinsicHeight() - 10);
			}
			// Names missing from name_face_mapping return null, leaving no drawable for that tag.
			return d;
		}
	};
	
	private DisplayImageOptions options;
	
	private float clickPostionY=0;
	
	private float clickPostionX=0;

	private RedPacketPullCallback mRedPacketPullCallback;

	private TextureVideoView videoView;

	private ChatContentModel voiceContentMode;
	
	private Map<Integer, String> mSaveMap;
	
	private Map<String,String> itemAndMsgId;
	
	private int platType=0;
	
	/**
	 * Binary units with two decimals: 1023 -> "1023B", 1536 -> "1.50K", 1048576 -> "1.00M",
	 * 1073741824 -> "1.00G". Negative sizes fall through to the byte branch. The decimal separator
	 * follows the default locale.
	 */
	public static String displayFileSize(long size) {
		if (size >= GB_SIZE) {
			return String.format("%.2fG", 1.0f * size / GB_SIZE);
		} else if (size >= MB_SIZE) {
			float f = (float) size / MB_SIZE;
			return String.format((f > 100 ? "%.2fM" : "%.2fM"), f);
		} else if (size >= KB_SIZE) {
			float f = (float) size / KB_SIZE;
			return String.format((f > 100 ? "%.2fK" : "%.2fK"), f);
		} else
			return String.format("%dB", size);
	}
	
	
	public static void removeFileDwonloadId(String primarykey) {
		fileDownLoadCache.remove(primarykey);
	}
	
	public  void initChattype(int chatType){
		this.chatType = chatType;
	}
	
	
	public void initPlatformtype(int platType){
		this.platType = platType;
	}
	
	
	public void onStop(){
		if(voicePlayer != null){
			voicePlayer.stop();
		}
		if(videoView != null){
			videoView.stop();
		}
	}
	
	/**
	 * Bitmaps are recycled before the cache is cleared, so any view still holding one must not
	 * draw it afterwards. After this call the download worker and the handler are released, so the
	 * adapter cannot be reused. A second call is tolerated because the handler is null-checked.
	 */
	public void onDestroy() {
		
		Iterator<SoftReference<Bitmap>> iterator = imageCache.values().iterator();
		SoftReference<Bitmap> soft = null;

		for (; iterator.hasNext();) {
			soft = iterator.next();
			Bitmap bitmap = soft.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}
		if (getUserInfoHandler != null) {
			getUserInfoHandler.removeCallbacksAndMessages(null);
			getUserInfoHandler = null;
		}
		contentDownLoad = null;
		fileDownLoadCache.clear();
		if(voicePlayer != null){
			voicePlayer.stop();
		}
		if(videoView != null){
			videoView.stop();
		}
		originalImageId.clear();
		AvatarUtil.clear(this.getContext());
		
	}
	
	
	public interface IMessageSendCallBack {
		public void retrySendMessage(ChatContentModel contentModel);

		public void onLongClick(String content, int message_id);
		
		public void fileMessageSend(ChatContentModel contentModel);
		
		public void sendReply(String jsonContent);

		public void sendReceipt(ChatContentModel chatContentModel);
		
		public void sendYhbyRead(ChatContentModel chatContentModel);
		
		public void onGroupAuditOperator(FunctionModel curMod,String content,String crmId,ChatContentModel contentModel);
	}

	
	
	public ChatContentAdapter(Context context,
			IMessageSendCallBack imessageSendCallBack,
			List<ChatContentModel> chat_list,ListView listView,ChatDeletePopupWindow deletePopupWindow,
			ChatRelativeLayout chatBottomLayout ,ImageButton function_button) {
		super(context, 0, chat_list);
		
		this.messageEdit = chatBottomLayout;
		this.function_button = function_button;
		this.mContext = context;
		this.app = (ECloudApp) context.getApplicationContext();
		this.mInflater = LayoutInflater.from(context);
	    this.deletePopupWindow = deletePopupWindow;
	    // Keys are ordered as strings in descending order, not numerically. For example, "9" sorts
	    // before "10".
	    itemAndMsgId=new TreeMap<String, String>(new Comparator<String>() {
			public int compare(String obj1, String obj2) {
				return obj2.compareTo(obj1);// 降序排序
			}
		});
		
		this.chatDao = ChatDAO.getInstance();
		this.dao = OrganizationDAO.getInstance();
		this.listView = listView;
		this.messageSend = imessageSendCallBack;
		voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
		this.uploaderHandler = new UploaderHandler(listView,this);
		this.downloaderHandler = new DownloaderHandler(listView,this);
	
		contentDownLoad = new ChatContentDownLoad(context,
				ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		// Downloading starts as soon as the adapter is built and runs until onDestroy. onStop
		// halts only voice and video playback.
		contentDownLoad.startDownload();
	
		mSaveMap = new HashMap<Integer, String>();

		// resetViewBeforeLoading clears a recycled row's image before the new one loads. The new
		// image then fades in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(300))
				.build();
		
	}

	@Override
	 public int getItemViewType(int position) {
		 ChatContentModel ccm = getItem(position);
			// A from/to flag of 2 maps to the *_TO layouts and 1 maps to the *_FROM layouts. Any
			// other flag, and any unlisted content type, falls back to type 0.
			if (ccm.getFromToFlag() == 2) {
				// Content types 0 and 7 are first parsed as function JSON. If parsing gives null
				// or an unmatched function type, type 0 becomes 1 and type 7 falls through to 9
				// below.
				if(ccm.getContenttype()==0||ccm.getContenttype()==7){
	       		  FunctionModel curMod=FunctionConfig.fromJson(ccm.getContent());
					if(curMod!=null){
						if(curMod.getFunctionType()==1)
		    		    	return 19;
		    		    if(curMod.getFunctionType()==3)
		    		    	return 21;
		    		    if(curMod.getFunctionType()==4){
		    		    	// Red packet actions share one layout in both directions, so this
		    		    	// returns the same value as the incoming branch.
		    		    	return RED_PACKET_ACTION;
		    		    }
		    		    if(curMod.getFunctionType()==2){
		    		    	return LOCATION_TO;
		    		    }
		    		    if(curMod.getFunctionType()==11){
		    		    	return LINK_MSG_TO;
		    		    }
						if (curMod.getFunctionType() == 16) {
							return PL_LINK_MSG_TO;
						}
					}
					if(ccm.getContenttype()==0)
    		    	return 1;
				}
				if(ccm.getContenttype()==1)
					return 3;
				if(ccm.getContenttype()==2)
					return 5;
				if(ccm.getContenttype()==4)
					return 7;
				if(ccm.getContenttype()==7)
					return 9;
				if(ccm.getContenttype()==3)
					return 13;
				if(ccm.getContenttype()==9)
					return 28;
				if(ccm.getContenttype()==52){
					return 12;
				}
				return 0;
			}else if (ccm.getFromToFlag() == 1) {
				// Same order as the outgoing branch: a function payload wins over the plain
				// content-type mapping. Type 0 falls back to 2 and type 7 to 10.
				if(ccm.getContenttype()==0||ccm.getContenttype()==7){
					FunctionModel curMod=FunctionConfig.fromJson(ccm.getContent());
    			  if(curMod!=null){
	    		    if(curMod.getFunctionType()==1){  	
	    		    	return 18;
	    		    }else if(curMod.getFunctionType()==3){
	    		    	return RED_PACKET_FROM;
	    		    }else if(curMod.getFunctionType()==4){
	    		    	return RED_PACKET_ACTION;
	    		    }else if(curMod.getFunctionType()==2){
	    		    	return LOCATION_FROM;
	    		    }else if(curMod.getFunctionType()==9){
	    		    	return NOTICE_OTHER_FROM;
	    		    }else if(curMod.getFunctionType()==10){
	    		    	// Function type 10 must come back from FunctionConfig.fromJson as a
	    		    	// PlatformModel, or this cast throws. More than one article picks the
	    		    	// multi-image layout; zero or one article picks the single layout.
	    		    	if(((PlatformModel) curMod).getArticles().size()>1){
	    		    		return PLATFORM_MULT_FROM;
	    		    	}else{
	    		    		return PLATFORM_SINGLE_FROM;
	    		    	}
	    		    }else if(curMod.getFunctionType() == 11){
	    		    	return LINK_MSG_FROM;
	    		    }else if(curMod.getFunctionType() == 16){
							return PL_LINK_MSG_FROM;
	    		    }else if(curMod.getFunctionType() == 13){
	    		    	return GROUP_CHAT_INVITE;
	    		    }else if(curMod.getFunctionType() == 14){
	    		    	return GROUP_CHAT_JOIN;
	    		    }
    			  }
					if(ccm.getContenttype()==0)
    					return 2;
				}
				if (ccm.getContenttype() == 1) {
					return 4;
				}
				if (ccm.getContenttype() == 2) {
					return 6;
				}
				if (ccm.getContenttype() == 4) {
					return 8;
				}
				if (ccm.getContenttype() == 7) {
					return 10;
				}
				
				if (ccm.getContenttype() == 100) {
					return 11;
				}
				
				if (ccm.getContenttype() == 3) {
					return 14;
				}
				
				if (ccm.getContenttype() == 101) {
					return 15;
				}
				if (ccm.getContenttype() == 102) {
					return 16;
				}
				
				if (ccm.getContenttype() == 103) {
					return 17;
				}
				
				if(ccm.getContenttype()==205){
					return 26;
				}
				
				if(ccm.getContenttype()==201){
	    			return 27;
	    		}
				if(ccm.getContenttype()==204){
					return 32;
				}
				if(ccm.getContenttype()==206){
					return 30;
				}
				
				if(ccm.getContenttype()==203){
					return 31;
				}
				
				if(ccm.getContenttype()==9){
					return 29;
				}
				
				if(ccm.getContenttype()==305){
					return 38;
				}
				if(ccm.getContenttype()==306){
					return 39;
				}
				if(ccm.getContenttype()==307){
					return 40;
				}
				// Content type 52 yields 12 (the AUDIT_MSG_NOTICE value) in both directions.
				if(ccm.getContenttype()==52){
					return 12;
				}
				if(ccm.getContenttype()==104){
					return PLATFORM_TEXT;
				}
				if(ccm.getContenttype()==105){
					return PLATFORM_IMAGE_TEXT;
				}
				return 0;
			}
			return 0; // 以上情况都不是，返回0（0至45）
		}
	@Override
	 public int getViewTypeCount() {
            // ListView requires every value from getItemViewType to lie in [0,
            // getViewTypeCount()). The largest returned is PL_LINK_MSG_FROM (45), so this must
            // stay at 46 or more whenever a new type constant is added.
            return 46;
	 }
}
