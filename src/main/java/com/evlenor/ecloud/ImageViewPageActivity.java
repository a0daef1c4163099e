/*
 * Shows the images of a chat, or a single favorite, full screen in a swipeable pager. When only a
 * thumbnail is stored it downloads the full image. A long press opens a sheet to forward the
 * image, act on a QR code or copy it into the gallery. init builds the shared `model` from the
 * chat database or a favorite record, starts any download and fills `allImageList` for the
 * adapter. Download callbacks post codes to a Handler that updates the progress bar, rebuilds the
 * pager or opens ForwardActivity. `model`, `isCollection` and `forwardTag` steer nearly every
 * branch.
 */
package com.evlenor.ecloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.im.collection.ChatCollectionDetailsActivity;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.im.video.VideoInfoListActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DialogUtils;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageDownload;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.QRCodeUtil;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.sketch.ImageOptions;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jakewharton.rxbinding.view.RxView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import me.panpf.sketch.Sketch;
import me.panpf.sketch.SketchImageView;
import rx.functions.Action1;

/**
 * 点击大图
 */
public class ImageViewPageActivity extends BaseActivity implements View.OnLongClickListener {
	public static final String TAG = "ImageViewPageActivity";
	/**
	 * Keys of the intent extras read in init. IMAGE_SOURCE_TYPE carries one of the bitmap/file/url
	 * values, and only the file value changes what init does.
	 */
	public static String IMAGE_SOURCE_BITMAP = "bitmap";
	public static String IMAGE_SOURCE_FILE = "file";
	public static String IMAGE_SOURCE_URL = "url";
	public static String IMAGE_SOURCE_SOURCE = "source";
	public static String IMAGE_SOURCE_TYPE = "type";
	public static String IMAGE_SOURCE_ID = "_id";
	public static String IMAGE_CHAT_ID = "chat_id";
	public static String IMAGE_SOURCE_TAG = "tag";
	public static String IMAGE_SOURCE_COLLECTION = "_collection";

	private RelativeLayout base_relativeLayout;
	private Button more_button;
	private int screenWidth;
	private ProgressDialog progressDialog;

	private ChatDAO chatDao;

	private int _id;

	private ChatContentModel model;

	/**
	 * 0 by default. FORWARD (1) makes a finished download open ForwardActivity and close this
	 * screen. 5 limits the pager to one image and makes the more button finish. In init, any
	 * non-zero value with a non-thumbnail image fires onComplete straight away.
	 */
	private int forwardTag = 0;
	private String chat_id;
	private String type;
	private String saveTitle = "";
	private String imagesource;
	private float downX;
	/**
	 * 0 for a chat message, 1 or 2 for a favorite. Both favorite values use a one-page list and
	 * skip the chat-table update. Only 2 writes the downloaded path back into the favorite record.
	 */
	private int isCollection = 0;
	/**
	 * FORWARD is compared with forwardTag, while REPLY is the request code for
	 * VideoInfoListActivity; the two just share the value 1.
	 */
	public static final int FORWARD = 1;
	protected static final int REPLY = 1;
	/**
	 * Pages shown by the adapter: every image of the chat from the database, or a list holding
	 * only `model`. `position` indexes into it.
	 */
	private List<ChatContentModel> allImageList = null;
	private int position = 0;

	/**
	 * Text decoded by zxing in setLongClick; stays empty when no QR code was read.
	 */
	private String qrcontent = "";

	private interface LoadfileInfListener {
		public void loadcomplete();
	}

	private LoadfileInfListener loadfileInfListener = new LoadfileInfListener() {

		@Override
		public void loadcomplete() {

		}
	};

	private ViewPager viewPager;
	private Bitmap mBitmap;
	private ProgressBar progressBar;
	private ImageDownLoadhandler imageDownLoadhandler;
	private ImageDownload imageDownload;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there. what 0 carries a
	 * percent in arg1, what 1 means failure, and what 2 means success with the local path in obj.
	 */
	private class ImageDownLoadhandler extends Handler {
		private ImageViewPageActivity imageViewActivity;

