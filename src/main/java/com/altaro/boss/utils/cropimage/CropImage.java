/*
 * Decodes an image from a path given in the intent extras, shows it in a crop view, and adds one
 * crop box per detected face, or a single centred box when no face is found; on Save it draws the
 * chosen region into a new bitmap. onCreate reads the options, checks storage, decodes the image,
 * wires the two buttons and calls detectFaces. detectFaces runs the face search as a job through
 * CropUtil and turns its results into highlight views inside a Runnable posted to handler.
 * saveCrop then either returns the bitmap inline in the result intent or passes it to writeBitmap
 * in another job, and writeBitmap sets the result and finishes. The bitmap field is shared by all
 * these steps, and saveCrop recycles it once the crop has been drawn.
 */
package com.altaro.boss.utils.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.BitmapUtils;
import com.altaro.boss.utils.Logger;
import com.altaro.boss.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImage extends MonitoredActivity {

	// These are various options can be specified in the intent.
	private Bitmap bitmap = null;
	/**
	 * onCreate replaces this with CompressFormat.valueOf of the "outputFormat" extra, so that
	 * extra must name a CompressFormat constant exactly.
	 */
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	private String outputPath = null;
	private String resourcePath = null;// 源图片路径
	/**
	 * Set when the "circleCrop" extra holds any non-null string; it also presets a 1:1 aspect that
	 * the aspectX/aspectY extras can still override.
	 */
	private boolean circleCrop = false;
	/**
	 * aspectX and aspectY are a ratio: when both are nonzero the crop box keeps that ratio, and
	 * when either is zero the box is free.
	 */
	private int aspectX;
	private int aspectY;

	// Output image size
	private int outputX;
	/**
	 * Zero, which is the value when the extra is absent, means no fixed output size; both values
	 * are also handed to decodeBitmap.
	 */
	private int outputY;
	/**
	 * Only matters when both output sizes are set: true crops at the box's own size and then
	 * scales the result, false copies the box centre 1:1 onto a canvas of the output size.
	 */
	private boolean scaleToFit;
	private boolean faceDetection = true;
	/**
	 * Set on the first Save so that a second tap does nothing while the crop is being written.
	 */
	private boolean saving;
	/**
	 * When true, the source file at resourcePath is deleted after a successful write.
	 */
	private boolean deleteResource = false;

	/**
	 * Bound to the looper of the thread that builds the activity; the jobs post their view and
	 * recycle work back through it.
	 */
	private final Handler handler = new Handler();

	private boolean scaleUpIfNeeded = true;

	private CropImageView cropView;
	private boolean multiFace;
	/**
	 * The one crop box that saveCrop reads; it stays null unless face detection leaves exactly one
	 * highlight view.
	 */
	HighlightView highlight;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);
		cropView = (CropImageView) findViewById(R.id.CIV_CropImage_Image);
		// Only shows a toast on low or missing storage; the activity carries on either way.
		checkStorage(CropImage.this);
		Bundle myExtras = getIntent().getExtras();
		if (myExtras != null) {
			if (myExtras.getString("circleCrop") != null) {
				circleCrop = true;
				aspectX = 1;
				aspectY = 1;
			}
			resourcePath = myExtras.getString("resourcepath");
			// The output path and format are read only when a source path was given; with no
			// "outputPath" extra a default from AppUtils is used.
			if (resourcePath != null) {
				String path = myExtras.getString("outputFormat");
				outputPath = myExtras.getString("outputPath");
				deleteResource = myExtras.getBoolean("needDeleteResouce", false);

				if (outputPath == null) {
					outputPath = AppUtils.getDefaultCropOutput(CropImage.this).getPath();
				}
				if (path != null) {
					outputFormat = Bitmap.CompressFormat.valueOf(path);
				}
			}
			// The current value is the default, so the 1:1 ratio from circleCrop survives when
			// these extras are absent.
			aspectX = myExtras.getInt("aspectX", aspectX);
			aspectY = myExtras.getInt("aspectY", aspectY);
			outputX = myExtras.getInt("outputX");
			outputY = myExtras.getInt("outputY");
			scaleToFit = myExtras.getBoolean("scale", true);
			scaleUpIfNeeded = myExtras.getBoolean("scaleUpIfNeeded", true);

			// Face detection is on unless "noFaceDetection" is present and true.
			faceDetection = myExtras.containsKey("noFaceDetection") ? !myExtras.getBoolean("noFaceDetection") : true;
		}
		try {
			// A null result or any exception from decoding, including a missing source path, shows
			// a toast and finishes the activity.
			bitmap = BitmapUtils.decodeBitmap(resourcePath, outputX, outputY);
			if (bitmap == null) {
				ToastUtils.showResId(R.string.croping_getimage_fail);
				finish();
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.IB_CropImage_Discard).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});

				findViewById(R.id.IB_CropImage_Save).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveCrop();
					}
				});
				// highlight is only assigned after detection, so Save returns early until a single
				// crop area exists. The face search itself is skipped when faceDetection is off.
				detectFaces();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showResId(R.string.croping_getimage_fail);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	public void checkStorage(Activity activity) {
		// The value counts 400000-byte pictures that fit, with -1 for no usable storage and -2
		// when the check threw.
		int storageStatus = getFreeSpaceMb();
		showStorageError(activity, storageStatus);
	}

	public void showStorageError(Activity activity, int storageStatus) {
		String title = null;
		// -1 picks the missing-card messages; every other value below 1, such as 0 or the -2 error
		// flag, gives the "not enough space" toast.
		if (storageStatus == -1) {
			// No storage card
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_CHECKING.equals(state)) {
				title = activity.getString(R.string.preparing_sd);
			} else {
				title = activity.getString(R.string.no_storage);
			}
		} else if (storageStatus < 1) {
			title = activity.getString(R.string.not_enough_space);
		} else {
			return;
		}
		if (title != null)
			ToastUtils.showText(title);
	}

	public static boolean isStorageAvailable() {
		return isStorageUsable(true);
	}

	/**
	 * With externalStorage true, storage counts as usable only if it is mounted and a probe file
	 * can be written in DCIM; with false, a mounted or read-only mount is enough.
	 */
	public static boolean isStorageUsable(boolean externalStorage) {
		String storageState = null;
		boolean canUseStorage = false;
		storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (externalStorage) {
				// Check we can write to it
				canUseStorage = canWriteDcim();
			} else {
				// Write not tested, assume OK
				canUseStorage = true;
			}
		} else if (!externalStorage) {
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
				// Media is mount read only on external SDCARD
				canUseStorage = true;
			}
		}

		return canUseStorage;
	}

	/**
	 * Creates DCIM if it is missing, then creates and deletes a ".probe" file; the result is true
	 * only when createNewFile succeeded.
	 */
	private static boolean canWriteDcim() {
		boolean canWrite = false;
		String dcimPath = Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File dcimDirectory = AppUtils.getFile(dcimPath);
		if (dcimDirectory.isDirectory() || dcimDirectory.mkdirs()) {
			File dcimTestFile = new File(dcimPath, ".probe");
			try {
				// Any leftover probe is removed first, because createNewFile returns false for a
				// file that already exists.
				if (dcimTestFile.exists()) {
					dcimTestFile.delete();
				}
				if (dcimTestFile.createNewFile()) {
					dcimTestFile.delete();
					canWrite = true;
				}
			} catch (IOException e) {
				// This is what we want, a failure to be returned.
			}
		}
		return canWrite;
	}

	/**
	 * Despite the name, this returns a count of 400000-byte pictures, e.g. 2,000,000,000 free
	 * bytes gives 5000.
	 */
	public int getFreeSpaceMb() {
		int standardPicSize = 400000;
		int noStorageFlag = -1;
		int storageUnavailableFlag = -2;
		int currentStorageFreePicNums = storageUnavailableFlag;
		try {
			boolean isStorageAvailable = isStorageAvailable();
			if (isStorageAvailable) {
				String storageDirectory = null;
				storageDirectory = Environment.getExternalStorageDirectory().toString();
				StatFs stat = new StatFs(storageDirectory);
				// The product is taken in float, so a large block count times block size does not
				// overflow int before the division.
				currentStorageFreePicNums = (int) ((float) stat.getAvailableBlocks() * stat.getBlockSize()
						/ standardPicSize);
			} else {
				currentStorageFreePicNums = noStorageFlag;
			}
		} catch (Exception e) {

		}
		return currentStorageFreePicNums;
	}

	private void detectFaces() {
		if (isFinishing())
			return;
		((ImageViewTouchBase) cropView).setBitmap(bitmap, true);
		CropUtil.startBackgroundJob(this, null, getResources().getString(R.string.runningFaceDetection), new Runnable() {
			@Override
			public void run() {
				// The view update is posted to handler, and the job waits on this latch until that
				// post has run, so the face search reads the image matrix only after the bitmap is
				// set and centred.
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap b = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (b != bitmap && b != null) {
							((ImageViewTouchBase) cropView).setBitmap(b, true);
							bitmap.recycle();
							bitmap = b;
						}
						// The image is recentred only when the user has not zoomed it.
						if (cropView.getScale() == 1F) {
							cropView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}

				faceDetectRunnable.run();
			}
		}, handler);
	}

	/**
	 * scale first holds the downscale used for detection, then run inverts it so face coordinates
	 * map back to full-size pixels; faces has room for the three faces that faceMax allows.
	 */
	Runnable faceDetectRunnable = new Runnable() {
		float scale = 1F;
		Matrix imageMatrix;
		FaceDetector.Face[] faces = new FaceDetector.Face[3];
		int faceCount;

		private Bitmap scaleBitmap() {
			Bitmap faceBitmap = null;
			if (bitmap == null) {
				faceBitmap = null;
			} else {
				// Scale the image down for faster face detection.
				int maxImageSize = 256;
				// e.g. a 1024-pixel-wide image gives scale 0.25, so detection runs on a 256-wide
				// copy and run later sets scale to 4. Images 256 wide or less keep scale 1.
				if (bitmap.getWidth() > maxImageSize) {
					scale = (float) maxImageSize / bitmap.getWidth();
				}
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				faceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			}
			return faceBitmap;
		}

		@Override
		public void run() {
			imageMatrix = cropView.getImageMatrix();
			Bitmap faceBitmap = scaleBitmap();
			scale = 1F / scale;
			int faceMax = 3;
			// With detection off or no bitmap, faceCount stays 0 and cropDefault runs instead.
			if (faceBitmap != null && faceDetection) {
				FaceDetector detector = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), faceMax);
				faceCount = detector.findFaces(faceBitmap, faces);
			}
			// Bitmap.createBitmap can return the source itself when scale is 1, so the shared
			// bitmap must not be recycled here.
			if (faceBitmap != null && faceBitmap != bitmap) {
				faceBitmap.recycle();
			}
			// Highlight views are added inside this Runnable posted to handler, not on the thread
			// that ran the face search.
			handler.post(new Runnable() {
				@Override
				public void run() {
					multiFace = faceCount > 1;
					if (faceCount > 0) {
						for (int i = 0; i < faceCount; i++) {
							cropFace(faces[i]);
						}
					} else {
						cropDefault();
					}
					cropView.invalidate();
					// With several faces, no box is chosen here and the toast below asks the user
					// to choose.
					if (cropView.highlightViews.size() == 1) {
						highlight = cropView.highlightViews.get(0);
						highlight.setFocus(true);
					}
					if (faceCount > 1) {
						ToastUtils.showResId(R.string.multiface_crop_help);
					}
				}
			});
		}

		private void cropFace(FaceDetector.Face face) {

			PointF midPoint = new PointF();
			// r is twice the eye distance in full-size pixels, e.g. an eye distance of 20 at scale
			// 4 gives r = 160 and a 320-pixel square around the midpoint.
			int r = ((int) (face.eyesDistance() * scale)) * 2;
			face.getMidPoint(midPoint);
			midPoint.x *= scale;
			midPoint.y *= scale;

			int midX = (int) midPoint.x;
			int midY = (int) midPoint.y;

			HighlightView hv = new HighlightView(cropView);
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();

			Rect rect = new Rect(0, 0, width, height);

			RectF faceRect = new RectF(midX, midY, midX, midY);
			faceRect.inset(-r, -r);
			// Each overflow shrinks the square equally on all sides, so it stays square and
			// centred, e.g. midX 100 and r 160 give left -60, then an inset of 60, then left 0 and
			// right 200.
			if (faceRect.left < 0) {
				faceRect.inset(-faceRect.left, -faceRect.left);
			}

			if (faceRect.top < 0) {
				faceRect.inset(-faceRect.top, -faceRect.top);
			}

			if (faceRect.right > rect.right) {
				faceRect.inset(faceRect.right - rect.right, faceRect.right - rect.right);
			}

			if (faceRect.bottom > rect.bottom) {
				faceRect.inset(faceRect.bottom - rect.bottom, faceRect.bottom - rect.bottom);
			}

			hv.setup(imageMatrix, rect, faceRect, circleCrop, (aspectX != 0 && aspectY != 0));
			cropView.add(hv);
		}

		private void cropDefault() {
			HighlightView hv = new HighlightView(cropView);
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			// Make the default size about 4/5 of the width or height
			int cropWidth = Math.min(width, height) * 4 / 5;
			int cropHeight = cropWidth;

			if (aspectX != 0 && aspectY != 0) {
				if (aspectX > aspectY) {
					cropHeight = cropWidth * aspectY / aspectX;
				} else {
					cropWidth = cropHeight * aspectX / aspectY;
				}
			}

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv.setup(imageMatrix, imageRect, cropRect, circleCrop, (aspectX != 0 && aspectY != 0));
			cropView.add(hv);
		}
	};

	private void saveCrop() {
		// Nothing happens until exactly one crop box is selected, or while a save is already
		// running.
		if (highlight == null || saving) {
			return;
		}
		saving = true;

		// If we are circle cropping, we want alpha channel, which is the
		// third param here.
		Bitmap newBitmap;
		if (outputX != 0 && outputY != 0 && !scaleToFit) {
			newBitmap = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(newBitmap);
			Rect srcRect = highlight.getCropRect();
			Rect dstRect = new Rect(0, 0, outputX, outputY);
			// Centres the box and the output on each other: a 500x400 box into 300x300 gives dx
			// 100 and dy 50, which trims the source. A 200-wide box gives dx -50, which insets the
			// destination instead and leaves a 50-pixel margin.
			int dx = (srcRect.width() - dstRect.width()) / 2;
			int dy = (srcRect.height() - dstRect.height()) / 2;
			srcRect.inset(Math.max(0, dx), Math.max(0, dy));
			dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			cropView.clear();
			// The source bitmap is unusable from here on, so every later step works only on
			// newBitmap.
			bitmap.recycle();
		} else {
			Rect r = highlight.getCropRect();
			int width = r.width();
			int height = r.height();
			// Only a circle crop needs an alpha channel, for the transparent corners.
			Bitmap.Config configType = (circleCrop) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			newBitmap = Bitmap.createBitmap(width, height, configType);
			Canvas canvas = new Canvas(newBitmap);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(bitmap, r, dstRect, null);
			cropView.clear();
			bitmap.recycle();
			if (circleCrop) {
				Canvas c = new Canvas(newBitmap);
				Path p = new Path();
				p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
				// Drawing CLEAR with the circle clipped out makes every pixel outside the circle
				// transparent; the radius is half the width.
				c.clipPath(p, Region.Op.DIFFERENCE);
				c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			}
			if (outputX != 0 && outputY != 0 && scaleToFit) {
				Matrix m = new Matrix();
				// This path crops at the box's own size first and only then scales the result to
				// outputX by outputY.
				newBitmap = CropUtil.transform(m, newBitmap, outputX, outputY, scaleUpIfNeeded, true);
			}
		}

		((ImageViewTouchBase) cropView).setBitmap(newBitmap, true);
		cropView.center(true, true);
		cropView.highlightViews.clear();

		Bundle myExtras = getIntent().getExtras();
		// When the caller passed a "data" parcelable or set "return-data", the bitmap goes back in
		// the result intent and no file is written.
		if (myExtras != null && (myExtras.getParcelable("data") != null || myExtras.getBoolean("return-data"))) {
			Bundle extras = new Bundle();
			extras.putParcelable("data", newBitmap);
			setResult(RESULT_OK, (new Intent()).setAction("inline-data").putExtras(extras));
			finish();
		} else {
			final Bitmap b = newBitmap;
			CropUtil.startBackgroundJob(this, null, getResources().getString(R.string.savingImage), new Runnable() {
				@Override
				public void run() {
					writeBitmap(b);
				}
			}, handler);
		}
	}

	/**
	 * Writes at quality 100, replacing any existing file. The result carries the output path, and
	 * the source file is deleted when requested; a failed write gives RESULT_CANCELED instead.
	 */
	private void writeBitmap(final Bitmap bitmap) {
		// Save the cropped image to the output path.
		boolean written = outputPath == null;
		if (outputPath != null) {
			File file = AppUtils.getFile(outputPath);
			FileOutputStream outputStream = null;
			try {
				if (file.exists()) {
					file.delete();
				}
				
				try {
					outputStream = new FileOutputStream(file);
					// written follows the compress result; any exception while opening or writing
					// the stream leaves it false.
					boolean compressed = bitmap.compress(outputFormat, 100, outputStream);
					outputStream.flush();
					outputStream.close();
					written = compressed;
				} catch (Exception ex) {
			    	Logger.log("CropImage", "Cannot open file: " + outputPath);
				}
			} finally {
				CropUtil.closeSilently(outputStream);
			}
			if (written) {
				Bundle extras = new Bundle();
				extras.putString("cropimagepath", outputPath);
				setResult(RESULT_OK, (new Intent()).putExtras(extras));
			} else {
				setResult(RESULT_CANCELED);
			}
		}
		// Clearing the view and recycling the bitmap are posted to handler; the bitmap parameter
		// here shadows the field.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cropView.clear();
				bitmap.recycle();
			}
		});
		// The source is deleted only when written is true.
		if (deleteResource && written) {
			AppUtils.deleteFile(resourcePath);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
