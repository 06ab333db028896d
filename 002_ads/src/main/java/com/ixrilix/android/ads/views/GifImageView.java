/*
 * Plays a GIF decoded into AdContentData by compositing its frames onto one ARGB_8888 bitmap sized
 * to the GIF and showing that bitmap. A java.util.Timer runs FrameTask at the current period, and
 * handleMessage, the Handler's callback on the thread that built the view, draws the current
 * frame, advances it and may slow the timer. The frame rate starts at 12 per second and only
 * drops, to at most 10 per second, until stopAnimation resets it. Each loader stops the old
 * animation, rebuilds the bitmap and restarts the timer.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdContentData;
import com.ixrilix.android.ads.AdFrame;
import com.ixrilix.android.ads.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class GifImageView extends ImageView implements Handler.Callback {
	private AdContentData gif;
	
	Handler handler;
	private Timer timer;
	/**
	 * 12 frames per second gives a timer period of 1000 / 12 = 83 ms after the int cast.
	 */
	private float frameRate = 12;
	private boolean rateFixed = false;
	private Bitmap bitmap;
	
	public GifImageView(Context context) {
		super(context);
		initHandler();
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}
	
	@SuppressWarnings("deprecation")
	private void initHandler() {
		handler = new Handler(this);
	}

	/**
	 * The frame rate is reset only when a timer existed; the decoded GIF is released either way.
	 */
	public final void stopAnimation() {
		if (timer != null) {
			handler.removeMessages(1);
			timer.cancel();
			frameRate = 12;
		}
		if (gif != null) {
			gif.release();
			gif = null;
		}
	}
	
	private void startTimer() {
		int period = 100;
		// A rate of 0 keeps the 100 ms default; a rate of 5 gives a 200 ms period.
		if (frameRate != 0) period = (int) (1000.0 / frameRate);
		timer = new Timer();
		timer.schedule(new FrameTask(this), 0, period);
	}

	public final void setFrameBitmap(Bitmap bmpFrame) {
		stopAnimation();
		if (bmpFrame != null) {
			if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
			
			bitmap = bmpFrame;
			Utils.setSuitableBitmap(this, bitmap);
		}
	}

	public final void setGif(AdContentData gif) {
		stopAnimation();
		// The first resetBitmap sizes the bitmap from the view's hit rect; the second, once the
		// GIF is set, sizes it to the GIF's width and height.
		resetBitmap();

		this.gif = gif;
		adjustFrameRate();
		resetBitmap();
		startTimer();
	}

	private void adjustFrameRate() {
		if (gif != null && gif.getFrame() != null) {
			int delayInMilliSec = gif.getFrame().getDelay();
			// Delays are clamped to at least 100 ms: a 50 ms delay counts as 100, giving 10 fps,
			// which replaces 12; a 200 ms delay gives 5 fps.
			if(delayInMilliSec <= 100) delayInMilliSec = 100;
			float newFrameRate = (float)1000 / delayInMilliSec;
			if (newFrameRate < frameRate) frameRate = newFrameRate;
		}
	}

	public final void setGifResource(int resId) {
		stopAnimation();
		resetBitmap();
		
		InputStream is = getResources().openRawResource(resId);
		readStream(is);
		adjustFrameRate();
		resetBitmap();

		startTimer();
	}

	public final void setGifStream(InputStream is) {
		stopAnimation();
		resetBitmap();
		
		readStream(is);
		adjustFrameRate();
		resetBitmap();
		
		startTimer();
	}

	private void readStream(InputStream is) {
		int b;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// The stream is read byte by byte into memory; if an IOException occurs, gif stays
			// null from the preceding stopAnimation.
			while ((b = is.read()) != -1) {
				os.write(b);
			}
			byte[] data = os.toByteArray();
			gif = AdContentData.fromBytes(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeStream(os);
			Utils.closeStream(is);
		}
	}

	public boolean handleMessage(Message msg) {
		if (gif != null) {
			try {
				// The frame is fetched before nextFrame, so this call draws the current frame and
				// the next call draws the one after.
				AdFrame frame = gif.getFrame();
				gif.nextFrame();
				if (frame != null && frame.getBitmap() != null && !frame.getBitmap().isRecycled()) {
					if (bitmap == null) resetBitmap();
					if (bitmap != null) {
						if (bitmap != null && gif != null && bitmap.getWidth() > 0 &&
							bitmap.getHeight() > 0 && gif.getWidth() > 0 && gif.getHeight() > 0) {
							Canvas canvas = new Canvas();
							
							// Canvas can only draw into a mutable bitmap, so an immutable one is
							// copied and the original recycled.
							if (!bitmap.isMutable()) {
								Bitmap immutableBitmap = bitmap;
								bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
								immutableBitmap.recycle();
							}
							
							canvas.setBitmap(bitmap);
							
							int bitmapScaleWidth = bitmap.getWidth();
							int bitmapScaleHeight = bitmap.getHeight();
							float bitmapRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
							float ratio = gif.getWidth() * 1.0f / gif.getHeight();
							// Letterboxes the GIF inside the bitmap: a 400x300 bitmap and a
							// 200x200 GIF give ratios 1.33 > 1, so the scaled width is 300 and the
							// scaled height stays 300.
							if (bitmapRatio > ratio) {
								bitmapScaleWidth = Math.round(bitmap.getHeight() * ratio);
							} else {
								bitmapScaleHeight = Math.round(bitmap.getWidth() / ratio);
							}
							
							// Continuing the example, a frame at x 20 lands at 300 * 20 / 200 +
							// (400 - 300) / 2 = 80; multiplying before dividing limits integer
							// rounding loss.
							int frameX = bitmapScaleWidth * frame.getX() / gif.getWidth() + (bitmap.getWidth() - bitmapScaleWidth) / 2;
							int frameY = bitmapScaleHeight * frame.getY() / gif.getHeight() + (bitmap.getHeight() - bitmapScaleHeight) / 2;

							Rect frameRect = new Rect(0, 0, frame.getBitmap().getWidth(), frame.getBitmap().getHeight());
							Rect shownRect = new Rect(frameX, frameY, frameX + frame.getBitmap().getWidth() * bitmapScaleWidth / gif.getWidth(), frameY + frame.getBitmap().getHeight() * bitmapScaleHeight / gif.getHeight());
							canvas.drawBitmap(frame.getBitmap(), frameRect, shownRect, null);
							
							canvas.save();
						}
						setImageBitmap(bitmap);
					}

					// A frame whose delay means a lower rate restarts the timer with the longer
					// period; the rate never rises here.
					if (!rateFixed) {
						int delayInMilliSec = frame.getDelay();
						if(delayInMilliSec <= 100) delayInMilliSec = 100;
						float newFrameRate = (float)1000 / delayInMilliSec;
						if (newFrameRate < frameRate) {
							frameRate = newFrameRate;
							timer.cancel();
							startTimer();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}

	private void resetBitmap() {
		try {
			Rect bound = new Rect();
			getHitRect(bound);
			int width = bound.width();
			int height = bound.height();
			if (gif != null) {
				width = gif.getWidth();
				height = gif.getHeight();
			}
			// A view not yet laid out and without a GIF has zero size, so no bitmap is created and
			// the old one is kept.
			if (width > 0 && height > 0) {
				if (bitmap != null) bitmap.recycle();
				
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Utils.setSuitableBitmap(this, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
		// The bitmap is recycled and the image cleared so the view no longer holds the recycled
		// bitmap.
		if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
		setImageBitmap(null);
	}
}