		public ImageDownLoadhandler(ImageViewPageActivity imageViewActivity) {
			this.imageViewActivity = imageViewActivity;
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int percent = msg.arg1;
			String path = (String) msg.obj;
			switch (msg.what) {
			case 0:
				progressBar.setProgress(percent);
				break;
			case 1:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(imageViewActivity, imageViewActivity.model.getAttachmentName() + getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				progressBar.setVisibility(View.GONE);

				// For favorites only the model's attachment is swapped. For isCollection 1 the
				// adapter builds its URL from imagesource, so the pager is not rebuilt.
				if (isCollection == 1 || isCollection == 2) {

					model.setAttachment(path);
					if (isCollection == 2) {// 收藏详情，收藏多媒体为图片时
						chatDao.updateCollectionAttachment(String.valueOf(model.getId()), path, 0);
					}

				} else {
					// onComplete has already stored the new path for chat messages, so this
					// re-query returns it. The loop keeps the last index whose attachment equals
					// the path.
					allImageList = chatDao.getChatContentModelImage(chat_id, ECloudApp.i().getLoginInfo().getUserid());
					for (int i = 0; i < allImageList.size(); i++) {
						if (ValidUtils.isValid(allImageList.get(i).getAttachment()) && ValidUtils.isValid(path) && allImageList.get(i).getAttachment().equals(path)) {
							position = i;
						}
					}
					// Both Sketch caches are cleared before the adapter is rebuilt, so the pages
					// are decoded afresh instead of from cached entries.
					Sketch.with(ImageViewPageActivity.this).getConfiguration().getMemoryCache().clear();
					Sketch.with(ImageViewPageActivity.this).getConfiguration().getDiskCache().clear();
					LogHelper.test("ImageViewPageActivity--allImageList.size()=" + allImageList.size() + ",position=" + position);
					setAdapter(allImageList);// 加载本地图片或者网络图片
					viewPager.setCurrentItem(position);
				}

				// In forward mode the downloaded path is handed to ForwardActivity, and this
				// viewer closes.
				if (forwardTag == FORWARD) {
					Intent intent = new Intent(imageViewActivity, ForwardActivity.class);
					intent.putExtra("contentType", model.getContenttype());
					intent.putExtra("value", path);
					intent.putExtra("filesize", model.getAttachmentSize());

					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each callback drops events whose id is not the current model's. Swiping replaces `model` and
	 * may start another download, so late events from an earlier one are ignored. View work is
	 * posted to the handler rather than done here.
	 */
	private ImageDownload.DownloadListener downloadListener = new ImageDownload.DownloadListener() {
		@Override
		public void onComplete(String path, int _id) {
			if (_id != model.getId()) {
				return;
			}
			if (isCollection != 1 && isCollection != 2) {
				// Chat messages get their local path written to the chat table before the success
				// message is posted, so the handler's re-query sees it.
				chatDao.updateAttachment(String.valueOf(_id), path, 0);
			}
			Message msg = imageDownLoadhandler.obtainMessage(2, path);
			imageDownLoadhandler.sendMessage(msg);

		}

		@Override
		public void onTransferred(int num, int _id) {

			if (_id != model.getId()) {
				return;
			}
			// The count goes into both arg1 and arg2; the handler reads arg1 as a percent against
			// the bar's max of 100.
			Message msg = imageDownLoadhandler.obtainMessage(0, num, num);
			imageDownLoadhandler.sendMessage(msg);
		}

		@Override
		public void onError(int _id) {
			if (_id != model.getId()) {
				return;
			}
			Message msg = imageDownLoadhandler.obtainMessage(1);
			imageDownLoadhandler.sendMessage(msg);

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewpage);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Must exist before init, because init may call downloadListener.onComplete synchronously,
		// which posts to this handler.
		this.imageDownLoadhandler = new ImageDownLoadhandler(this);
		init();
	}

	@Override
	protected void call() {
		// Overrides the base-class hook so that it saves the current image to the gallery.
		super.call();
		saveImage();
	}

	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the saving dialog when the activity stops so it does not outlive the visible
		// screen.
		dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap last decoded by init or saveImage.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	private void init() {
		initHeader();
		base_relativeLayout = (RelativeLayout) findViewById(R.id.base_relativeLayout);
		more_button = (Button) findViewById(R.id.more_button);
		more_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 5 makes this button simply close the viewer. Otherwise it passes the image
				// list to VideoInfoListActivity with REPLY as the request code. init hides the
				// button below.
				if (forwardTag == 5) {
					finish();
				} else {
					Intent intent = new Intent(ImageViewPageActivity.this, VideoInfoListActivity.class);
					intent.putExtra("fromimage", 1);
					intent.putExtra("chat_id", chat_id);
					intent.putExtra("_id", _id);
					intent.putExtra("all_ImageList", (Serializable) allImageList);
					startActivityForResult(intent, REPLY);
				}
			}
		});
		// 初始化控件
		setTopTitle(R.string.main_label_imageview);

		setTitleRightButtonSrc(R.drawable.title_btn_save_normal);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras bundle must be present, and the source and type strings must be non-null,
		// since contains and equals are called on them.
		forwardTag = bundle.getInt(IMAGE_SOURCE_TAG, 0);
		type = bundle.getString(IMAGE_SOURCE_TYPE);
		isCollection = bundle.getInt(IMAGE_SOURCE_COLLECTION, 0);
		imagesource = bundle.getString(IMAGE_SOURCE_SOURCE);
		
		// Collapses a doubled extension, for example "a.png.png" becomes "a.png".
		if (imagesource.contains(".png.png")){
			imagesource=imagesource.replace(".png.png", ".png");
		}
		if (imagesource.contains(".jpg.jpg")){
			imagesource=imagesource.replaceAll(".jpg.jpg", ".jpg");
		}
		viewPager = (ViewPager) findViewById(R.id.pager);
			// Only a file source is decoded here. Its file name becomes the save title, which init
			// replaces with the model's attachment name when a model is found.
			if (type.equals(IMAGE_SOURCE_FILE)) {

			mBitmap = decodeImage(imagesource);

			File imgFile = new File(imagesource);
			saveTitle = imgFile.getName();
		}

		more_button.setVisibility(View.GONE);

		chatDao = ChatDAO.getInstance();
		progressBar = (ProgressBar) findViewById(R.id.progress_view);
		progressBar.setMax(100);
		_id = bundle.getInt(IMAGE_SOURCE_ID, 0);
		// 由聊天界面点击进来的消息，做处理，到数据库查询，查出是否存在 _id 对应的数据
		if (isCollection == 1 || isCollection == 2) {

			ChatFavoriteModel chatFavoriteModel = chatDao.getCollectionContentModel(_id);
			model = new ChatContentModel();
			model.setIsthumbnail(0);

			if (isCollection == 1) {

				if (ValidUtils.isValid(imagesource)) {
					String temp_imgsrc = imagesource.substring(0, imagesource.lastIndexOf("."));

					model.setAttachmentUrl(temp_imgsrc);
				}
			} else {
				model.setAttachmentUrl(imagesource);
			}
			model.setAttachment(chatFavoriteModel.getFileattachment());
			model.setId(chatFavoriteModel.getId());
			model.setAttachmentName(chatFavoriteModel.getFileName());

		} else {
			model = chatDao.getChatContentModel(_id);
		}
		if (model != null) {
			chat_id = model.getChatid();

			saveTitle = model.getAttachmentName();

			// Favorites of type 1 always download. Other models download only while flagged as
			// thumbnails. A full image with a non-zero tag is treated as already downloaded, which
			// for FORWARD goes straight to ForwardActivity.
			if (isCollection == 1) {
				download(model);
			} else {
				if (model.getIsthumbnail() == 1) {
					download(model);
				} else {
					// 进入图片查看器
					if (forwardTag != 0) {
						downloadListener.onComplete(imagesource, _id);
					}
				}
			}

		} else {
			// No model was found, so the chat id is taken from the extras instead.
			chat_id = bundle.getString(IMAGE_CHAT_ID);
		}
		// For chat messages every image of the chat for the logged-in user is listed. The start
		// page is the last item whose attachment equals imagesource, or 0 when none does.
		if (forwardTag != 5 && isCollection != 1 && isCollection != 2) {
			if (allImageList != null) {
				allImageList.clear();
			}
			allImageList = chatDao.getChatContentModelImage(chat_id, ECloudApp.i().getLoginInfo().getUserid());
			for (int i = 0; i < allImageList.size(); i++) {
				if (ValidUtils.isValid(imagesource)) {
					if (ValidUtils.isValid(allImageList.get(i).getAttachment()) && imagesource.equals(allImageList.get(i).getAttachment())) {
						position = i;
					}
				}
			}
		} else {
			// Forward mode 5 and favorites show a one-page pager holding only `model`.
			allImageList = new ArrayList<ChatContentModel>();
			allImageList.add(model);

		}
		setAdapter(allImageList);// 加载本地图片或者网络图片
		viewPager.setCurrentItem(position);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Selecting a page makes its item the current model and downloads the full image if it
			// is still a thumbnail. Forward mode 5 keeps the original model.
			@Override
			public void onPageSelected(int position) {
				if (forwardTag == 5) {// 转发文件
					return;
				}
				model = allImageList.get(position);
				if (model.getIsthumbnail() == 1) {
					download(model);
				}
			}
		});

	}

