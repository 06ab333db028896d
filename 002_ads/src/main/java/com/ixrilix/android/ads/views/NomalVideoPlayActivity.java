/*
 * Full-screen activity that plays one video, given by the intent's video_url extra, on a
 * SurfaceView. onCreate stacks three full-size layers in a FrameLayout: a loading GIF with
 * buffering text, the video surface, and a close button at the bottom right. It registers itself
 * as the surface callback, and playback only begins in surfaceCreated, which prepares the
 * MediaPlayer asynchronously. onPrepared hides the loading layer, seeks to mSeek and starts
 * playback; onCompletion finishes the activity. mSeek carries the position across pauses and saved
 * state, and the surface height follows the video's aspect ratio on orientation changes.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;

import java.io.IOException;

public class NomalVideoPlayActivity extends Activity implements OnBufferingUpdateListener,OnCompletionListener,OnPreparedListener,SurfaceHolder.Callback {
	/**
	 * Package-visible so VideoCloseListener can stop it. It is created lazily in play and released
	 * and nulled in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	private boolean isPause = false;
	/**
	 * Playback position in milliseconds handed to seekTo in onPrepared; it is updated in onPause
	 * and onSaveInstanceState and read back from the "Seek" key.
	 */
	private int mSeek = 0;
	private boolean isPrepared=false;
	private Button mBtnClose;
	private GifImageView mWaitingImg;
	private TextView mBufferPercent;

	private String url;
	private Uri mUri; 
	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;
	private LinearLayout mLayout;
	private LinearLayout mButtonLayout;
	private LinearLayout mGifViewLayout;
	private FrameLayout fmLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		fmLayout = new FrameLayout(getApplicationContext());
		fmLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		mLayout = new LinearLayout(getApplicationContext());
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
		mLayout.setGravity(Gravity.CENTER);
		
		mButtonLayout = new LinearLayout(getApplicationContext());
		mButtonLayout.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
		mButtonLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
		
		mGifViewLayout = new LinearLayout(getApplicationContext());
		mGifViewLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mGifViewLayout.setGravity(Gravity.CENTER);
		
		// FrameLayout draws its children in the order they are added, so at this point the button
		// layer is topmost; the bringToFront call below later lifts the loading layer above the
		// others.
		fmLayout.addView(mGifViewLayout);
		fmLayout.addView(mLayout);
		fmLayout.addView(mButtonLayout);
		
		setContentView(fmLayout);
		// Restoring the position here lets a recreated activity resume where the previous instance
		// stopped.
		if(savedInstanceState!=null&&savedInstanceState.containsKey("Seek")){
			mSeek = savedInstanceState.getInt("Seek");
		}
		Intent intent = getIntent();
		
		if(intent==null){
			return;
		}
		url = intent.getStringExtra("video_url");
		mUri = Uri.parse(intent.getStringExtra("video_url"));

		if (mUri == null) {
			return;
		}
		// The surface is created asynchronously; the player is only bound to it once
		// surfaceCreated calls play.
		surfaceView = new SurfaceView(this);   
        mLayout.addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
	    // mediaPlayer is still null here, so in portrait the surface gets the 4:3 fallback height.
	    judgeOrientation(getResources().getConfiguration());
	    mLayout.postInvalidate();
	    

	    if (mWaitingImg == null) {
			mWaitingImg = new GifImageView(getApplicationContext());
			mGifViewLayout.addView(mWaitingImg);
			mWaitingImg.setScaleType(ImageView.ScaleType.FIT_CENTER);					
		}
		LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 64), Utils.dip2px(this, 64)); 
		mWaitingImg.setLayoutParams(imglp);
		// A custom loading GIF is used only when its resource id is non-zero and exists; otherwise
		// the default GIF from the assets path is streamed.
		if(AdManager.getLoadingImg()!=0&&Utils.isExists(getResources(), AdManager.getLoadingImg())){
			mWaitingImg.setGifResource(AdManager.getLoadingImg());
		}
		else{
			mWaitingImg.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(), AdManager.getDefaultLoadingGifPath()));
		}
		if(mBufferPercent == null) {
			mBufferPercent = new TextView(getApplicationContext());
			mBufferPercent.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mBufferPercent.setText("  正在缓冲...");
			mGifViewLayout.addView(mBufferPercent);
		}   
		mGifViewLayout.bringToFront(); 
		
		// These null checks keep the loading and close views from being added twice to the same
		// instance.
		if(mBtnClose==null){
			mBtnClose = new Button(getApplicationContext());	
			mButtonLayout.addView(mBtnClose);
	        mBtnClose.bringToFront();
			if(AdManager.getCloseImg()!=0&&Utils.isExists(getResources(), AdManager.getCloseImg())){
				mBtnClose.setBackgroundResource(AdManager.getCloseImg());
			}
			else{
				Bitmap bmp =  Utils.loadAssetsBitmap(getApplicationContext(), AdManager.getDefaultCloseImgPath());
				mBtnClose.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			// VideoCloseListener stops a playing player before finishing the activity.
			mBtnClose.setOnClickListener(new VideoCloseListener(this));
		}
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 32), Utils.dip2px(this, 32)); 
		mBtnClose.setLayoutParams(btnlp);
	}
    /**
     * Uses LinearLayout.LayoutParams because the surface's parent is mLayout.
     */
    private void changeLayoutParams(int width, int height) {   
	    LayoutParams lp = new LayoutParams(width, height);   
    	surfaceView.setLayoutParams(lp);   
	    mLayout.postInvalidate();
	} 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		judgeOrientation(newConfig);
		super.onConfigurationChanged(newConfig);

	}
	/**
	 * In landscape the surface fills the screen. In portrait it takes the display width and
	 * derives the height with integer maths: at width 1080 a 1280x720 video gives 1080*720/1280 =
	 * 607, and an unknown size gives 1080*3/4 = 810.
	 */
	private void judgeOrientation(Configuration newConfig) {
		int width = 0;
		Display display = getWindowManager().getDefaultDisplay();

		width = display.getWidth();
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			changeLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			
		}
		else{     
			// keep the video's aspect ratio in portrait, 4:3 until its size is known
			int video_width=0;
			int video_height=0;
            if(mediaPlayer!=null){
            	video_width = mediaPlayer.getVideoWidth();
        		video_height = mediaPlayer.getVideoHeight();
            } 
            if (video_height>0&&video_width>0)
            {
            	changeLayoutParams(width, width*video_height/video_width);
            }
            else{
            	changeLayoutParams(width, width*3/4);
            }
		}
	}
	/**
	 * Reuses one player. reset returns it to the idle state, which setDataSource requires, so a
	 * later surfaceCreated can prepare again. prepareAsync returns at once and onPrepared follows.
	 * If an exception is thrown, it is only printed, playback never starts and the loading layer
	 * stays visible.
	 */
	private void play(Uri uri){
		try {
				if(mediaPlayer ==null){
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.reset();
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setDataSource(this, uri);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {				
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * The activity closes itself as soon as the video ends.
	 */
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	/**
	 * If either video dimension is 0, the seek still happens but start is not called, so nothing
	 * plays.
	 */
	public void onPrepared(MediaPlayer mp) {
		isPrepared=true;
                mGifViewLayout.setVisibility(View.GONE);
		if(mediaPlayer!=null)
		{
			
			int video_width = mediaPlayer.getVideoWidth();
			int video_height = mediaPlayer.getVideoHeight();
			mp.seekTo(mSeek);

		    if (video_height!=0&&video_width!=0)
		    {
		    	mp.start();
		    }
			
		}

	}
	

	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Each time the surface is created, playback is prepared again from mSeek.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		play(mUri);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	@Override
	protected void onDestroy(){
		
		mWaitingImg.stopAnimation();
		if (mediaPlayer != null) {
			// Nulling the field makes VideoCloseListener, onSaveInstanceState and onPause skip the
			// released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Same key and effect as the restore in onCreate.
		if(savedInstanceState.containsKey("Seek")){
			mSeek = savedInstanceState.getInt("Seek");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(mediaPlayer != null) {
			// The current position is stored so a recreated activity's onPrepared seeks back to
			// it.
			mSeek = mediaPlayer.getCurrentPosition();
			outState.putInt("Seek",mSeek);
		}
	}
	@Override
	protected void onPause(){
		// The position is recorded so the next preparation in surfaceCreated resumes at the point
		// where the pause happened.
		if(mediaPlayer != null&&mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mSeek = mediaPlayer.getCurrentPosition();
		}
		super.onPause();
	}
	
}
