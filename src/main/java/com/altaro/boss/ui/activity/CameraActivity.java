/*
 * Runs a photo-taking screen on top of BaseActivity. The launching intent supplies a serializable
 * PicItem list under "pic" and an optional limit "maxnum", where -1 means none. Each shot is saved
 * to a file, appended to that list and shown as a thumbnail in a horizontal strip. A
 * CameraFragment hosted in R.id.container does the capturing, and captured bytes come back through
 * handleMessage with what code 2. The chosen camera and flash mode are stored in ConfigStore under
 * keys 15 and 16 and reapplied by syncSettings on each resume. finishWithResult hands the list
 * back, deleting pictures taken here when the user cancels.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.fragment.CameraFragment;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Output orientation of the preview, read just before each shutter-button capture.
	 */
	int captureOrientation;

	private CameraFragment cameraFragment = null;
	
	/**
	 * Counted again in onResume; when only one camera exists, the switch button is hidden.
	 */
	private boolean hasMultipleCameras = Camera.getNumberOfCameras() > 1;
	
	/**
	 * Passed to the fragment's setFlashEnabled and saved in instance state under "single_shot".
	 */
	private boolean singleShot = false;
	
	private boolean lockLandscape = false;

	/**
	 * Side length in pixels of each square thumbnail, set in initViews.
	 */
	int thumbSize;
	private ArrayList<PicItem> picItems = new ArrayList<PicItem>();
	private HorizontalScrollView scrollView;
	private File tempFile = null;
	private final String[] mimeTypes = new String[] {
			"image/jpeg"
	};
	
	/**
	 * -1 means no limit; otherwise the shutter button and the camera key stop capturing once
	 * picItems holds maxNum items.
	 */
	int maxNum = -1;
	/**
	 * Either 0 or 1. With 1, the fragment is built with newInstance(true) and the flash button is
	 * hidden; the value is stored as "0" or "1" under config key 15.
	 */
	private int selectedNavItem = 0;
	/**
	 * Cleared when a shutter-button capture starts and set again in onPictureTaken and
	 * finishWithResult, so a second tap before the picture arrives is ignored.
	 */
	boolean canTake = true;

	private LinearLayout picContainer;

	private RelativeLayout numLayout;
	
	private TextView numText;
	
	/**
	 * Holds one thumbnail view per entry of picItems, in the same order, so an index found in
	 * picItems also removes the matching view here.
	 */
	ArrayList<View> thumbViews = new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which reads fitStatusBar to size the status-bar spacer.
		setFitStatusBar(false);
		super.onCreate(savedInstanceState);
		AppUtils.applyActivityStyle(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Content goes into BaseActivity's content frame, and the view lookups in initViews depend
		// on it.
		setContentLayout(R.layout.activity_camera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Rebuilds the whole content layout and re-reads the extras, so picItems and the
		// thumbnails are replaced by those of the new intent.
		setFitStatusBar(false);
		super.onNewIntent(intent);
		AppUtils.applyActivityStyle(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentLayout(R.layout.activity_camera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handleIntent(intent);


	}

	/**
	 * A missing "pic" list, or no extras at all, ends the screen with a toast before any view is
	 * set up.
	 */
	private void handleIntent(Intent intent) {
		Bundle extra = intent.getExtras();
		picItems = extra != null ? (ArrayList<PicItem>) extra.getSerializable("pic") : null;
		maxNum = extra != null ? extra.getInt("maxnum", -1) : -1;
		if (picItems != null) {
			initViews();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void initViews() {
	
		setupCamera();

		AppUtils.getScreenWidth(this);
		// Five thumbnails fill the width left after 40 dp of padding; for example, a 1080 px
		// screen at density 3 gives (1080 − 120) / 5 = 192 px.
		int width = AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 40.0F);
        width = width/5;
		thumbSize = width;

		findViewById(R.id.iv_takephoto).setOnClickListener(this);
		findViewById(R.id.iv_switchcamera).setOnClickListener(this);
		findViewById(R.id.iv_switchflash).setOnClickListener(this);
		findViewById(R.id.rl_cancel).setOnClickListener(this);
		findViewById(R.id.rl_complete).setOnClickListener(this);
		scrollView = (HorizontalScrollView)findViewById(R.id.sl_pic);
		picContainer = (LinearLayout) findViewById(R.id.ll_pic);
		numLayout = (RelativeLayout) findViewById(R.id.rl_num);
		numText= (TextView) findViewById(R.id.tv_num);

		refreshPics();
		
	}
	

	/**
	 * Both branches build the same fragment; with a single camera, the only difference is the
	 * hidden switch button. syncSettings later replaces the fragment if the stored camera choice
	 * differs.
	 */
	private void setupCamera() {

		if (hasMultipleCameras) {
			cameraFragment = CameraFragment.newInstance(false);
			showCameraFragment();
		}
		else {
			findViewById(R.id.iv_switchcamera).setVisibility(View.GONE);
			cameraFragment = CameraFragment.newInstance(false);
			showCameraFragment();
			
		}

		cameraFragment.setFlashEnabled(singleShot);
		
	}
	/**
	 * Rebuilds both the strip and thumbViews from picItems, keeping them index-aligned, and
	 * updates the count badge.
	 */
	private void refreshPics() {
		picContainer.removeAllViews();
		thumbViews.clear();
		for(int i=0;i<picItems.size();i++) {
    		addPicThumb(picItems.get(i));
    	}
    	if(picItems.size()>0) {
			numLayout.setVisibility(View.VISIBLE);
			numText.setText(""+picItems.size());
		} else {
			numLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Re-adds the existing thumbnail views without recreating them, so each keeps the margins it
	 * got when first built.
	 */
	private void refreshThumbs() {
		picContainer.removeAllViews();
		if(thumbViews.size()>0){
			addThumbsToLayout();
		}
	}
	public void addThumbsToLayout() {
		LinearLayout picContainer = (LinearLayout) findViewById(R.id.ll_pic);
		for(int i=0;i<thumbViews.size();i++){
			picContainer.addView(thumbViews.get(i));

		}
	}

	private void addPicThumb(final PicItem pic) {
		
    	if(pic!=null) {
    	final RelativeLayout imgLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_grid_drag_pic, null);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);

    	// The thumbnail built at index maxNum − 1, the last one allowed, gets no right margin;
    	// with maxNum 9 that is the ninth, built when thumbViews holds 8. All others get a 5 dp
    	// right margin.
    	if(maxNum!=-1&&thumbViews.size()==maxNum-1){
            params.setMargins(0,0,0,0);
    	}else{
			params.setMargins(0, 0, AppUtils.dpToPx(this, 5.0F), 0);
    	}

		imgLayout.setLayoutParams(params);
		
		SimpleDraweeView imgView = (SimpleDraweeView) imgLayout.findViewById(R.id.sdv_pic);
    	final ImageView muv = (ImageView) imgLayout.findViewById(R.id.iv_minus_pic);

		// The tag carries the PicItem, so the listeners below can find its current position in
		// picItems after earlier removals.
		imgLayout.setTag(pic);
		// Items without a URL load from their local file path; the rest go through
		// FrescoHelper.resolvePath.
		if(pic.getUrl()==null||pic.getUrl().equals("")) {
			FrescoHelper.setImage(imgView, "file://" + pic.getPath());
		} else {
			FrescoHelper.setImage(imgView, FrescoHelper.resolvePath(pic.getUrl()));
		}

		imgView.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
    			Object tag = imgLayout.getTag();
				if (tag != null && tag instanceof PicItem) {
					PicItem picItem = (PicItem) tag;
					// The loop does not stop at a match, so the last entry matching by URL, or
					// failing that by path, wins. With no match, the preview opens without a
					// "position" extra.
					int position = -1;
					for (int i = 0; i < picItems.size(); i++) {
						String url = picItem.getUrl();
						String path =picItem.getPath();
						if (url != null&& url.equals(picItems.get(i).url)) {
							position = i;
						} else if (path != null && path.equals(picItems.get(i).path)) {
							position = i;
						}
					}
					Intent intent = new Intent(CameraActivity.this, ImagePreviewActivity.class);
					intent.putExtra("pic", picItems);
					if (position != -1) {
						intent.putExtra("position", position);
					}
					startActivity(intent);
				}
			}
		});
		

		muv.setVisibility(View.VISIBLE);
		muv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


				Object tag = imgLayout.getTag();
				if (tag != null && tag instanceof PicItem) {
					PicItem picItem = (PicItem) tag;
					int position = -1;
					for (int i = 0; i < picItems.size(); i++) {
						String url = picItem.getUrl();
						String path =picItem.getPath();

						// Unlike the preview lookup, empty URLs and paths are skipped here, so an
						// item whose URL is empty matches by path.
						if (url != null&&!url.equals("")&& url.equals(picItems.get(i).url)) {
							position = i;
						} else if (path != null&&!path.equals("")&& path.equals(picItems.get(i).path)) {
							position = i;
						}
					}
					// Removing at the same index from thumbViews and picItems keeps them aligned;
					// only pictures marked local have their files deleted.
					if (position != -1) {
						thumbViews.remove(position);
						PicItem p = (PicItem) picItems.remove(position);
						if (picItems.size() > 0) {
							numLayout.setVisibility(View.VISIBLE);
							numText.setText("" + picItems.size());
						} else {
							numLayout.setVisibility(View.GONE);
						}
						if (p.isLocal()) {
							AppUtils.deleteFile(p.getPath());
						}
						refreshThumbs();
					}
				}
			}
		});
		
    	picContainer.addView(imgLayout);
		thumbViews.add(imgLayout);
    	}
    	
    	// Posted so the scroll runs after the new thumbnail is laid out, bringing the right end of
    	// the strip into view.
    	scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
        });
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.applyActivityStyle(this);
		
		// cameraFragment is still null when initViews never ran; setupCamera creates it here
		// before syncSettings uses it.
		hasMultipleCameras = Camera.getNumberOfCameras() > 1;
		
		if (cameraFragment == null) {
			setupCamera();
		}

		// Applies the stored camera and flash choices each time the screen resumes.
		syncSettings();
	}

	@Override
	protected String getPageName() {
		// Name reported to BaseActivity's page tracking on resume and pause.
		return "CameraActivity";
	}


	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// The saved "single_shot" value is applied both to the field and to the current fragment's
		// flash setting.
		if (hasMultipleCameras && inState.containsKey("selected_navigation_item")) {
			selectedNavItem = 
					inState.getInt("selected_navigation_item");
		}

		setSingleShot(inState.getBoolean("single_shot"));
		lockLandscape = inState.getBoolean("lock_to_landscape");

		if (cameraFragment != null) {
			cameraFragment.setFlashEnabled(inState.getBoolean("single_shot"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (hasMultipleCameras) {
			outState.putInt("selected_navigation_item", 
					selectedNavItem);
		}
		
		outState.putBoolean("single_shot", isSingleShot());
		outState.putBoolean("lock_to_landscape", lockLandscape);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// The hardware camera key captures only when the fragment is idle and the limit is not
		// reached; unlike the shutter button, it leaves canTake and captureOrientation unchanged.
		if (keyCode == KeyEvent.KEYCODE_CAMERA && cameraFragment != null && !cameraFragment.isCapturing()
				&& (maxNum == -1 || picItems.size() < maxNum)) {
			cameraFragment.capture(false, true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	public void setSingleShot(boolean value) {
		singleShot = value;
	}
	
	public boolean isSingleShot() {
		return singleShot;
	}

	@Override
	protected void handleMessage(Message msg) {
		
		// what 1 shows the no-storage-card toast; 2 carries the picture bytes in msg.obj, which
		// are saved before capture is re-armed; 3 only re-arms capture.
		if (msg.what==1) {
			ToastUtils.showResId(R.string.no_sdcard);
		} else if (msg.what==2) {
			onPictureTaken((byte[]) msg.obj);
			cameraFragment.resetCapture();
		} else if (msg.what==3) {
			Bitmap bmp = (Bitmap) msg.obj;
			cameraFragment.resetCapture();
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void onClick(View v) {
		// The flash button's tag strings "0", "1" and "2" map to off, auto and on; the mode is
		// pushed to the fragment only for camera 0.
		if (v.getId()==R.id.iv_takephoto) {
			if(canTake) {
				if(maxNum==-1||picItems.size()<maxNum) {
					canTake = false;
					if (selectedNavItem==0) {
						String tag = (String) (findViewById(R.id.iv_switchflash).getTag());
						if(tag.equals("0")) {
							cameraFragment.setFlashMode("off");
						} else if(tag.equals("1")) {
							cameraFragment.setFlashMode("auto");
						} else if (tag.equals("2")){
							cameraFragment.setFlashMode("on");
						}
					}
					captureOrientation = cameraFragment.preview.getOutputOrientation();
					cameraFragment.capture(false,true);
				} else {
					// Every % in the tip string is replaced by the limit; for example, maxNum 9
					// puts "9" in its place.
					ToastUtils.showText(getString(R.string.tips_max_take_photo_num).replace("%", "" + maxNum));
				}
			}
		} else if (v.getId()==R.id.iv_switchcamera) {
			ImageView switchImgView = (ImageView) findViewById(R.id.iv_switchcamera);
			if(selectedNavItem==0) {
				selectedNavItem = 1;
				findViewById(R.id.iv_switchflash).setVisibility(View.GONE);
				ConfigStore.getInstance(this).saveConfig(15, "1");
			} else {
				selectedNavItem = 0;
				findViewById(R.id.iv_switchflash).setVisibility(View.VISIBLE);
				ConfigStore.getInstance(this).saveConfig(15, "0");
			}
			// A new fragment is built for the other camera and replaces the old one in the
			// container.
			cameraFragment = CameraFragment.newInstance(selectedNavItem == 1);
			showCameraFragment();
		} else if (v.getId()==R.id.iv_switchflash) {
			// Each tap steps off → auto → on → off, updating the icon, the fragment and the stored
			// value together.
			String tag = (String) v.getTag();
			ImageView flashImg = (ImageView) v;
			if (tag.equals("0")) {
				v.setTag("1");
				flashImg.setImageResource(R.drawable.boss_camera_flashmode_auto);
				cameraFragment.setFlashMode("auto");
				ConfigStore.getInstance(this).saveConfig(16, "1");
			} else if (tag.equals("1")) {
				v.setTag("2");
				flashImg.setImageResource(R.drawable.boss_camera_flashmode_on);
				cameraFragment.setFlashMode("on");
				ConfigStore.getInstance(this).saveConfig(16, "2");
			} else if (tag.equals("2")) {
				v.setTag("0");
				flashImg.setImageResource(R.drawable.boss_camera_flashmode_off);
				cameraFragment.setFlashMode("off");
				ConfigStore.getInstance(this).saveConfig(16, "0");
			}
		} else if (v.getId()==R.id.rl_cancel) {
			finishWithResult(false);
		} else if (v.getId()==R.id.rl_complete) {
			finishWithResult(true);
		}
	}

	@Override
	public void onRefresh() {

	}

	public void showCameraFragment() {
		if (cameraFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, cameraFragment).commit();
		}
	}
	
	/**
	 * Key 15 holding "1" selects camera 1; anything else, including null, selects 0. The fragment
	 * is replaced only when its useFrontCamera disagrees with that choice. A missing flash value
	 * counts as off, and flash is left alone for camera 1.
	 */
	public void syncSettings() {
		String back = ConfigStore.getInstance(this).getConfig(15);
		String flash = ConfigStore.getInstance(this).getConfig(16);
		ImageView switchImgView = (ImageView) findViewById(R.id.iv_switchcamera);
		if (back!=null&&back.equals("1")) {
			selectedNavItem = 1;
			findViewById(R.id.iv_switchflash).setVisibility(View.GONE);
		} else {
			selectedNavItem = 0;
			findViewById(R.id.iv_switchflash).setVisibility(View.VISIBLE);
		}
		
		if (cameraFragment.useFrontCamera != (selectedNavItem == 1)) {
			cameraFragment = CameraFragment.newInstance(selectedNavItem == 1);
			showCameraFragment();
		}

		if (selectedNavItem != 1) {
			ImageView flashImg = (ImageView) findViewById(R.id.iv_switchflash);
			if (flash==null||flash.equals("0")) {
				flashImg.setTag("0");
				flashImg.setImageResource(R.drawable.boss_camera_flashmode_off);
				cameraFragment.setFlashMode("off");
			} else if (flash.equals("1")) {
				flashImg.setTag("1");
				flashImg.setImageResource(R.drawable.boss_camera_flashmode_auto);
				cameraFragment.setFlashMode("auto");
			} else if (flash.equals("2")) {
				flashImg.setTag("2");
				flashImg.setImageResource(R.drawable.boss_camera_flashmode_on);
				cameraFragment.setFlashMode("on");
			}
		}
	}


	
	/**
	 * Saves the bytes through AppUtils.saveImage and marks the item local, so cancelling or the
	 * minus button deletes its file. The list entry and its thumbnail are added together to keep
	 * them aligned.
	 */
	public void onPictureTaken(byte[] bitmap) {
		String filePath = AppUtils.saveImage(this, bitmap);

		final PicItem pic = new PicItem();
		pic.setPath(filePath);

		pic.setLocal(true);

		picItems.add(pic);
		addPicThumb(pic);
		if (picItems.size() > 0) {
			numLayout.setVisibility(View.VISIBLE);
			numText.setText("" + picItems.size());
		} else {
			numLayout.setVisibility(View.GONE);
		}
		canTake = true;
	}
	
	/**
	 * Back acts like cancel.
	 */
	@Override
	public void onBackPressed() {
		finishWithResult(false);
	}
	
	/**
	 * Both branches report RESULT_OK with "pic" and "type" = "takephoto"; cancel first strips the
	 * local items. Walking from the end keeps unvisited indices valid during removal, so [remote,
	 * local, local] ends as [remote] with two files deleted.
	 */
	public void finishWithResult(boolean success) {
		canTake = true;
		if (success) {
			Intent intent = new Intent();
			intent.putExtra("pic", picItems);
			intent.putExtra("type", "takephoto");
			setResult(RESULT_OK, intent);
		} else {
			int size = picItems.size();
			for(int i=size-1;i>=0;i--) {
				if(picItems.get(i).isLocal()) {
					AppUtils.deleteFile(picItems.get(i).getPath());
					picItems.remove(i);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("pic", picItems);
			intent.putExtra("type", "takephoto");
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
