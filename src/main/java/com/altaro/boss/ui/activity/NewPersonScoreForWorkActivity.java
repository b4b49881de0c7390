/*
 * Lets the user rate a work item on three star bars (quality, attitude and on-time), write a text
 * of at least three trimmed characters, attach pictures from the camera or the album, and submit
 * it all. The WorkItem comes in as the serializable "info" extra, and the screen closes when it is
 * absent. Pictures live in two parallel lists: pics holds the PicItem data and picViews holds the
 * thumbnail views, with a trailing "add" slot while fewer than ApiConfig.pageCount pictures exist.
 * Submitting validates the inputs, locks them, uploads pictures one at a time through chained
 * uploadPictures and uploadPicture callbacks, and then sends the comma-joined URLs to
 * submitScoreData, which sets the OK result and finishes on success.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.EngineCallback;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.MobileInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.utils.cropimage.CropUtil;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;

import java.io.InputStream;
import java.util.ArrayList;

public class NewPersonScoreForWorkActivity extends BaseActivity implements OnClickListener{
	private MyRatingBar qualityBar;
	private MyRatingBar attitudeBar;
	private MyRatingBar ontimeBar;
	private TextView qualityText;
	private TextView attitudeText;
	private TextView ontimeText;
	private EmojiEditText contentEdit;
	private HorizontalScrollView picScroll;
	private LinearLayout picContainer;
	/**
	 * Thumbnail views in container order. The delete handler removes the same position from this
	 * list and from pics, so thumbnail i is expected to match picture i, with the "add" slot last
	 * while there is room.
	 */
	ArrayList<View> picViews = new ArrayList<>();
	/**
	 * Each item holds a local file path and, once uploaded, a URL; a camera item is added before
	 * the photo file is written.
	 */
	private ArrayList<PicItem> pics = new ArrayList<PicItem>();//评价图片
	/**
	 * Read once from the intent; its id is sent with the scores and its mobile infos build the
	 * name line.
	 */
	WorkItem scoreInfo;
	/**
	 * Set only when pictures are being uploaded, so a second tap cannot start a second upload
	 * chain. It is cleared once the scores are handed to submitScore or a picture upload fails.
	 */
	boolean submitting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content layout must be set before readIntentInfo, because initViews looks up views
		// in it.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_new_person_score_for_work);
		setInterceptTouch(true);
		readIntentInfo();
	}

	private void readIntentInfo(){
		Bundle bundle=getIntent().getExtras();
		// A bundle whose "info" value is missing or null takes the same path as no bundle: a
		// failure toast and finish.
		if(bundle!=null && bundle.getSerializable("info")!=null){
			scoreInfo=(WorkItem)bundle.getSerializable("info");
		}else{
			scoreInfo=null;
		}
		if(scoreInfo!=null){
			initViews();
		}else{
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	private void initViews(){	
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		EmojiMTextView tagName=(EmojiMTextView)findViewById(R.id.tv_taker_name);
		// The "%" placeholder is first removed, so the label still reads sensibly when no names
		// are found.
		tagName.setEmojiText(getString(R.string.tips_score_name).replace("%", ""));
		String personNames="";
		ArrayList<MobileInfo> resList=scoreInfo.getMobileInfos();
		StringBuilder sb=new StringBuilder();
		if(resList!=null){
			for(int i=0;i<resList.size();i++){
				MobileInfo res=resList.get(i);
				// Falls back to the phone number when the name is null or empty.
				String name=res.getName()==null || res.getName().equals("")?res.getPhone():res.getName();
				sb.append(name).append(",");
			}
		}
		personNames=sb.toString();
		if(!personNames.equals("")){
			// Example: names "A" and "B" build "A,B,", which is cut to "A,B" before replacing "%".
			if(personNames.endsWith(",")){
				personNames=personNames.substring(0,personNames.length()-1);
			}
			tagName.setEmojiText(getString(R.string.tips_score_name).replace("%", personNames));
		}

		picScroll=(HorizontalScrollView)findViewById(R.id.sl_pic);
		picContainer=(LinearLayout)findViewById(R.id.ll_pic);
		qualityBar=(MyRatingBar)findViewById(R.id.rb_score_quality);
		attitudeBar=(MyRatingBar)findViewById(R.id.rb_score_attitude);
		ontimeBar=(MyRatingBar)findViewById(R.id.rb_score_ontime);
		qualityText=(TextView)findViewById(R.id.tv_score_quality);
		attitudeText=(TextView)findViewById(R.id.tv_score_attitude);
		ontimeText=(TextView)findViewById(R.id.tv_score_ontime);
		qualityBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener(){
			@Override
			public void onRatingChanged(float score, float scoreTotal) {
				// The cast truncates, so a rating of 3.5 shows the text for 3; a value outside 0
				// to 5 leaves the text unchanged.
				int scoreI=(int)(score/1.0f);
				switch(scoreI){
				case 1:qualityText.setText(R.string.tips_score_one);
					break;
				case 2:qualityText.setText(R.string.tips_score_two);
					break;
				case 3:qualityText.setText(R.string.tips_score_three);
					break;
				case 4:qualityText.setText(R.string.tips_score_four);
					break;
				case 5:qualityText.setText(R.string.tips_score_five);
					break;
				case 0:qualityText.setText(R.string.tips_score_zero);
					break;
				}
			}
		});
		attitudeBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener(){
			@Override
			public void onRatingChanged(float score, float scoreTotal) {
				int scoreI=(int)(score/1.0f);
				switch(scoreI){
				case 1:attitudeText.setText(R.string.tips_score_one);
					break;
				case 2:attitudeText.setText(R.string.tips_score_two);
					break;
				case 3:attitudeText.setText(R.string.tips_score_three);
					break;
				case 4:attitudeText.setText(R.string.tips_score_four);
					break;
				case 5:attitudeText.setText(R.string.tips_score_five);
					break;
				case 0:attitudeText.setText(R.string.tips_score_zero);
					break;
				}
			}
		});
		ontimeBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener(){
			@Override
			public void onRatingChanged(float score, float scoreTotal) {
				int scoreI=(int)(score/1.0f);
				switch(scoreI){
				case 1:ontimeText.setText(R.string.tips_score_one);
					break;
				case 2:ontimeText.setText(R.string.tips_score_two);
					break;
				case 3:ontimeText.setText(R.string.tips_score_three);
					break;
				case 4:ontimeText.setText(R.string.tips_score_four);
					break;
				case 5:ontimeText.setText(R.string.tips_score_five);
					break;
				case 0:ontimeText.setText(R.string.tips_score_zero);
					break;
				}
			}
		});
		contentEdit=(EmojiEditText)findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// Shows how many characters are still needed, e.g. "ab" gives 3 - 2 = 1 in place
				// of "%". This uses the raw length, while the submit check uses the trimmed
				// length.
				TextView tv=(TextView)findViewById(R.id.tv_content_least_num);
				String editStr=contentEdit.getText().toString();
				if(editStr.length()>=3){
				tv.setVisibility(View.GONE);
				}else{
					tv.setVisibility(View.VISIBLE);
					tv.setText(getString(R.string.tips_content_least_num2).replace("%", 3-editStr.length()+""));
				}
			}
		});
		// Same check run once at setup, so an empty field shows 3 remaining before any typing.
		TextView tv=(TextView)findViewById(R.id.tv_content_least_num);
		String editStr=contentEdit.getText().toString();
		if(editStr.length()>=3){
		tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(getString(R.string.tips_content_least_num2).replace("%", 3-editStr.length()+""));
		}
		
		// picViews is empty here, so this creates the first "add" slot.
		refreshPicViews();
	}
	
	@Override
	protected String getPageName() {
		return "NewPersonScoreForWorkActivity";
	}
	
	@Override
	protected void handleMessage(Message msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.rl_top_left_icon){
			finish();
			return;
		}else if(v.getId()==R.id.btn_submit){
			// Checks run in order and the first failing one stops the submit with its own toast.
			if(qualityBar.getRating()==0){
				ToastUtils.showResId(R.string.toast_no_score_for_quality);
				return;
			}
			if(attitudeBar.getRating()==0){
				ToastUtils.showResId(R.string.toast_no_score_for_attitude);
				return;
			}
			if(ontimeBar.getRating()==0){
				ToastUtils.showResId(R.string.toast_no_score_for_ontime);
				return;
			}
			if(contentEdit.getText().toString().trim().length()<3){
				ToastUtils.showResId(R.string.toast_reply_not_enough);
				return;
			}
			if(!submitting){
				// Inputs are locked before any network call and re-enabled only in the upload and
				// submit failure handlers.
				qualityBar.setEnabled(false);
				attitudeBar.setEnabled(false);
				ontimeBar.setEnabled(false);
				contentEdit.setEnabled(false);
				// With pictures the upload chain starts at index 0 without saving; without
				// pictures the scores go out with an empty URL string.
				if(pics.size()>0){
					submitting=true;
					uploadPictures(0,false);
				}else{
					submitScore("");
				}
			}
			return;
		}
	}
	
	/**
	 * Clears the container, then either builds the first "add" slot when picViews is empty or
	 * re-adds the kept views. In that first slot the click listener sits on the drawee, not on the
	 * layout.
	 */
	private void refreshPicViews(){
		LinearLayout llParent=(LinearLayout)findViewById(R.id.ll_pic);
		llParent.removeAllViews();
		if(picViews.size()<=0){
			// Inflated with no parent, so the 80 dp square size and the 5 dp side margins are set
			// by hand.
			RelativeLayout rl=(RelativeLayout)getLayoutInflater().inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(AppUtils.dp2px(this, 80),AppUtils.dp2px(this, 80));
			lp.setMargins(AppUtils.dp2px(this, 5), 0, AppUtils.dp2px(this, 5), 0);
			rl.setLayoutParams(lp);
			SimpleDraweeView sdv=(SimpleDraweeView)rl.findViewById(R.id.sdv_pic);
			
			rl.setTag("add");
			sdv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showPickDialog();
				}
			});
			picContainer.addView(rl);
			picViews.add(rl);
		}else{
			showPicViews();
		}
	}
	
	/**
	 * 将已有的图片View依次加入布局
	 */
	public void showPicViews(){
		// The container must be emptied first, as refreshPicViews does, since Android does not let
		// a view that already has a parent be added again.
		LinearLayout llParent=(LinearLayout)findViewById(R.id.ll_pic);
		for(int i=0;i<picViews.size();i++){
			llParent.addView(picViews.get(i));
		}
	}
	
	
	/**
	 * 将图片显示到尾部空白的View
	 * @param item 要显示的图片，为null时只追加添加图片的位置
	 */
	private void addPicToView(PicItem item){
		// Puts item's image into the last view of picViews when that view is still the "add" slot,
		// swaps its tag to the PicItem, and wires preview and delete. Then it appends a new "add"
		// slot if pics is below pageCount and scrolls to the right. With a null item only the slot
		// and scroll steps run.
		final PicItem finalItem=item;
		if(item!=null){
			final RelativeLayout rl=(RelativeLayout)picViews.get(picViews.size()-1);
			SimpleDraweeView sdv=(SimpleDraweeView)rl.findViewById(R.id.sdv_pic);
			ImageView mIvDeletePic=(ImageView)rl.findViewById(R.id.iv_minus_pic);
			// The tag check keeps an already filled thumbnail from being overwritten.
			if("add".equals(rl.getTag())){
				ImageLoaderHelper.displayImage(sdv,"file://" + item.getPath());
				rl.setTag(finalItem);
				sdv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Object obj=rl.getTag();
						if(obj==null || !(obj instanceof PicItem)){
							return;
						}
						PicItem pi=(PicItem)obj;
						int position=-1;
						// The tapped picture is found by path; with duplicate paths the last match
						// wins.
						for(int i=0;i<pics.size();i++){
							if(pi.getPath().equals(pics.get(i).path)){
								position=i;
							}
						}
						Intent intent=new Intent(NewPersonScoreForWorkActivity.this,ImagePreviewActivity.class);
						// The whole list and the index are passed so the preview can open on the
						// tapped picture.
						intent.putExtra("pic", pics);
						if(position!=-1){
							intent.putExtra("position", position);
						}
						startActivity(intent);
					}
				});
				
				mIvDeletePic.setVisibility(View.VISIBLE);
				mIvDeletePic.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						Object obj=rl.getTag();
						if(obj==null || !(obj instanceof PicItem)){
							return;
						}
						PicItem pi=(PicItem)obj;
						int position=-1;
						for(int i=0;i<pics.size();i++){
							if(pi.getPath().equals(pics.get(i).path)){
								position=i;
							}
						}
						// Removes the same index from both lists, deletes the local file and
						// rebuilds the container. When the count drops from pageCount to pageCount
						// - 1, no "add" slot existed, so one is appended.
						if(position!=-1){
							picViews.remove(position);
							AppUtils.deleteFile(pics.remove(position).path);
							refreshPicViews();
							if(pics.size()==ApiConfig.pageCount-1 && pics.size()!=0){
							    addPicToView(null);
							}
						}
					}
				});
			}
		}
		/**
		 * 图片未达上限时，在尾部追加添加图片的位置
		 */
		if(pics.size()<ApiConfig.pageCount){
			// This trailing slot listens on the layout itself rather than on the drawee.
			RelativeLayout rl=(RelativeLayout)getLayoutInflater().inflate(R.layout.include_score_pic_layout, null);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(AppUtils.dp2px(this, 80),AppUtils.dp2px(this, 80));
			lp.setMargins(AppUtils.dp2px(this, 5), 0, AppUtils.dp2px(this, 5), 0);
			rl.setLayoutParams(lp);
			rl.setTag("add");
			rl.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showPickDialog();
				}
			});
			picContainer.addView(rl);
			picViews.add(rl);
		}
		/**
		 * 控制picScroll总是滚动到最右侧
		 */
		picScroll.post(new Runnable(){
			@Override
			public void run() {
				picScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}
	
	
	/**
	 * 添加图片按钮点击后弹出的选项
	 */
	public void showPickDialog(){
		// Builds a bottom-anchored dialog as wide as the display that closes on an outside touch;
		// each button starts its pick flow and then dismisses the dialog.
		final Dialog dialog=new Dialog(this,R.style.MainDialog);
		LayoutInflater inflater=getLayoutInflater();
		View view=inflater.inflate(R.layout.dialog_upload_pic, null);
		dialog.setContentView(view);
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams lp=window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.width=this.getWindowManager().getDefaultDisplay().getWidth();
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(lp);
		window.setAttributes(lp);
		
		Button btnCamera=(Button)view.findViewById(R.id.btn_camera);
		Button btnAlbum=(Button)view.findViewById(R.id.btn_album);
		
		btnCamera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.dismiss();
			}
		});
		
		btnAlbum.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				pickFromAlbum();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	

	/**
	 * 用照相机拍照获取图片
	 */
	public void takePhoto(){
		// The item is added before the camera starts so the REQUEST_CAMERA result can take it as
		// the last element of pics.
		PicItem item = new PicItem();
		item.setPath(AppUtils.createImageFile(NewPersonScoreForWorkActivity.this).getPath());
		pics.add(item);
		AppUtils.takePhoto(NewPersonScoreForWorkActivity.this, item.getPath(), AppUtils.REQUEST_CAMERA);
	}
	
	/**
	 * 从相册获取图片
	 */
	public void pickFromAlbum(){
		// The chosen image is handled in onActivityResult under REQUEST_ALBUM.
		AppUtils.pickFromAlbum(NewPersonScoreForWorkActivity.this, AppUtils.REQUEST_ALBUM);
	}
	
	/**
	 * 用intent获得拍照/选择图片后的返回信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// The result code is not checked. A camera result relies on the file check instead, and an
		// album result relies on the intent being non-null.
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == AppUtils.REQUEST_ALBUM){
			if(intent != null){
				Uri uri = intent.getData();
				InputStream is = null;
				try{
					is = getContentResolver().openInputStream(uri);
					String path = AppUtils.createImageFile(NewPersonScoreForWorkActivity.this).getPath();
					AppUtils.saveStream(is, path);
					is.close();
					final PicItem item=new PicItem();
					item.setPath(path);
					// Compressed in place, with the output overwriting the copied file.
					AppUtils.compressImage(item.getPath(), item.getPath(), 100);
					pics.add(item);
					// The thumbnail is added 300 ms later through picScroll's message queue.
					picScroll.postDelayed(new Runnable(){
						@Override
						public void run() {
							addPicToView(item);
						}
					}, 300);
					
				}catch (Exception e){
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}finally{
					// Also closes the stream when an exception skipped the close above.
					CropUtil.closeSilently(is);
				}
			}
		}else if(requestCode == AppUtils.REQUEST_CAMERA){
			try{
				// Relies on takePhoto having appended this item.
				final PicItem item=pics.get(pics.size()-1);
				if(AppUtils.isFileValid(item.getPath())){
					AppUtils.compressImage(item.getPath(), item.getPath(), 100);	
					picScroll.postDelayed(new Runnable(){
						@Override
						public void run() {
							addPicToView(item);
						}
					}, 300);
				}else{
					// Dropped so pics keeps no entry whose file is missing.
					pics.remove(pics.size()-1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
					
				}
			}catch (Exception e){
				// Guarded so an empty list does not throw on remove.
				if(!pics.isEmpty()){
					pics.remove(pics.size()-1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		}else if(requestCode == AppUtils.REQUEST_CROP){
		}
	}
	
	/**
	 * 上传图片
	 * @param index 要上传图片的集合中的索引
	 */
	public void uploadPictures(int index,boolean bSavePic){
		// Past the end, every URL is joined with commas and the scores are submitted.
		if(index>=pics.size()){
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<pics.size();i++){
				if(i!=pics.size()-1){
					sb.append(pics.get(i).getUrl());
					sb.append(",");
				}else{
					sb.append(pics.get(i).getUrl());
				}
			}
			submitScore(sb.toString());
			submitting=false;
			return;
		}
		// Lets a retry after a failed upload resend only the pictures still missing a URL.
		while(index<pics.size() && pics.get(index).getUrl()!=null && !pics.get(index).getUrl().equals("")){
			if(index==pics.size()-1){
				StringBuilder sb=new StringBuilder();
				for(int i=0;i<pics.size();i++){
					if(i!=pics.size()-1){
						sb.append(pics.get(i).getUrl());
						sb.append(",");
					}else{
						sb.append(pics.get(i).getUrl());
					}
				}
				submitScore(sb.toString());
				submitting=false;
				return;
			}else{
				index++;
			}
		}
		// Reached only when an item without a URL remains.
		if(index<=pics.size()-1){
			uploadPicture(index,bSavePic,pics.get(index).path);
		}
	}
	
	/**
	 * 单张图片上传服务器
	 */
	public void uploadPicture(final int index,final boolean bSavePic,final String path) {
		// Each picture reopens the loading indicator; it is dismissed only on an error here or in
		// the submit callbacks.
		showLoading();
        UploadManager. getInstance().upload(this, path, bSavePic, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String pathReturn, String result, String url) {
            	// A result whose path differs from the one captured for this call is ignored, and
            	// the same index is uploaded again.
            	if(pathReturn!=null && pathReturn.equals(path)){
            		pics.get(index).setUrl(url);
					uploadPictures(index+1,bSavePic);
            	}else{
            		uploadPicture(index,bSavePic,pics.get(index).path);
            	}
            }
            @Override
            public void onError(String path, String error) {
				// Unlocks the inputs and clears submitting so the user can tap submit again; URLs
				// already stored stay and are skipped on the retry.
				dismissLoading(0);
				submitting=false;
				qualityBar.setEnabled(true);
				attitudeBar.setEnabled(true);
				ontimeBar.setEnabled(true);
				contentEdit.setEnabled(true);
				if(error!=null && !error.equals("")){
					ToastUtils.showText(error);
				}else{
					ToastUtils.showResId(R.string.toast_loading_failed);
				}
            }
        });
    }
	
	/**
	 * 提交评论
	 * @param picUrls 以逗号分隔的图片地址
	 */
	public void submitScore(String picUrls){
		// Ratings are truncated to whole numbers and the content is sent untrimmed.
		submitScoreData((int)qualityBar.getRating(),(int)attitudeBar.getRating(),(int)ontimeBar.getRating(),contentEdit.getText().toString(),picUrls);
	}
	
	
	/**
	 * 提交评分
	 */
	public void submitScoreData(final int qualityScore,final int attitudeScore,final int ontimeScore,final String content,final String picUrls){
		showLoading();
		// Both failure paths dismiss loading and unlock the inputs; success marks the result OK
		// and closes the screen.
		BossApi.getInstance().submitPersonScore(this,scoreInfo.getId(), qualityScore, attitudeScore, ontimeScore, content, picUrls, new EngineCallback(){
			@Override
			public void onSuccess(String result){
				dismissLoading(0);
				AppUtils.setResultOk(NewPersonScoreForWorkActivity.this);
				finish();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				dismissLoading(0);
				qualityBar.setEnabled(true);
				attitudeBar.setEnabled(true);
				ontimeBar.setEnabled(true);
				contentEdit.setEnabled(true);
				ToastUtils.showText(errorMsg);
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissLoading(0);
				qualityBar.setEnabled(true);
				attitudeBar.setEnabled(true);
				ontimeBar.setEnabled(true);
				contentEdit.setEnabled(true);
				String message=volleyError.getMessage();
				if(message!=null){
					// Shows the text after the first colon; with no colon, indexOf gives -1 and
					// the whole message is shown, and a null message shows nothing.
					ToastUtils.showText(message.substring(message.indexOf(":")+1));
				}
			}
		});
	}
}
