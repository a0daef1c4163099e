package com.evlenor.ecloud.im.activity.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

	/**
	 * Target decode size shared by all instances, because it is static.
	 */
	private static int mDstWidth;
	private static int mDstHeight;
	/**
	 * listview
	 */
	private final ListView listView;
	/**
	 * 图片缓存
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	private class ReLoadMsgListener implements View.OnClickListener {

		private ChatContentModel contentModel;

		public ReLoadMsgListener(ChatContentModel contentModel) {
			super();
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View v) {
			// Reloading only applies when nothing is stored locally but a remote URL exists.
			// Messages that already have an attachment ignore the click.
			if (TextUtils.isEmpty(contentModel.getAttachment())
					&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
				int pos = getPosition(contentModel);
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				// The +1 shifts the adapter position by one row before turning it into a
				// visible-child index. For example, item 5 with first visible position 3 maps to
				// child 3. A null child means the row is off screen, and the click is dropped.
				View view = listView.getChildAt(pos + 1 - firstVisiblePosition);
				if (view == null) {
					return;
				}

				// 显示下载中状态
				ProgressBar progress = (ProgressBar) view
						.findViewById(R.id.ivloadingBar);
				if (progress != null)
					progress.setVisibility(View.VISIBLE);
				// 下载消息
				downloadChatContent(contentModel);
			}
		}

	}

	private class ResendMsgListener implements View.OnClickListener {
		private ChatContentModel model;

		public ResendMsgListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			showResendDialog(model);

		}

	}

	// 发送消息加载Handler
	static class UploaderHandler extends Handler {
		private ChatContentModel model;
		private ListView listView;
		private ChatContentAdapter adapter;

		UploaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the ChatContentModel in this adapter. getPosition finds it by
			// equality, not by view.
			model = (ChatContentModel) msg.obj;
			int posId = adapter.getPosition(model);
			int conenttype = model.getContenttype();
			int what = msg.what;
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			// Same mapping as the reload listener: adapter position + 1 - first visible position.
			// When the row has scrolled away the update is dropped, and the row shows whatever the
			// model holds when it is next bound.
			View childAt = listView.getChildAt(posId + 1 - firstVisiblePosition);
			if (childAt == null) {
				return;
			}

			// 显示进度
			if ((conenttype == 1 || conenttype == 3)) {
				ImageView ivImageTrans = (ImageView) childAt
						.findViewById(R.id.ivImageTrans);
				TextView tvImageProgress = (TextView) childAt
						.findViewById(R.id.tvImageProgress);
				if (tvImageProgress != null) {
					if (what == 0) {
						ivImageTrans.setVisibility(View.VISIBLE);
						tvImageProgress.setVisibility(View.VISIBLE);
						tvImageProgress.setText(msg.arg1 + "%");
					} else if (what == 1) {
						ivImageTrans.setVisibility(View.INVISIBLE);
						tvImageProgress.setVisibility(View.INVISIBLE);
					} else if (what == 2) {
						ivImageTrans.setVisibility(View.INVISIBLE);
						tvImageProgress.setVisibility(View.INVISIBLE);
					}
				}
			}

			// 显示错误图标
			if (what == 1) {
				ImageView status = (ImageView) childAt
						.findViewById(R.id.ivSendStatus);
				if (status != null) {
					status.setVisibility(View.VISIBLE);
					status.setOnClickListener(adapter.new ResendMsgListener(model));
				}
				ProgressBar progressBar = (ProgressBar) childAt
						.findViewById(R.id.sendProgress);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
		}
	}

	// 下载附件Handler
	static class DownloaderHandler extends Handler {
		private TextureVideoView videoView;
		private ListView listView;
		private ChatContentAdapter adapter;

		DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// what codes: 1 = done, 2 = progress with the percent in arg1, 3 = failed, 4 =
			// cancelled, 5 = paused, 6 = resumed. Content types handled: 7 text, 1 image, 3 video,
			// 2 voice, 4 and 9 file.
			ChatContentModel model = (ChatContentModel) msg.obj;
			int conenttype = model.getContenttype();
			int posId = adapter.getPosition(model);
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			View childAt = listView.getChildAt(posId + 1 - firstVisiblePosition);
			if (childAt == null) {
				return;
			}
			File file = null;
			Bitmap bitmap = null;
			int what = msg.what;
			// 下载完成
			if (what == 1) {
				// 清除未读标示
				if (model.getFromToFlag() == 1) {
					ImageView ivDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivDownloadStatus);
					if (ivDownloadStatus != null) {
						ivDownloadStatus.setVisibility(View.GONE);
					}
				}
				// 文本消息
				if (conenttype == 7) {
					TextView tvChatContent = (TextView) childAt
							.findViewById(R.id.tvChatContent);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					progress.setVisibility(View.GONE);
					// A receipt value of 1 selects the long-text display.
					boolean isLongText = model.getReceipt() == 1 ? true
							: false;
					adapter.showLongTextMessage(model, tvChatContent, isLongText);
				}
				// 图片消息
				if (conenttype == 1) {
					// 取消加载状态
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					if (ValidUtils.isValid(progress)) {
						progress.setVisibility(View.GONE);
					}
					// 显示下载成功图片
					ImageView ivImageIco = (ImageView) childAt
							.findViewById(R.id.ivImageIco);
					file = new File(model.getAttachment());
					// 设置图
					bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
					// 放到缓存
					if (bitmap != null) {
						// Keyed by attachment path. Soft references let the garbage collector
						// reclaim bitmaps under memory pressure, so a cache hit may still have to
						// re-decode.
						adapter.imageCache.put(model.getAttachment(),
								new SoftReference<Bitmap>(bitmap));
					}
					if (ValidUtils.isValid(ivImageIco)) {
						if (bitmap != null) {
							ivImageIco.setImageBitmap(bitmap);
						}
					}
				} else if (conenttype == 3) {
					// 显示视频截图
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					progress.setVisibility(View.GONE);
					videoView = (TextureVideoView) childAt
							.findViewById(R.id.movieVideoView);
					videoView.setVisibility(View.GONE);
					ImageView ivImageIco_nomal = (ImageView) childAt
							.findViewById(R.id.ivImageIco_nomal);
					// The video thumbnail is the first frame of the downloaded file. A null frame
					// is not cached, but it is still set on the view.
					bitmap = adapter.getFirstFrame(model.getAttachment());// 获取第一帧
					if (bitmap != null) {
						adapter.imageCache.put(model.getAttachment(),
								new SoftReference<Bitmap>(bitmap));// 放到缓存
					}
					ivImageIco_nomal.setImageBitmap(bitmap);
					ivImageIco_nomal.setVisibility(View.VISIBLE);
					ImageView playIcon = (ImageView) childAt
							.findViewById(R.id.ivVideoPlayerIcon);
					playIcon.setVisibility(View.VISIBLE);
				}
				// 语音消息
				else if (conenttype == 2) {
					// 取消加载状态
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					if (ValidUtils.isValid(progress)) {
						progress.setVisibility(View.GONE);
					}
					if (model.getFromToFlag() == 1) {
						ImageView ivNewFlag = (ImageView) childAt
								.findViewById(R.id.ivNewFlag);
						if (ivNewFlag != null) {
							int listenflag = model.getListenflag();
							// A listen flag of 1 means the voice message was heard, so the new
							// badge is hidden.
							ivNewFlag.setVisibility(listenflag == 1 ? View.GONE
									: View.VISIBLE);
						}
					}
					FrameLayout voiceLayout = (FrameLayout) childAt
							.findViewById(R.id.voiceLayout);
					// The play click is attached only once the voice file is downloaded.
					voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
				}

				// 文件，下载完成
				else if (conenttype == 4
						|| conenttype == 9) {
					TextView tvAttachmentProgress = (TextView) childAt
							.findViewById(R.id.tvAttachmentProgress);
					// Cleared here and again on failure, so the msgid leaves the tracked set
					// however the download ends.
					ChatContentAdapter.removeFileDwonloadId("" + model.getMsgid());
					tvAttachmentProgress.setText(R.string.check_file);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.progressbar_chat_item_file);
					progress.setVisibility(View.GONE);
					Toast.makeText(
							ECloudApp.i(),
							model.getAttachmentName()
									+ ECloudApp.i().getResources()
											.getString(R.string.chat_content_file_down_scuess),
							Toast.LENGTH_SHORT).show();
					ImageView ivFileDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivFileDownloadStatus);
					ivFileDownloadStatus.setVisibility(View.GONE);
				}

			}
			// 下载加载中
			else if (what == 2) {
				// 文件消息
				if (conenttype == 4
						|| conenttype == 9) {
					TextView tvAttachmentProgress = (TextView) childAt
							.findViewById(R.id.tvAttachmentProgress);
					tvAttachmentProgress
							.setText(R.string.chat_content_file_downing);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.progressbar_chat_item_file);
					progress.setVisibility(View.VISIBLE);
					progress.setProgress(msg.arg1);
					ImageView ivFileDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivFileDownloadStatus);
					ivFileDownloadStatus.setVisibility(View.VISIBLE);
					// Type 4 gets a stop (pause) button while downloading; type 9 only gets a
					// cancel button.
					if (conenttype == 4)
						ivFileDownloadStatus.setImageResource(R.drawable.file_stop_btn);
					else
						ivFileDownloadStatus.setImageResource(R.drawable.file_cancel_download);
				}
			}
			// 下载失败,显示下载按钮
			else if (what == 3) {
				// 文件消息
				if (conenttype == 4
						|| conenttype == 9) {
					ChatContentAdapter.removeFileDwonloadId("" + model.getMsgid());
					ImageView ivFileDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivFileDownloadStatus);
					// After a failure only type 4 offers re-download; type 9 hides the button.
					if (conenttype == 4) {
						ivFileDownloadStatus.setVisibility(View.VISIBLE);
						ivFileDownloadStatus.setImageResource(R.drawable.re_download_btn);
					} else {
						ivFileDownloadStatus.setVisibility(View.GONE);
					}
					TextView tvAttachmentProgress = (TextView) childAt
							.findViewById(R.id.tvAttachmentProgress);
					tvAttachmentProgress
							.setText(R.string.chat_content_file_undown);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.progressbar_chat_item_file);
					progress.setVisibility(View.GONE);
					Toast.makeText(
							ECloudApp.i(),
							model.getAttachmentName() + ""
									+ ECloudApp.i().getResources()
											.getString(R.string.chat_content_file_down_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// 取消同步加载状态
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}
					// 加载失败，语音或者图片未读状态
					if (model.getFromToFlag() == 1) {
						ImageView ivDownloadStatus = (ImageView) childAt
								.findViewById(R.id.ivDownloadStatus);
						if (ivDownloadStatus != null) {
							ivDownloadStatus.setVisibility(View.VISIBLE);
							ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(model));
						}
						if (conenttype == 2) {
							ImageView ivNewFlag = (ImageView) childAt
									.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								ivNewFlag.setVisibility(View.GONE);
							}
						}
						if (conenttype == 7) {
							ImageView imgReceipt = (ImageView) childAt
									.findViewById(R.id.ivReceipt);
							if (imgReceipt != null) {
								imgReceipt.setVisibility(View.GONE);
							}

						}
					}
				}
			}
			// 取消下载
			else if (what == 4) {
				ImageView ivFileDownloadStatus = (ImageView) childAt
						.findViewById(R.id.ivFileDownloadStatus);
				ivFileDownloadStatus.setVisibility(View.GONE);
				ProgressBar progress = (ProgressBar) childAt
						.findViewById(R.id.progressbar_chat_item_file);
				TextView tvAttachmentProgress = (TextView) childAt
						.findViewById(R.id.tvAttachmentProgress);
				tvAttachmentProgress.setText(R.string.file_download_cancel);
				progress.setProgress(0);
				progress.setVisibility(View.GONE);
			}
			// 暂停下载
			else if (what == 5) {
				ImageView ivFileDownloadStatus = (ImageView) childAt
						.findViewById(R.id.ivFileDownloadStatus);
				ivFileDownloadStatus.setVisibility(View.VISIBLE);
				ivFileDownloadStatus.setImageResource(R.drawable.re_download_btn);
				TextView tvAttachmentProgress = (TextView) childAt
						.findViewById(R.id.tvAttachmentProgress);
				tvAttachmentProgress.setText("已暂停");
			}
			// 恢复下载
			else if (what == 6) {
				ImageView ivFileDownloadStatus = (ImageView) childAt
						.findViewById(R.id.ivFileDownloadStatus);
				ivFileDownloadStatus.setVisibility(View.VISIBLE);
				ivFileDownloadStatus.setImageResource(R.drawable.file_stop_btn);
				TextView tvAttachmentProgress = (TextView) childAt
						.findViewById(R.id.tvAttachmentProgress);
				tvAttachmentProgress.setText("正在下载");
			}
		}
	}

	/**
	 * Actions the chat screen performs for the adapter: resend, receipts, replies, long-press,
	 * file sending, group audit operations, and read marking.
	 */
	public static abstract interface IMessageSendCallBack {
		void retrySendMessage(ChatContentModel contentModel);

		void sendReceipt(ChatContentModel contentModel);// 发送回执

		void sendReply(String content);

		void onLongClick(String content, int type);

		void fileMessageSend(final ChatContentModel contentModel);

		void onGroupAuditOperator(FunctionModel functionModel, // 办理事项操作
				String controlFlag, String groupId,
				final ChatContentModel contentModel);

		void sendYhbyRead(ChatContentModel contentModel);
	}

}