	/**
	 * 分页适配器
	 *
	 */
	private void setAdapter(final List<ChatContentModel> allImageList) {
		// Holds views removed by destroyItem for reuse. instantiateItem takes the cached view at
		// index `position` when one exists; for example, with two cached views, position 1 reuses
		// the second and position 3 creates a new one.
		final LinkedList<SketchImageView> viewCache = new LinkedList<SketchImageView>();
		viewPager.setAdapter(new PagerAdapter() {

		      private void display(SketchImageView sketchImageView, String url) {
					sketchImageView.setOptions(new ImageOptions().getDisplayOptions(ImageViewPageActivity.this, 105));
				  sketchImageView.setZoomEnabled(true);
					sketchImageView.getOptions().setCacheProcessedImageInDisk(false);
					sketchImageView.getOptions().setCacheInDiskDisabled(false);
					sketchImageView.getOptions().setCacheInMemoryDisabled(false);
					sketchImageView.setShowImageFromEnabled(false);
					Sketch.with(ImageViewPageActivity.this).display(StringUtil.null2Length0(url), sketchImageView).commit();
		      }

		      @Override public int getCount() {
					return allImageList.size();
		      }

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				SketchImageView sketchImageView = null;
				if (viewCache.size() > 0 && position < viewCache.size()) {
					sketchImageView = viewCache.remove(position);
				} else {
					sketchImageView = new SketchImageView(ImageViewPageActivity.this);
					sketchImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				LogHelper.test("ImageViewPageActivity--allImageList.size()=" + allImageList.size() + ",position=" + position + "，allImageList.get(position).getAttachment())=" + allImageList.get(position).getAttachment());
				// For isCollection 1 every page loads from a download URL whose token is
				// imagesource without its extension. For example, "abc.jpg" gives "<download
				// url>/?token=abc&type=1" followed by the suffix from
				// ChatCollectionDetailsActivity.
				if (isCollection == 1) {
					String imgSrc = imagesource;
					if (ValidUtils.isValid(imgSrc)) {
						String fileHttp = ProfileManager.profile().getImageDownloadUrl() + "/?token=" + imgSrc.substring(0, imgSrc.lastIndexOf(".")) + "&type=1" + ChatCollectionDetailsActivity.new_newUrlSuffix_down();
						LogHelper.test("instantiateItem---fileHttp=" + fileHttp);
						display(sketchImageView, Objects.requireNonNull(fileHttp));
					}
				} else {
					// Chat pages show the item's local attachment; requireNonNull throws a
					// NullPointerException when that attachment is null.
					display(sketchImageView, Objects.requireNonNull(allImageList.get(position).getAttachment()));
				}

				final SketchImageView finalSketchImageView = sketchImageView;
				// A long press on any page goes through setLongClick, which works on the current
				// `model`, not on the page's own item.
				RxView.longClicks(sketchImageView)
						.subscribe(new Action1<Void>() {
							@Override
							public void call(Void aVoid) {
								setLongClick(finalSketchImageView);
							}
						});

				container.addView(sketchImageView);
				return sketchImageView;
			}

			// Detached views go back into viewCache for instantiateItem to reuse.
			@Override public void destroyItem(ViewGroup container, int position, Object object) {
				SketchImageView sketchImageView = (SketchImageView) object;
				container.removeView(sketchImageView);
				viewCache.add(sketchImageView);
			}
		});
	}

