/*
 * Shows one contact's album picture full screen, with the contact name as the title. init takes
 * the contact id from the intent and calls decodeImage, which draws the big album file if
 * FileHelper finds one and otherwise draws the small cached one. In that second case a worker
 * thread downloads the big album for the logged-in user with AlbumDownLoad. On success it posts
 * message 0 carrying the id to LoadUserAlbumHandler, which redraws from the big file and deletes
 * the small one. On failure message 1 only hides the progress bar. The decoded bitmap is recycled
 * when the activity is destroyed.
 */
package com.evlenor.ecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.evlenor.ecloud.component.SuperImageView;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.FileHelper;

public class AlbumViewActivity extends BaseActivity
{
  public static final String TAG = "AlbumViewActivity";
  
  public static final String ALBUMNAME = "albumname";
  

  public static final String ALBUM = "album";
  

  public static final String CONTACTID = "contactid";
  
  public static final String CONTACTNAME = "contactname";
  
  private Bitmap mBitmap;
  
  private ProgressBar progressBar;
  
  private SuperImageView albumView;
  /**
   * Static, and a later instance overwrites it, so the worker thread and the static handler use a
   * copy taken when the download starts.
   */
  private static int contactid;
  private LoadUserAlbumHandler userAlbumHandler;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.album_view);
    
    init();
  }
  
  private void init()
  {
    Intent intent = getIntent();
    

    // A missing extra leaves the id at 0.
    contactid = intent.getIntExtra("contactid", 0);
    intent.getStringExtra("albumname");
    intent.getStringExtra("album");
    OrganizationDAO.getInstance();
    
    initHeader();
    hiddenFunctionButton();
    setTopTitle(intent.getStringExtra("contactname"));
    

    this.progressBar = ((ProgressBar)findViewById(R.id.album_loading_bar));
    this.albumView = ((SuperImageView)findViewById(R.id.albumView));
    

    // Only the small album is cached locally, so download the big one
    if (decodeImage(contactid) == 1)
    {
      this.progressBar.setVisibility(View.VISIBLE);
      

      // Created on the UI thread before the worker starts, so its messages are handled on the main
      // looper.
      this.userAlbumHandler = new LoadUserAlbumHandler(this);
      final int albumContactId = contactid;
      
      new Thread(new Runnable()
      {
        @Override
		public void run()
        {
          AlbumDownLoad albumDownLoad = new AlbumDownLoad(AlbumViewActivity.this);
          int userid = ECloudApp.i().getLoginInfo().getUserid();
          boolean isDone = albumDownLoad.download(userid, albumContactId, 0);
          if (isDone == true)
          {
            // The id travels in the message, so the handler decodes the album that was actually
            // downloaded.
            Message message = AlbumViewActivity.this.userAlbumHandler.obtainMessage();
            message.what = 0;
            message.obj = Integer.valueOf(albumContactId);
            AlbumViewActivity.this.userAlbumHandler.sendMessage(message);
          }
          else
          {
            AlbumViewActivity.this.userAlbumHandler.sendEmptyMessage(1);
          }
        }
      }).start();
    }
  }
  
  /**
   * Static, holding its activity through the reference passed to the constructor.
   */
  private static class LoadUserAlbumHandler extends Handler
  {
    AlbumViewActivity albumView;
    
    public LoadUserAlbumHandler(AlbumViewActivity albumView)
    {
      this.albumView = albumView;
    }
    
    @Override
	public void handleMessage(Message msg)
    {
      albumView.progressBar.setVisibility(View.GONE);
      if (msg.what == 0)
      {
        // obj is the boxed id, so parsing its text gives the same int back.
        albumView.decodeImage(Integer.parseInt(msg.obj.toString()));
        
        // Once the big album has been drawn, the cached small copy named "small" plus the id is
        // removed.
        FileHelper.deleteUserAlbum("small" + msg.obj.toString());
      }
    }
  }
  
  // Returns 1 when no big album exists and the small one was shown, 0 otherwise
  private int decodeImage(int userid)
  {
    // The options decode at full size (sample size 1) with a 53248-byte scratch buffer, and let
    // the system reclaim pixel memory that can be rebuilt from the file.
    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
    bfOptions.inDither = false;
    bfOptions.inPurgeable = true;
    bfOptions.inInputShareable = true;
    bfOptions.inTempStorage = new byte[53248];
    bfOptions.inSampleSize = 1;
    String path = FileHelper.getBigAlbum(userid);
    // An empty path means no big album exists; for id 42 the small file is FileHelper.ecloud_album
    // + "small42".
    if ("".equals(path))
    {
      this.mBitmap = BitmapFactory.decodeFile(FileHelper.ecloud_album + "small" + userid, bfOptions);
      // If the file is missing the decode gives null and the view keeps its old image, but 1 is
      // still returned, so the download runs anyway.
      if (this.mBitmap != null) {
        this.albumView.setImageBitmap(this.mBitmap);
      }
      return 1;
    }
    this.mBitmap = BitmapFactory.decodeFile(path, bfOptions);
    if (this.mBitmap != null) {
      this.albumView.setImageBitmap(this.mBitmap);
    }
    return 0;
  }
  

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Frees the bitmap's pixel memory once the screen is gone; it is null if nothing was decoded.
    if (this.mBitmap != null) {
      this.mBitmap.recycle();
    }
  }
  
  @Override
  protected String getTAG()
  {
    return TAG;
  }
}
