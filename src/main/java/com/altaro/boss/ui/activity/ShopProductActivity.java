/*
 * Shows a shop's product pictures as a vertical stack, reading the list from the serialized
 * "productpics" extra. Each non-empty URL becomes a Fresco image view added to the layout. When
 * its final image arrives, the view is resized to the content width with its aspect ratio kept.
 * Tapping a picture opens its link through AppUtils.openLink unless the link is null or "0". When
 * the extra is missing, the screen shows a toast and closes.
 */
package com.altaro.boss.ui.activity;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 商家详情页 -  查看商品图
 */
public class ShopProductActivity extends BaseActivity implements View.OnClickListener {
	
	ArrayList<PicItem> pics;
	int imageWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_shop_product);
		
		AppUtils.applyWindowStyle(this);
		
		loadProducts();
	}
	
	private void loadProducts(){
		Bundle bundle = getIntent().getExtras();
		
		if( bundle != null ) {
			pics = (ArrayList<PicItem>) bundle.getSerializable("productpics");
		}
		
		if( pics != null ){
			initViews();
			
		} else {
			ToastUtils.showResId( R.string.toast_loading_failed );
			finish();
		}
	}
	
	private void initViews(){
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		// Content width shared by all pictures: the screen width less AppUtils.dip2px(this, 20).
		imageWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(this,20.0F);
		
		LinearLayout llProduct = (LinearLayout) findViewById(R.id.ll_product);
		for( int i = 0 ; i < pics.size() ; i ++ ){
			String path = pics.get(i).getUrl();
			
			if( path != null && !path.equals("") ){
				final SimpleDraweeView imageView = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.include_detail_pic, null);
				
				// The picture's pixel size is known only after it loads, so the layout params are
				// applied in onFinalImageSet.
				FrescoHelper.setImageWithListener( imageView, FrescoHelper.resolvePath(path), new BaseControllerListener() {
					@Override
					public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
						applyLayout(id, (ImageInfo) imageInfo, anim);
					}
					
					public void applyLayout(String id, ImageInfo imageinfo, Animatable animatable){
						if( imageinfo != null ){
							// Height is scaled to the content width, multiplying before dividing
							// to keep integer precision: an 800x600 image shown 1040 wide gets
							// 600*1040/800 = 780.
							int height = imageinfo.getHeight() * imageWidth/imageinfo.getWidth();
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( imageWidth, height );
							params.setMargins(0, AppUtils.dip2px(ShopProductActivity.this, 5.0F), 0, AppUtils.dip2px(ShopProductActivity.this, 5.0F));
							imageView.setLayoutParams(params);
						}
					}
				});
				imageView.setTag(path);
				// Copy of the loop index that the click listener can capture.
				final int index = i;
				imageView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A link of "0" counts as no link, so the tap does nothing.
						if ( 
							pics.get(index).getLink() != null && 
							!pics.get(index).getLink().equals("0") 
						)
							AppUtils.openLink(
								ShopProductActivity.this, 
								pics.get(index).getLink()
							);
					}
				});
				llProduct.addView(imageView);
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return ShopProductActivity.class.getSimpleName();
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.rl_top_left_icon )
			finish();
	}

}