	private void setLongClick(View v) {
		// Long presses are ignored while a download's progress bar is showing.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			return;
		}

		try {
			// Decodes the attachment and copies its pixels into a width*height int array for
			// zxing. A found code's text lands in qrcontent. Decode failures are only logged, and
			// any other exception, such as a null bitmap, is caught by the outer catch.
			if (model != null) {
				String attachment = model.getAttachment();
				if (attachment != null) {
					Bitmap image = ImageUtil.decodeImage(attachment);
					int width = image.getWidth();
					int height = image.getHeight();
					int[] pixels = new int[width * height];
					image.getPixels(pixels, 0, width, 0, 0, width, height);
					RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
					BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
					QRCodeReader reader = new QRCodeReader();
					Result result = null;
					try {
						result = reader.decode(binaryBitmap);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (ChecksumException e) {
						e.printStackTrace();
					} catch (FormatException e) {
						e.printStackTrace();
					}
					if (result != null) {
						qrcontent = result.getText();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		//是否是二维码
		String qrCodeImage = model == null ? "" : QRCodeUtil.isQrCodeImage(this, model.getAttachment(), null);
		boolean isScan = !TextUtils.isEmpty(qrCodeImage);

		showBottomSheet(qrCodeImage, isScan);
	}
    /**
     * 保存图片
     */
	private void saveImage() {

		// Saving needs mounted external storage and a free size of at least 2 in the units
		// FileHelper reports.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
			return;
		}

		// A modal, non-cancelable dialog that onPostExecute or onStop dismisses.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.saving_photos), false, false);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The attachment is decoded first as a readability check. A null bitmap returns
				// "", which shows the failure toast.
				String imagePath = model.getAttachment();
				mBitmap = decodeImage(imagePath);
				if (mBitmap == null) {
					
					return "";
				}
				Bitmap bmp = mBitmap;

				LogHelper.test("saveImage-----bmp=" + bmp.getByteCount() / 1024 + "kb");
				getContentResolver();
                // Copies the file's raw bytes into DCIM/Camera under a timestamp name in the
                // yyyyMMdd_HHmmss pattern, keeping the original extension ("photo.jpg" keeps
                // "jpg").
                String SAVE_REAL_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
				String subForder = SAVE_REAL_PATH+"/Camera";
				new File(subForder).mkdirs();
				FileInputStream fis = null;
				FileOutputStream fos = null;
				long mTime = System.currentTimeMillis();
				String fName = "";
				try {

                    fis = new FileInputStream(imagePath);//图片的源路径
                    File oldImg = new File(imagePath);
                    String oldName =  oldImg.getName();//oldImg为旧的文件路径及文件名
                    // With no dot in the name, lastIndexOf gives -1, so the whole name becomes the
                    // extension.
                    String imgFormat = oldName.substring(oldName.lastIndexOf(".")+1);//获得文件的后缀名，不带签的点

                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String name = format.format(new Date(mTime))+"."+imgFormat;
                    fName = subForder+"/"+name;//图片复制后的路径

					fos = new FileOutputStream(fName);
                    byte bt[] = new byte[1024];
                    int c;
                   while( (c=fis.read(bt)) != -1 ){
                        fos.write(bt, 0, c);
                    }
				} catch (IOException e) {
					e.printStackTrace();
					// After an I/O error the cleared name skips the media scan and leads to the
					// failure toast.
					fName = "";
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The scan broadcast lets the gallery list the new file. The returned file Uri
				// string only serves as a success flag.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                if (!TextUtils.isEmpty(fName)) {
                    File file = new File(fName);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    return contentUri.toString();
                }
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed only while the activity is alive, but the result toast
				// is always shown.
				if (!isDestroyed() && !isFinishing()) {
					dismiss();
				}
				if (!TextUtils.isEmpty(result)) {
					Toast.makeText(ImageViewPageActivity.this, R.string.saved_photos, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ImageViewPageActivity.this, R.string.saved_photos_fail, Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();
	}

	private void download(ChatContentModel model) {
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
			return;
		}

		// The thumbnail flag is cleared before the download starts, so returning to this page does
		// not start it again. The handler hides the progress bar on success or failure.
		model.setIsthumbnail(0);

		progressBar.setVisibility(View.VISIBLE);

		imageDownload = new ImageDownload(this);
		imageDownload.downLoadImage(model, downloadListener);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private Bitmap decodeImage(String image) {
		if (!ValidUtils.isValid(image)) {
			DBLog.writeLoseMesage("ImageViewPageActivity--decodeImage--path="+image);
			return null;
		}

		// Files of 6 MiB or more are decoded with inSampleSize 2, halving width and height; for
		// example, a 7 MiB file is decoded at a quarter of its pixels.
		final long SIZE = 1024 * 1024 * 6;
		Bitmap bm = null;

		File file = new File(image);
		long fileSize = file.length();

		LogHelper.test("decodeImage--原图---fileSize=" + fileSize / 1024 + "kb");

		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[32 * 1024];
		int inSampleSize = 1;

		if (fileSize >= SIZE) {
			inSampleSize = 2;
		}
		bfOptions.inSampleSize = inSampleSize;

		// If the file could not be opened, fs stays null and the method returns null.
		if (fs != null) {
			try {
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);

				if (bm != null) {
					LogHelper.test("decodeImage--1---fileSize=" + bm.getByteCount() / 1024 + "kb");
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bm;
	}

	@Override
	public boolean onLongClick(View v) {
		// Shows the sheet without the zxing pass of setLongClick. Returning false leaves the event
		// unconsumed.
		String qrCodeImage = model == null ? "" : QRCodeUtil.isQrCodeImage(this, model.getAttachment(), null);
		boolean isScan = !TextUtils.isEmpty(qrCodeImage);

		showBottomSheet(qrCodeImage, isScan);
		return false;
	}

	private void showBottomSheet(final String qrCodeImage, boolean isScan) {
		// Sheet entries: the first forwards the image, the second hands the QR result to IMManager
		// (enabled by isScan), and the third saves to the gallery.
		DialogUtils.iosBottomSheetDialog(this, true, true, isScan, true, new DialogUtils.OnItemClickListener() {
			@Override
			public void onSheet1Click() {
				forwardPicture();
			}

			@Override
			public void onSheet2Clcik() {
				IMManager.getInstance().handleQrCodeResult(ImageViewPageActivity.this, qrCodeImage);
			}

			@Override
			public void onSheet3Click() {
				saveImage();
			}
		});
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 80 into subForder/fileName, creating the folder and
	 * file if needed. The stream is closed in finally, and IOException reaches the caller.
	 */
	public static void savePictureToPhoto(final Bitmap bm, final String fileName, final String subForder) throws IOException {

		File foder = new File(subForder);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(subForder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	private void forwardPicture() {
		// Forwarding needs the attachment to exist locally; otherwise it logs and returns. It
		// sends content type 1 with the path, size and name, and an empty url.
		String filePath = model.getAttachment();
		File file = new File(filePath);
		if (!file.exists()) {
			LogHelper.test("ImageViewPageActivityforwardPicture is not exists!");
			DBLog.writeLoseMesage("ImageViewPageActivityforwardPicture is not exists!");
			return;
		}

		LogHelper.test("forwardPicture----file.length()=" + file.length() / 1024 + "kb");

		Intent intent = new Intent(ImageViewPageActivity.this, ForwardActivity.class);
		intent.putExtra("contentType", 1);
		intent.putExtra("value", model.getAttachment());
		intent.putExtra("filesize", file.length());
		intent.putExtra("name", file.getName());
		intent.putExtra("url", "");
		startActivity(intent);
	}

}
