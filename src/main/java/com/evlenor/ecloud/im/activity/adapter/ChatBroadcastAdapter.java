/*
 * Renders a list of broadcast messages, picking a text, image or voice row layout for each content
 * type and filling in the time, the receiver and reply counts, the sending or failed marker and
 * the new-reply badge. A row with send flag 1 whose attachment has no remote URL is marked 4 and
 * uploaded through Uploader. Once a URL exists, the IMessageSendCallBack passed in sends the
 * message. Upload failures come back through UploaderHandler, which updates the visible row and
 * offers the resend dialog. Voice rows play through the BroadcastVoicePlayer from getInstance,
 * which calls back into this adapter to stop the row animation and reset the audio mode;
 * contentModel records the row that was last started.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.BroadcastReplyListActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.BroadcastChatItemHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.BroadcastChatItemImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.BroadcastChatItemTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.BroadcastChatItemVoiceHolder;
import com.evlenor.ecloud.model.BroadcastContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.BroadcastDAO;
import com.evlenor.ecloud.utils.BroadcastVoicePlayer;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 广播聊天详细列表适配器
 */
public class ChatBroadcastAdapter extends ArrayAdapter<BroadcastContentModel> implements BroadcastVoicePlayer.VoiceCallback {

	/**
	 * The list this adapter fills. A row's on-screen child is found as its adapter position minus
	 * the first visible position, both for upload failures and for the voice animation.
	 */
	private ListView listView;

	private LayoutInflater mInflater;

	/** 传进来的图片进行压缩 */
	private static int mDstWidth;

	private static int mDstHeight;

	/**
	 * Produces the "yyyy-MM-dd HH:mm" text that formatTime parses back into its parts.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private Calendar calendar = Calendar.getInstance();

	/**
	 * Decoded bitmaps keyed by attachment path. Soft references let the system reclaim them, and a
	 * cleared entry is simply decoded again from the file.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	private BroadcastVoicePlayer voicePlayer;

	/**
	 * Model of the voice row last started; startVoicePlay and stopVoicePlay locate that row
	 * through it.
	 */
	private BroadcastContentModel contentModel;

	private AudioManager am;

	/**
	 * Animation of the currently playing voice icon, kept so stopVoicePlay can stop it.
	 */
	private AnimationDrawable animationDrawable;

	private IMessageSendCallBack messageSend;

	private BroadcastDAO broadcastDAO;

	private Context mContext;

	/**
	 * Built in the constructor with no looper argument, so it runs messages on the looper of the
	 * thread that created the adapter.
	 */
	private UploaderHandler uploaderHandler;

	/**
	 * Resource id 0 is passed because getView inflates its own layouts. The image decode size is
	 * stored in static fields, so the most recently built adapter sets it for all instances. The
	 * constructor also registers this adapter as the voice player's callback.
	 */
	public ChatBroadcastAdapter(Context context,
                                ArrayList<BroadcastContentModel> objects, ListView listView, ChatBroadcastAdapter.IMessageSendCallBack messageSend) {
		super(context, 0, objects);
		this.listView = listView;
		this.messageSend = messageSend;
		uploaderHandler = new UploaderHandler(listView, this);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap();

		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_320);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_128);
		voicePlayer = BroadcastVoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		broadcastDAO = BroadcastDAO.getInstance();
		mContext = context;

	}

	/**
	 * Maps content type to view type: 0 gives 1 (text), 1 gives 2 (image), 2 gives 3 (voice), 7
	 * gives 4 (text plus attachment upload), and any other type gives 0. Every result must stay
	 * below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		BroadcastContentModel model = getItem(position);
		if (model.getContentType() == 0)
			return 1;
		if (model.getContentType() == 1)
			return 2;
		if (model.getContentType() == 2)
			return 3;
		if (model.getContentType() == 7)
			return 4;

		return 0;
	}

	@Override
	public int getViewTypeCount() {

		// Covers view types 0 to 4. ListView recycles a convertView only within its own type, so a
		// recycled view's tag holds the holder for that type.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int contentType = getItemViewType(position);
		if (contentType == 0) {
			// Unknown content types get no layout of their own; the recycled view is returned as
			// is, or an empty view when there is none.
			return convertView != null ? convertView : new View(getContext());
		} else {
			BroadcastChatItemHolder chatItemHolder = null;

			// With no recycled view, the layout is inflated by type. Types 1 and 4 share the text
			// layout and holder.
			if (convertView == null) {
				if (contentType == 1 || contentType == 4) {
					convertView = mInflater.inflate(R.layout.broadcast_text_item, null);
					chatItemHolder = new BroadcastChatItemTextHolder(convertView);
					convertView.setTag(chatItemHolder);

				} else if (contentType == 2) {
					convertView = mInflater.inflate(R.layout.broadcast_image_item, null);
					chatItemHolder = new BroadcastChatItemImageHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (contentType == 3) {
					convertView = mInflater.inflate(R.layout.broadcast_voice_item, null);
					chatItemHolder = new BroadcastChatItemVoiceHolder(convertView);
					convertView.setTag(chatItemHolder);

				}

			} else {

				// A recycled view carries the holder that was set on it when it was first
				// inflated.
				chatItemHolder = (BroadcastChatItemHolder) convertView.getTag();
			}

			BroadcastContentModel model = getItem(position);
			showTime(model.getChattime(), chatItemHolder.getChatdateText());
			chatItemHolder.getReciverText().setText(String.format("%d位接收者,%d位已回复", model.getReciverCount(), model.getReplyCount()));

			// Both indicators are reset first because a recycled row may still show the state of a
			// different message.
			chatItemHolder.getPbSending().setVisibility(View.GONE);
			chatItemHolder.getIvMsgSendFail().setVisibility(View.GONE);
			// Flags 1 and 4 show progress, flag 2 shows the failure icon, and any other value
			// shows neither. The model goes on the icon's tag so the click opens the resend dialog
			// for the message bound now.
			if (model.getSendFlag() == 1 || model.getSendFlag() == 4) {

				chatItemHolder.getPbSending().setVisibility(View.VISIBLE);

			} else if (model.getSendFlag() == 2) {
				chatItemHolder.getIvMsgSendFail().setVisibility(View.VISIBLE);
				chatItemHolder.getIvMsgSendFail().setTag(model);
				chatItemHolder.getIvMsgSendFail().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BroadcastContentModel item = (BroadcastContentModel) v.getTag();
						showResendDialog(item);
					}
				});
			}
			if (contentType == 1) {
				BroadcastChatItemTextHolder textHolder = (BroadcastChatItemTextHolder) chatItemHolder;
				showTextMessage(model.getContent(), textHolder.getContentText());
			} else if (contentType == 2) {
				showImageView(((BroadcastChatItemImageHolder) chatItemHolder).getContentView(), model.getAttachment());
				// Setting flag 4 before the upload starts means that redrawing this row during the
				// upload fails the flag == 1 test, so no second upload begins. If a URL already
				// exists, the message is handed straight to the callback.
				if (model.getSendFlag() == 1) {

					if (TextUtils.isEmpty(model.getAttachmentUrl())) {
						model.setSendFlag(4);
						Uploader uploader = new Uploader(model, 0);
						uploader.upload();

					} else {
						messageSend.fileMessageSend(model);
					}
				}

			} else if (contentType == 3) {

				BroadcastChatItemVoiceHolder voiceHolder = (BroadcastChatItemVoiceHolder) chatItemHolder;
				// Shows the length followed by a double quote mark. Right padding is 5 px per unit
				// minus 10, so 10 gives 40 px and 2 gives 0.
				voiceHolder.getVoiceSizeText().setText(model.getAttachmentSize() + "\"");
				voiceHolder.getVoiceSizeText().setPadding(voiceHolder.getVoiceSizeText().getPaddingLeft(),
						voiceHolder.getVoiceSizeText().getPaddingTop(), model.getAttachmentSize() * 5 - 10,
						voiceHolder.getVoiceSizeText().getPaddingBottom());
				// A new listener is made on each bind so a tap plays the model bound now, not the
				// one a recycled view showed earlier.
				VoiceClick voiceClick = new VoiceClick(model);
				voiceHolder.getVoiceLayout().setOnClickListener(voiceClick);
				if (model.getSendFlag() == 1) {
					if (TextUtils.isEmpty(model.getAttachmentUrl())) {
						model.setSendFlag(4);
						Uploader uploader = new Uploader(model, 2);
						uploader.upload();

					} else {
						messageSend.fileMessageSend(model);
					}
				}
			}else if(contentType == 4){
				BroadcastChatItemTextHolder textHolder = (BroadcastChatItemTextHolder) chatItemHolder;
				showTextMessage(model.getContent(), textHolder.getContentText());
				// Content type 7 shows its text like a plain message, but its attachment is
				// uploaded with file type 2, the same as voice.
				if (model.getSendFlag() == 1) {
					if (TextUtils.isEmpty(model.getAttachmentUrl())) {
						model.setSendFlag(4);
						Uploader uploader = new Uploader(model, 2);
						uploader.upload();
					}
					else {
						messageSend.fileMessageSend(model);
					}
				}
			}
			// Opens the reply list for the message bound to this row, passing its chat id, its
			// broadcast id as a long and its receivers.
			chatItemHolder.getReciverLayout().setTag(model);
			chatItemHolder.getReciverLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), BroadcastReplyListActivity.class);
					BroadcastContentModel model = (BroadcastContentModel) v.getTag();
					intent.putExtra("chatid", model.getChatid());
					intent.putExtra("broadcastid", Long.valueOf(model.getBroadcast_id()));
					intent.putExtra("reciver", model.getRecivers());
					getContext().startActivity(intent);
				}
			});

			// The badge is hidden unless the DAO reports a count above zero. That count is queried
			// again on every bind.
			chatItemHolder.getNewReplyCount().setVisibility(View.GONE);
			int newMessageCount = broadcastDAO.getNewBroadcastReply(Long.valueOf(model.getBroadcast_id()));
			if (newMessageCount > 0) {
				chatItemHolder.getNewReplyCount().setVisibility(View.VISIBLE);
				chatItemHolder.getNewReplyCount().setText(String.valueOf(newMessageCount));
			}

			return convertView;

		}

	}

	/**
	 * A static nested handler that holds the list and the adapter itself. On what 1, meaning the
	 * upload failed, it shows the failure icon, hides the progress bar and wires the icon to the
	 * resend dialog. Rows that are off screen are skipped, and getView rebuilds them from flag 2
	 * when they scroll back into view.
	 */
	static class UploaderHandler extends Handler {

		private BroadcastContentModel model;

		private ChatBroadcastAdapter adapter;

		private ListView listView;

		UploaderHandler(ListView listView, ChatBroadcastAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			final BroadcastContentModel model = (BroadcastContentModel) msg.obj;
			int position = adapter.getPosition(model);
			int what = msg.what;
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			// The child index is relative to the first visible row: position 12 with row 10 first
			// visible gives child 2. Rows outside the visible range give null.
			View view = listView.getChildAt(position - firstvisiblePosition);
			if (view == null)
				return;// 不可见
			if (what == 1) {
				ImageView ivMsgSendFail = (ImageView) view.findViewById(R.id.ivMsgSendFail);
				ivMsgSendFail.setVisibility(View.VISIBLE);
				ProgressBar pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
				pbSending.setVisibility(View.GONE);
				ivMsgSendFail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.showResendDialog(model);
					}
				});

			}
		}

	}

	/**
	 * The order matters. & is escaped first, then < and >, and only after that do line breaks
	 * become <br/> and spaces &nbsp;, so the new tags and entities are not escaped again. Each
	 * space becomes two &nbsp;.
	 */
	private void showTextMessage(String content, TextView view) {
		content = content.replace("&", "&amp;");
		content = content.replace("<", "&lt;");
		content = content.replace(">", "&gt;");
		content = content.replace("\r", "<br/>");
		content = content.replace("\n", "<br/>");
		content = content.replace(" ", "&nbsp;&nbsp;");
		content = EmoticonRegexp.findEmoticon(content);
		// Html.fromHtml resolves any image sources in the markup through imageGetter.
		view.setText(Html.fromHtml(content, imageGetter, null));
	}

	/**
	 * The cache is checked first. When the entry is missing or reclaimed, the file is decoded
	 * scaled to mDstWidth by mDstHeight, and only a successful decode is cached. If nothing can be
	 * decoded, the default icon is shown instead.
	 */
	private void showImageView(ImageView imageView, String attachment) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(attachment)) {
			SoftReference<Bitmap> softReference = imageCache.get(attachment);
			bitmap = softReference.get();
		}
		if (bitmap == null) {
			File imageFile = new File(attachment);
			bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if (bitmap != null) {
				imageCache.put(attachment, new SoftReference(bitmap));
			}
		}
		if (bitmap != null) {

			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.default_image_icon);
		}

	}

	/**
	 * 时间显示
	 */
	private void showTime(int time, TextView text) {
		// chattime is in seconds. Multiplying by 1000L does the math in long, since the
		// millisecond value for current times is far beyond int range.
		String date = sdf.format(new Date(time * 1000L));
		date = formatTime(date);
		text.setText(date);

	}

	/**
	 * 语音消息点击事件
	 */
	private class VoiceClick implements View.OnClickListener {
		private BroadcastContentModel model;

		public VoiceClick(BroadcastContentModel contentModel) {
			this.model = contentModel;
		}

		@Override
		public void onClick(View arg0) {
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			File file = new File(model.getAttachment());
			if (!file.exists() || file.length() == 0) {
				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(model.getAttachment())) {
				if (voicePlayer.isPlaySelf(this.model)) {
					stopVoicePlay();
					voicePlayer.stop();
				} else {
					if (voicePlayer.isPlaying()) {
						stopVoicePlay();
						voicePlayer.stop();
					}
					boolean audioincall = getContext()
							.getSharedPreferences(getContext().getResources().getString(R.string.packagename), 0)
							.getBoolean("audioincall", false);
					if (audioincall) {
						am.setMode(AudioManager.MODE_IN_CALL);
					} else {
						am.setMode(AudioManager.MODE_RINGTONE);
					}
					// Must be set before startVoicePlay, which finds the row to animate through
					// contentModel.
					contentModel = model;
					startVoicePlay();
					voicePlayer.play(model);

				}
			}

		}
	}

	/**
	 * Stops a running animation and, if the last started row is visible, puts back its static
	 * voice icon. Does nothing before any row has played.
	 */
	private void stopVoicePlay() {
		if (contentModel != null) {

			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int position = getPosition(contentModel);
			View view = listView.getChildAt(position - firstvisiblePosition);
			if (view != null) {
				ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
				voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
			}
		}

	}

	/**
	 * Swaps the icon of the last started row for the animated drawable and starts it. The cast
	 * requires that resource to be an AnimationDrawable. Nothing is animated if the row is off
	 * screen.
	 */
	private void startVoicePlay() {
		if (contentModel != null) {
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int position = getPosition(contentModel);
			View view = listView.getChildAt(position - firstvisiblePosition);
			if (view != null) {
				ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
				voiceAnimationView.setImageResource(R.drawable.chat_voice_left_anim);
				animationDrawable = (AnimationDrawable) voiceAnimationView.getDrawable();
				animationDrawable.start();
			}

		}

	}

	/**
	 * Playback has finished, so the audio mode goes back to normal and the row animation stops.
	 */
	@Override
	public void onPlayCompletion(BroadcastContentModel contentMode) {

		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	/**
	 * An error is handled the same way as completion: normal audio mode and the animation stopped.
	 */
	@Override
	public void onPlayError(BroadcastContentModel contentMode) {

		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm" and returns "" when either separator is missing. Same day gives
	 * "今天  HH:mm". The previous day gives the yesterday string plus the time. Same year gives
	 * "MM-dd HH:mm", and anything else the full date.
	 */
	private String formatTime(String date) {
		String resultTime = "";
		if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) {
			return resultTime;
		}
		Calendar instance = Calendar.getInstance();

		int tYear = instance.get(Calendar.YEAR);
		int tMonth = instance.get(Calendar.MONTH) + 1;
		int tDay = instance.get(Calendar.DAY_OF_MONTH);
		Calendar yesterday = Calendar.getInstance();
		// Subtracting one day through Calendar rolls the month and year over, so the first day of
		// a month still finds the right previous day.
		yesterday.add(Calendar.DATE, -1);

		// The year is the text before the first '-', the month lies between the first and last
		// '-', and the day runs up to the space. The time is everything after the space.
		int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
		int month = Integer.valueOf(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1, date.indexOf(" ")));

		String time = date.substring(date.indexOf(" ") + 1);

		if (tYear == year && tMonth == month && tDay == day) {
			resultTime = "今天  " + time;
		} else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
			resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
		} else if (tYear == year) {
			// Drops the year and its '-', leaving "MM-dd HH:mm".
			resultTime = date.substring(date.indexOf("-") + 1);
		} else {
			resultTime = date;
		}

		return resultTime;
	}

	/**
	 * Names in name_face_mapping resolve to drawable resources, bounded from (5, 5) to the
	 * drawable's intrinsic size. Any other name returns null.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				d = getContext().getResources().getDrawable(sourceid);
				d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};

	/**
	 * Shows a centred, cancelable dialog from im_dialog. OK asks the callback to resend the model
	 * and then dismisses; Cancel only dismisses.
	 */
	private void showResendDialog(final BroadcastContentModel model) {
		View viewDialog = View.inflate(getContext(), R.layout.im_dialog, null);
		final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new android.view.WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title=(TextView) viewDialog.findViewById(R.id.dialog_title);
		TextView content=(TextView) viewDialog.findViewById(R.id.dialog_content);
		title.setText(mContext.getResources().getString(R.string.resend));
		content.setText(mContext.getResources().getString(R.string.resendmsg));
		Button cancel=(Button) viewDialog.findViewById(R.id.cancel_btn); 
		Button ok=(Button) viewDialog.findViewById(R.id.ok_btn);
		cancel.setText(mContext.getResources().getString(R.string.cancel));
		ok.setText(mContext.getResources().getString(R.string.ok));
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				messageSend.retrySendMessage(model);
				dialog.dismiss();
			}});
	}

	/**
	 * Uploads a model's local attachment through FileUploader with the given file type: 0 for
	 * images, 2 for voice and content type 7. On success the URL is stored on the model and in the
	 * DAO, then the message is sent through the callback. On error flag 2 is stored in both places
	 * and message what 1 is posted to uploaderHandler, so the row update runs on that handler's
	 * looper.
	 */
	private class Uploader {

		private final BroadcastContentModel model;

		/**
		 * The default of 1 is always replaced by the constructor.
		 */
		private int fileType = 1;

		public Uploader(BroadcastContentModel model, int fileType) {
			super();
			this.model = model;
			this.fileType = fileType;

		}

		public void upload() {

			FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {
				@Override
				public void onTransferred(int num) {

				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onSuccess(String result) {
					model.setAttachmentUrl(result);
					// 更新attachment
					BroadcastDAO bdao = BroadcastDAO.getInstance();
					bdao.updateAttachmentUrl(model.get_id(), result);
					messageSend.fileMessageSend(model);
				}

				@Override
				public void onError() {
					model.setSendFlag(2);
					BroadcastDAO bdao = BroadcastDAO.getInstance();
					bdao.updateSendStatus(String.valueOf(model.get_id()), 2);
					Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 1;
					uploaderHandler.sendMessage(message);

				}}, fileType, getContext());
			fileupload.upload(null, model.getAttachment());

		}

	}

	/**
	 * fileMessageSend receives a model whose attachment already has a remote URL; retrySendMessage
	 * is called from the resend dialog's OK button.
	 */
	public interface IMessageSendCallBack {
		void fileMessageSend(BroadcastContentModel model);

		void retrySendMessage(BroadcastContentModel model);
	}

}
