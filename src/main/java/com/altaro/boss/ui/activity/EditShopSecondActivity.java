/*
 * Runs the second step of editing a shop: it shows four horizontal picture strips (shop sign,
 * business license, environment and products) built from the CompanyInfo passed in the intent. The
 * user can add pictures from the camera or album, remove them, and, when editable, attach a link
 * to sign, environment and product pictures. Control runs from onCreate to readShopInfoFromIntent,
 * then loadShopStatus, and only then bindViews, which draws the strips. Save puts every picture
 * into allPics, uploads those without a remote key one after another, writes comma-joined keys and
 * links into shopInfo and sends them with BossApi.updateShop. Next hands shopInfo and the four
 * picture lists to EditShopThirdActivity.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.PaymentCallback;
import com.altaro.boss.api.callback.ShopActionCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 店铺信息
 * 
 */
public class EditShopSecondActivity extends BaseActivity implements OnClickListener {
	/**
	 * Hidden inputs that showLinkPopup focuses to raise the keyboard: the first for sign links
	 * (code 1), the second for environment links (code 2) and the third for every other code; the
	 * popup's dismiss listener also hides the keyboard from them.
	 */
	EditText hiddenFirstInput;
	EditText hiddenSecondInput;
	EditText hiddenThirdInput;
	/**
	 * Used only as one more view to hide the keyboard from when the link popup closes.
	 */
	ScrollView scrollView;
	/**
	 * Each section pairs a HorizontalScrollView with the LinearLayout that holds its 80 dp tiles;
	 * the add methods post a fullScroll to the right so the newest tile is visible.
	 */
	private HorizontalScrollView signScroll;
	private LinearLayout signContainer;

	private HorizontalScrollView licenseScroll;
	private LinearLayout licenseContainer;

	private HorizontalScrollView environmentScroll;
	private LinearLayout environmentContainer;

	private HorizontalScrollView productScroll;
	private LinearLayout productContainer;

	/**
	 * Replaced on every showLinkPopup call, so only the most recent popup is reachable through
	 * these fields.
	 */
	private LinearLayout linkPopupLayout;
	private PopupWindow linkPopup;

	/**
	 * Tiles of the sign strip in display order, ending with a tile tagged "add" while the strip is
	 * below its limit. The remove handlers delete the same index from this list and from signPics,
	 * so the two lists must keep their picture entries at matching positions.
	 */
	ArrayList<View> signViews = new ArrayList<>();
	private ArrayList<PicItem> signPics = new ArrayList<>();

	ArrayList<View> licenseViews = new ArrayList<>();
	private ArrayList<PicItem> licensePics = new ArrayList<>();

	ArrayList<View> environmentViews = new ArrayList<>();
	private ArrayList<PicItem> environmentPics = new ArrayList<>();

	ArrayList<View> productViews = new ArrayList<>();
	private ArrayList<PicItem> productPics = new ArrayList<>();
	/**
	 * Flat list of the PicItem objects from all four sections, in the order sign, license,
	 * environment, product, built by collectAllPics. It holds the same objects as the section
	 * lists, so a setUrl made during upload also changes the section's item.
	 */
	private ArrayList<PicItem> allPics = new ArrayList<>();

	/**
	 * Request codes passed in camera/album pairs to showPicSourceDialog and reused as requestCode
	 * in onActivityResult to select the section and the source. They are public, static and not
	 * final, so all eight must stay distinct for that dispatch to work.
	 */
	public static int shopSignCameraCode = 10;
	public static int shopSignAlbumCode = 11;
	public static int licenseCameraCode = 12;
	public static int licenseAlbumCode = 13;
	public static int environmentCameraCode = 14;
	public static int environmentAlbumCode = 15;
	public static int productCameraCode = 16;
	public static int productAlbumCode = 17;

	/**
	 * Set when a save starts uploading and cleared when the upload chain finishes or an upload
	 * fails; together with publishTask it stops btn_save from starting a second chain.
	 */
	boolean saving = false;
	/**
	 * Taken from isVip in loadShopStatus and false on any failure; it gates only the link popup,
	 * not adding or removing pictures.
	 */
	boolean editable = false;
	/**
	 * Read from the "info" extra; it supplies the pictures first shown and receives the key and
	 * link strings from saveShopPics and goToThirdStep.
	 */
	CompanyInfo shopInfo;
	/**
	 * Pending updateShop request; while it is non-null, Save and Next do nothing. Each of its
	 * callbacks clears it.
	 */
	ApiRequest publishTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are not bound here: bindViews runs only after the asynchronous status request
		// answers, so that editable is already set when the strips are drawn.
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_edit_shop_second);
		AppUtils.setupWindow(this);
		readShopInfoFromIntent();
	}

	private void readShopInfoFromIntent() {
		// With no extras, or no "info" entry, shopInfo is null, so the screen shows a
		// loading-failed toast and closes without any network call.
		Bundle bundle = getIntent().getExtras();
		shopInfo = bundle != null ? (CompanyInfo) bundle.getSerializable("info") : null;
		if (shopInfo != null) {
			loadShopStatus();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	/**
	 * Expects shopInfo and editable to be set, so it is called only from the loadShopStatus
	 * callbacks. Back, Save and Next clicks are routed to onClick.
	 */
	private void bindViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scroll);
		hiddenFirstInput = (EditText) findViewById(R.id.et_hide_first);
		hiddenSecondInput = (EditText) findViewById(R.id.et_hide_second);
		hiddenThirdInput = (EditText) findViewById(R.id.et_hide_third);

		signScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_shop_sign);
		signContainer = (LinearLayout) findViewById(R.id.ll_pic_for_shop_sign);

		licenseScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_business_license);
		licenseContainer = (LinearLayout) findViewById(R.id.ll_pic_for_business_license);

		environmentScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_shop_environment);
		environmentContainer = (LinearLayout) findViewById(R.id.ll_pic_for_shop_environment);

		productScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_shop_product);
		productContainer = (LinearLayout) findViewById(R.id.ll_pic_for_shop_product);
		showSignPictures();
		showLicensePictures();
		showEnvironmentPictures();
		showProductPictures();
	}

	/**
	 * Builds the sign strip from shopInfo. The sign image is one string, so the strip starts with
	 * zero or one picture. Each tile is tagged with its PicItem, and the click handlers read that
	 * tag at click time rather than capturing the item.
	 */
	private void showSignPictures() {
		signContainer.removeAllViews();

		String shopMainImage = shopInfo.getShopMainImageBak();
		// A null or empty value gives a zero-length array, so the loop is skipped and only the add
		// tile is built; any other value becomes a one-element array.
		String[] shopMainImages = shopMainImage != null && !shopMainImage.equals("") ? new String[1] : new String[0];
		if (shopMainImages.length > 0) {
			shopMainImages[0] = shopMainImage;
		}
		// Links are stored comma-separated and paired with images by position; for example, the
		// links "a,b" with one image give that image the link "a", and the extra link is dropped.
		String links = shopInfo.getShopMainLink();
		String[] allLinks = new String[0];
		if (links != null) {
			allLinks = links.split(",");
		}

		for (int i = 0; i < shopMainImages.length; i++) {
			final PicItem signPic = new PicItem();
			signPic.setUrl(shopMainImages[i]);
			if (allLinks.length > i) {
				signPic.setLink(allLinks[i]);
			}
			signPics.add(signPic);
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			final SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);
			itemView.setTag(signPic);

			// The stored value is appended to ApiConfig.getToken() to form the address the image
			// loader fetches.
			ImageLoaderHelper.displayImage(sdvPic, ApiConfig.getToken() + shopMainImages[i]);
			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;

						// Opens the link editor only for editable users; code 1 tells
						// showLinkPopup to focus hiddenFirstInput.
						if (editable) {
							showLinkPopup(itemView, tag, 1);
						}
					}
				}
			});
			ivMinusPic.setVisibility(View.VISIBLE);
			ivMinusPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;
						// Scans the whole list and keeps the last match, testing the remote key
						// first and falling back to url when the tag has no key; for example, two
						// items with the same url resolve to the higher index.
						int index = -1;
						for (int i = 0; i < signPics.size(); i++) {
							if (tag.getRemoteKey() != null && tag.getRemoteKey().equals(signPics.get(i).remoteKey)) {
								index = i;
							} else if (tag.getUrl() != null && tag.getUrl().equals(signPics.get(i).url)) {
								index = i;
							}
						}
						if (index != -1) {
							// The same index is removed from the view list and the picture list,
							// relying on the rule that their picture entries line up.
							signViews.remove(index);
							PicItem waitingDelPic = signPics.remove(index);
							AppUtils.deleteFile(waitingDelPic.url);
							refreshSignViews();
							// A full strip has no add tile, so dropping to exactly one below the
							// limit appends one through addSignPic(null). If the limit is 1, the
							// count 0 also equals limit minus 1, but refreshSignViews has already
							// built an add tile for the emptied strip, and the size != 0 test
							// keeps out a second one.
							if (signPics.size() == ApiConfig.typeOne - 1 && signPics.size() != 0) {
								addSignPic(null);
							}
						}
					}
				}
			});
			signContainer.addView(itemView);
			signViews.add(itemView);

		}

		// The add tile exists only while the strip is below ApiConfig.typeOne. Its "add" tag is
		// what addSignPic looks for when it turns this tile into a picture tile.
		if (shopMainImages.length < ApiConfig.typeOne) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			final SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(shopSignCameraCode, shopSignAlbumCode);
				}
			});
			signContainer.addView(itemView);
			signViews.add(itemView);
		}
	}

	/**
	 * Same construction as the sign strip, but license pictures carry no links, and tapping one
	 * opens ImagePreviewActivity whatever the value of editable.
	 */
	private void showLicensePictures() {
		licenseContainer.removeAllViews();
		String licenceImage = shopInfo.getLicenceImageBak();
		String[] licenceImages = licenceImage != null && !licenceImage.equals("") ? new String[1] : new String[0];
		if (licenceImages.length > 0) {
			licenceImages[0] = licenceImage;
		}

		for (int i = 0; i < licenceImages.length; i++) {
			final PicItem signPic = new PicItem();
			signPic.setUrl(licenceImages[i]);
			licensePics.add(signPic);
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);
			itemView.setTag(signPic);

			// The remote value is appended to the token just as for the sign strip.
			ImageLoaderHelper.displayImage(sdvPic, ApiConfig.getToken() + licenceImages[i]);
			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;

						// Finds the tapped item's position by the same last-match scan as the
						// remove handler, so the preview can open at that picture.
						int index = -1;
						for (int i = 0; i < licensePics.size(); i++) {
							if (tag.getRemoteKey() != null && tag.getRemoteKey().equals(licensePics.get(i).remoteKey)) {
								index = i;
							} else if (tag.getUrl() != null && tag.getUrl().equals(licensePics.get(i).url)) {
								index = i;
							}
						}

						Intent intent = new Intent(EditShopSecondActivity.this, ImagePreviewActivity.class);
						// The preview receives the whole license list; "position" is added only
						// when a match was found.
						intent.putExtra("pic", licensePics);
						if (index != -1) {
							intent.putExtra("position", index);
						}
						startActivity(intent);
					}
				}
			});
			ivMinusPic.setVisibility(View.VISIBLE);
			ivMinusPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;
						int index = -1;
						for (int i = 0; i < licensePics.size(); i++) {
							if (tag.getRemoteKey() != null && tag.getRemoteKey().equals(licensePics.get(i).remoteKey)) {
								index = i;
							} else if (tag.getUrl() != null && tag.getUrl().equals(licensePics.get(i).url)) {
								index = i;
							}
						}
						// Removal keeps the view list and the picture list aligned, rebuilds the
						// container, and restores an add tile when a full strip loses one picture.
						if (index != -1) {
							licenseViews.remove(index);
							PicItem waitingDelPic = licensePics.remove(index);
							AppUtils.deleteFile(waitingDelPic.url);
							refreshLicenseViews();
							if (licensePics.size() == ApiConfig.typeOne - 1 && licensePics.size() != 0) {
								addLicensePic(null);
							}
						}
					}
				}
			});
			licenseContainer.addView(itemView);
			licenseViews.add(itemView);

		}

		// The license strip uses the same ApiConfig.typeOne limit as the sign strip.
		if (licenceImages.length < ApiConfig.typeOne) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(licenseCameraCode, licenseAlbumCode);
				}
			});
			licenseContainer.addView(itemView);
			licenseViews.add(itemView);
		}
	}

	/**
	 * Builds the environment strip from getPhotos(), which may hold several pictures; a null array
	 * is treated as empty. The limit here is ApiConfig.spanCount, and link edits use popup code 2.
	 */
	private void showEnvironmentPictures() {
		environmentContainer.removeAllViews();
		String[] photos = shopInfo.getPhotos();
		if (photos == null) {
			photos = new String[0];
		}
		// Links pair with photos by position; for example, the links "x,0" with three photos set
		// links on the first two, and the third has none.
		String links = shopInfo.getShopImageLink();
		String[] allLinks = new String[0];
		if (links != null) {
			allLinks = links.split(",");
		}

		for (int i = 0; i < photos.length; i++) {
			final PicItem signPic = new PicItem();
			signPic.setUrl(photos[i]);
			if (allLinks.length > i) {
				signPic.setLink(allLinks[i]);
			}
			environmentPics.add(signPic);
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);
			itemView.setTag(signPic);

			ImageLoaderHelper.displayImage(sdvPic, ApiConfig.getToken() + photos[i]);
			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;

						// Code 2 makes showLinkPopup raise the keyboard through hiddenSecondInput.
						if (editable) {
							showLinkPopup(itemView, tag, 2);
						}
					}
				}
			});
			ivMinusPic.setVisibility(View.VISIBLE);
			ivMinusPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;
						int index = -1;
						for (int i = 0; i < environmentPics.size(); i++) {
							if (tag.getRemoteKey() != null && tag.getRemoteKey().equals(environmentPics.get(i).remoteKey)) {
								index = i;
							} else if (tag.getUrl() != null && tag.getUrl().equals(environmentPics.get(i).url)) {
								index = i;
							}
						}
						if (index != -1) {
							environmentViews.remove(index);
							PicItem waitingDelPic = environmentPics.remove(index);
							AppUtils.deleteFile(waitingDelPic.url);
							refreshEnvironmentViews();
							// The add tile is restored when the count falls to ApiConfig.spanCount
							// minus 1, which mirrors the sign strip's rule.
							if (environmentPics.size() == ApiConfig.spanCount - 1 && environmentPics.size() != 0) {
								addEnvironmentPic(null);
							}
						}
					}
				}
			});
			environmentContainer.addView(itemView);
			environmentViews.add(itemView);
		}

		// The add tile is shown only while the count of photos is below ApiConfig.spanCount.
		if (photos.length < ApiConfig.spanCount) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(environmentCameraCode, environmentAlbumCode);
				}
			});
			environmentContainer.addView(itemView);
			environmentViews.add(itemView);
		}
	}

	/**
	 * Builds the product strip from getGoodsImageList(), treating null as empty; the limit is
	 * ApiConfig.timeoutSeconds and link edits use popup code 3.
	 */
	private void showProductPictures() {
		productContainer.removeAllViews();
		String[] goodsImages = shopInfo.getGoodsImageList();
		if (goodsImages == null) {
			goodsImages = new String[0];
		}
		String links = shopInfo.getGoodsLink();
		String[] allLinks = new String[0];
		if (links != null) {
			allLinks = links.split(",");
		}

		for (int i = 0; i < goodsImages.length; i++) {
			final PicItem signPic = new PicItem();
			signPic.setUrl(goodsImages[i]);
			if (allLinks.length > i) {
				signPic.setLink(allLinks[i]);
			}
			productPics.add(signPic);
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);
			itemView.setTag(signPic);

			ImageLoaderHelper.displayImage(sdvPic, ApiConfig.getToken() + goodsImages[i]);
			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;
						// Code 3 (and any code other than 1 or 2) sends keyboard focus to
						// hiddenThirdInput.
						if (editable) {
							showLinkPopup(itemView, tag, 3);
						}
					}
				}
			});
			ivMinusPic.setVisibility(View.VISIBLE);
			ivMinusPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Object object = itemView.getTag();
					if (object != null && object instanceof PicItem) {
						PicItem tag = (PicItem) object;
						int index = -1;
						for (int i = 0; i < productPics.size(); i++) {
							if (tag.getRemoteKey() != null && tag.getRemoteKey().equals(productPics.get(i).remoteKey)) {
								index = i;
							} else if (tag.getUrl() != null && tag.getUrl().equals(productPics.get(i).url)) {
								index = i;
							}
						}
						if (index != -1) {
							productViews.remove(index);
							PicItem waitingDelPic = productPics.remove(index);
							AppUtils.deleteFile(waitingDelPic.url);
							refreshProductViews();
							// The add tile is restored when the count falls to
							// ApiConfig.timeoutSeconds minus 1.
							if (productPics.size() == ApiConfig.timeoutSeconds - 1 && productPics.size() != 0) {
								addProductPic(null);
							}
						}
					}
				}
			});
			productContainer.addView(itemView);
			productViews.add(itemView);
		}

		// The add tile is shown only while the count of goods images is below
		// ApiConfig.timeoutSeconds.
		if (goodsImages.length < ApiConfig.timeoutSeconds) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(productCameraCode, productAlbumCode);
				}
			});
			productContainer.addView(itemView);
			productViews.add(itemView);
		}
	}

	/**
	 * Redraws the strip after a removal by re-adding the remaining tiles. If no tile is left, it
	 * builds a fresh add tile and records it in signViews so the list and the container stay in
	 * step.
	 */
	private void refreshSignViews() {
		signContainer.removeAllViews();
		if (signViews.size() > 0) {
			addSignViews();
		} else {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(shopSignCameraCode, shopSignAlbumCode);
				}
			});
			signContainer.addView(itemView);
			signViews.add(itemView);
		}
	}

	/**
	 * License version of refreshSignViews; an emptied strip again gets a single add tile.
	 */
	private void refreshLicenseViews() {
		licenseContainer.removeAllViews();
		if (licenseViews.size() > 0) {
			addLicenseViews();
		} else {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(licenseCameraCode, licenseAlbumCode);
				}
			});
			licenseContainer.addView(itemView);
			licenseViews.add(itemView);
		}
	}

	/**
	 * Environment version of refreshSignViews.
	 */
	private void refreshEnvironmentViews() {
		environmentContainer.removeAllViews();
		if (environmentViews.size() > 0) {
			addEnvironmentViews();
		} else {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(environmentCameraCode, environmentAlbumCode);
				}
			});
			environmentContainer.addView(itemView);
			environmentViews.add(itemView);
		}
	}

	/**
	 * Product version of refreshSignViews.
	 */
	private void refreshProductViews() {
		productContainer.removeAllViews();
		if (productViews.size() > 0) {
			addProductViews();
		} else {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);

			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			itemView.setTag("add");

			sdvPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(productCameraCode, productAlbumCode);
				}
			});
			productContainer.addView(itemView);
			productViews.add(itemView);
		}
	}

	/**
	 * Re-attaches the tiles in list order. The container must be cleared first, because Android
	 * refuses to add a view that already has a parent.
	 */
	public void addSignViews() {
		for (int i = 0; i < signViews.size(); i++) {
			signContainer.addView(signViews.get(i));
		}
	}

	public void addLicenseViews() {
		for (int i = 0; i < licenseViews.size(); i++) {
			licenseContainer.addView(licenseViews.get(i));
		}
	}

	public void addEnvironmentViews() {
		for (int i = 0; i < environmentViews.size(); i++) {
			environmentContainer.addView(environmentViews.get(i));
		}
	}

	public void addProductViews() {
		for (int i = 0; i < productViews.size(); i++) {
			productContainer.addView(productViews.get(i));
		}
	}

	/**
	 * Has two roles. With an item, it turns the trailing "add" tile into a picture tile that shows
	 * the local file. With null, it skips that part. In both cases it then appends a new add tile
	 * if the picture count is still below the limit, and scrolls to the end.
	 */
	private void addSignPic(PicItem signPic) {
		if (signPic != null) {
			// Requires signViews to be non-empty. If the last tile is not tagged "add", the
			// picture is not drawn, although it is already in signPics.
			final RelativeLayout itemView = (RelativeLayout) signViews.get(signViews.size() - 1);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);

			if ("add".equals(itemView.getTag())) {
				ImageLoaderHelper.displayImage(sdvPic, "file://" + signPic.getUrl());

				itemView.setTag(signPic);
				sdvPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;

							if (editable) {
								showLinkPopup(itemView, tag, 1);
							}
						}
					}
				});
				ivMinusPic.setVisibility(View.VISIBLE);
				ivMinusPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;
							int index = -1;
							for (int i = 0; i < signPics.size(); i++) {
								// On tiles made here, matching uses url only, so tag.getUrl() must
								// be non-null for the remove handler to work.
								if (tag.getUrl().equals(signPics.get(i).url)) {
									index = i;
								}
							}
							if (index != -1) {
								signViews.remove(index);
								PicItem waitingDelPic = signPics.remove(index);
								AppUtils.deleteFile(waitingDelPic.url);
								refreshSignViews();
								if (signPics.size() == ApiConfig.typeOne - 1 && signPics.size() != 0) {
									addSignPic(null);
								}
							}
						}
					}
				});
			}
		}

		// The count check comes after any conversion, so it sees the list that already includes
		// the new picture. For example, with a limit of 1 and one sign picture, no new add tile is
		// created.
		if (signPics.size() < ApiConfig.typeOne) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			itemView.setTag("add");

			// The new add tile takes the click on the whole tile rather than on its drawee, unlike
			// the add tiles built in showSignPictures.
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(shopSignCameraCode, shopSignAlbumCode);
				}
			});

			signContainer.addView(itemView);
			signViews.add(itemView);
		}
		// Posting defers the scroll until after the new tile is laid out, so fullScroll reaches
		// the new right edge.
		signScroll.post(new Runnable() {
			@Override
			public void run() {
				signScroll.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * License version of addSignPic: tapping a converted tile opens the preview instead of the
	 * link popup.
	 */
	private void addLicensePic(PicItem signPic) {
		if (signPic != null) {
			final RelativeLayout itemView = (RelativeLayout) licenseViews.get(licenseViews.size() - 1);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);

			if ("add".equals(itemView.getTag())) {
				ImageLoaderHelper.displayImage(sdvPic, "file://" + signPic.getUrl());

				itemView.setTag(signPic);
				sdvPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;
							int index = -1;
							for (int i = 0; i < licensePics.size(); i++) {
								// Matches by url only; the position found becomes the preview's
								// starting picture when it is not -1.
								if (tag.getUrl().equals(licensePics.get(i).url)) {
									index = i;
								}
							}

							Intent intent = new Intent(EditShopSecondActivity.this, ImagePreviewActivity.class);
							intent.putExtra("pic", licensePics);
							if (index != -1) {
								intent.putExtra("position", index);
							}
							startActivity(intent);
						}
					}
				});
				ivMinusPic.setVisibility(View.VISIBLE);
				ivMinusPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;
							int index = -1;
							for (int i = 0; i < licensePics.size(); i++) {
								if (tag.getUrl().equals(licensePics.get(i).url)) {
									index = i;
								}
							}
							if (index != -1) {
								licenseViews.remove(index);
								PicItem waitingDelPic = licensePics.remove(index);
								AppUtils.deleteFile(waitingDelPic.url);
								refreshLicenseViews();
								if (licensePics.size() == ApiConfig.typeOne - 1 && licensePics.size() != 0) {
									addLicensePic(null);
								}
							}
						}
					}
				});
			}
		}

		// Same limit as the sign strip, ApiConfig.typeOne.
		if (licensePics.size() < ApiConfig.typeOne) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			itemView.setTag("add");

			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(licenseCameraCode, licenseAlbumCode);
				}
			});

			licenseContainer.addView(itemView);
			licenseViews.add(itemView);
		}
		licenseScroll.post(new Runnable() {
			@Override
			public void run() {
				licenseScroll.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Environment version of addSignPic, with the limit ApiConfig.spanCount and popup code 2.
	 */
	private void addEnvironmentPic(PicItem signPic) {
		if (signPic != null) {
			final RelativeLayout itemView = (RelativeLayout) environmentViews.get(environmentViews.size() - 1);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);

			if ("add".equals(itemView.getTag())) {
				ImageLoaderHelper.displayImage(sdvPic, "file://" + signPic.getUrl());

				itemView.setTag(signPic);
				sdvPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;

							if (editable) {
								showLinkPopup(itemView, tag, 2);
							}
						}
					}
				});
				ivMinusPic.setVisibility(View.VISIBLE);
				ivMinusPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;
							int index = -1;
							for (int i = 0; i < environmentPics.size(); i++) {
								if (tag.getUrl().equals(environmentPics.get(i).url)) {
									index = i;
								}
							}
							if (index != -1) {
								environmentViews.remove(index);
								PicItem waitingDelPic = environmentPics.remove(index);
								AppUtils.deleteFile(waitingDelPic.url);
								refreshEnvironmentViews();
								if (environmentPics.size() == ApiConfig.spanCount - 1 && environmentPics.size() != 0) {
									addEnvironmentPic(null);
								}
							}
						}
					}
				});
			}
		}

		// A new add tile is appended only while the environment count is below
		// ApiConfig.spanCount.
		if (environmentPics.size() < ApiConfig.spanCount) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			itemView.setTag("add");

			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(environmentCameraCode, environmentAlbumCode);
				}
			});

			environmentContainer.addView(itemView);
			environmentViews.add(itemView);
		}
		environmentScroll.post(new Runnable() {
			@Override
			public void run() {
				environmentScroll.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Product version of addSignPic, with the limit ApiConfig.timeoutSeconds and popup code 3.
	 */
	private void addProductPic(PicItem signPic) {
		if (signPic != null) {
			final RelativeLayout itemView = (RelativeLayout) productViews.get(productViews.size() - 1);
			SimpleDraweeView sdvPic = (SimpleDraweeView) itemView.findViewById(R.id.sdv_pic);
			ImageView ivMinusPic = (ImageView) itemView.findViewById(R.id.iv_minus_pic);

			if ("add".equals(itemView.getTag())) {
				ImageLoaderHelper.displayImage(sdvPic, "file://" + signPic.getUrl());

				itemView.setTag(signPic);
				sdvPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;

							if (editable) {
								showLinkPopup(itemView, tag, 3);
							}
						}
					}
				});
				ivMinusPic.setVisibility(View.VISIBLE);
				ivMinusPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Object object = itemView.getTag();
						if (object != null && object instanceof PicItem) {
							PicItem tag = (PicItem) object;
							int index = -1;
							for (int i = 0; i < productPics.size(); i++) {
								if (tag.getUrl().equals(productPics.get(i).url)) {
									index = i;
								}
							}
							if (index != -1) {
								productViews.remove(index);
								PicItem waitingDelPic = productPics.remove(index);
								AppUtils.deleteFile(waitingDelPic.url);
								refreshProductViews();
								if (productPics.size() == ApiConfig.timeoutSeconds - 1 && productPics.size() != 0) {
									addProductPic(null);
								}
							}
						}
					}
				});
			}
		}

		// A new add tile is appended only while the product count is below
		// ApiConfig.timeoutSeconds.
		if (productPics.size() < ApiConfig.timeoutSeconds) {
			final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
			params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
			itemView.setLayoutParams(params);
			itemView.setTag("add");

			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showPicSourceDialog(productCameraCode, productAlbumCode);
				}
			});

			productContainer.addView(itemView);
			productViews.add(itemView);
		}
		productScroll.post(new Runnable() {
			@Override
			public void run() {
				productScroll.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Shows a bottom sheet with camera and album buttons. code1 goes to addCameraPic and code2 to
	 * launchAlbum, and each button closes the dialog after starting its action.
	 */
	public void showPicSourceDialog(final int code1, final int code2) {
		final Dialog dialog = new Dialog(EditShopSecondActivity.this, R.style.MainDialog);
		final View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The width is set to the display width so the sheet spans the screen, and the changed
		// attributes are applied back to the window.
		params.width = getWindowManager().getDefaultDisplay().getWidth();

		dialog.setCanceledOnTouchOutside(true);

		dialog.onWindowAttributesChanged(params);
		window.setAttributes(params);

		Button btnCamera = (Button) view.findViewById(R.id.btn_camera);
		Button btnAlbum = (Button) view.findViewById(R.id.btn_album);

		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addCameraPic(code1);
				dialog.dismiss();
			}
		});

		btnAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				launchAlbum(code2);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void addCameraPic(int cameraCode) {
		// 启动相机程序
		PicItem pic = new PicItem();
		// A placeholder item pointing at a new temp file is added to the section's list before the
		// camera starts. onActivityResult then treats the last item of that list as the captured
		// photo. An unknown code adds nothing but still opens the camera.
		pic.setPath(AppUtils.getTempImageFile(this).getPath());
		if (cameraCode == shopSignCameraCode) {
			signPics.add(pic);
		} else if (cameraCode == licenseCameraCode) {
			licensePics.add(pic);
		} else if (cameraCode == environmentCameraCode) {
			environmentPics.add(pic);
		} else if (cameraCode == productCameraCode) {
			productPics.add(pic);
		}
		// The item's url is what the camera receives here and what onActivityResult later
		// validates and compresses.
		AppUtils.openCamera(this, pic.getUrl(), cameraCode);
	}

	public void launchAlbum(int albumCode) {
		// No item is created here; the album result is copied into a new item in onActivityResult.
		AppUtils.openAlbum(this, albumCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch uses requestCode alone; resultCode is never checked. Album branches need
		// non-null data, while camera branches check the placeholder file instead.
		super.onActivityResult(requestCode, resultCode, data);
		// Album path: copies the chosen content into a new temp file, appends an item for it,
		// compresses it in place with 100 as the quality argument, and fills a tile 300 ms later.
		if (requestCode == shopSignAlbumCode) {
			if (data != null) {
				Uri imageUri = data.getData();
				InputStream inputStream = null;
				try {
					String savePath = AppUtils.getTempImageFile(this).getPath();
					inputStream = getContentResolver().openInputStream(imageUri);
					try {
						AppUtils.saveStreamToFile(inputStream, savePath);
					} finally {
						inputStream.close();
					}
					final PicItem signPic = new PicItem();
					signPic.setPath(savePath);
					signPics.add(signPic);
					AppUtils.compressImage(signPic.getUrl(), signPic.getUrl(), 100);
					// The tile update is posted on the strip's scroll view with a 300 ms delay, so
					// addSignPic runs later on the main thread.
					signScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addSignPic(signPic);
						}
					}, 300);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == shopSignCameraCode) {
			try {
				// Camera path: the placeholder appended by addCameraPic is the last item. If its
				// file does not pass isValidImage, the item is removed so the list again matches
				// the tiles.
				final PicItem pic = signPics.get(signPics.size() - 1);
				if (AppUtils.isValidImage(pic.getUrl())) {
					AppUtils.compressImage(pic.getUrl(), pic.getUrl(), 100);
					signScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addSignPic(pic);
						}
					}, 300);
				} else {
					signPics.remove(signPics.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				// Catches, among other errors, get(-1) on an empty list; the size check keeps the
				// cleanup from throwing in turn.
				if (signPics.size() > 0) {
					signPics.remove(signPics.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		} else if (requestCode == licenseAlbumCode) {
			if (data != null) {
				Uri imageUri = data.getData();
				InputStream inputStream = null;
				try {
					String savePath = AppUtils.getTempImageFile(this).getPath();
					inputStream = getContentResolver().openInputStream(imageUri);
					try {
						AppUtils.saveStreamToFile(inputStream, savePath);
					} finally {
						inputStream.close();
					}
					final PicItem signPic = new PicItem();
					signPic.setPath(savePath);
					licensePics.add(signPic);
					AppUtils.compressImage(signPic.getUrl(), signPic.getUrl(), 100);
					licenseScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addLicensePic(signPic);
						}
					}, 300);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == licenseCameraCode) {
			try {
				final PicItem pic = licensePics.get(licensePics.size() - 1);
				if (AppUtils.isValidImage(pic.getUrl())) {
					AppUtils.compressImage(pic.getUrl(), pic.getUrl(), 100);
					licenseScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addLicensePic(pic);
						}
					}, 300);
				} else {
					licensePics.remove(licensePics.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				if (licensePics.size() > 0) {
					licensePics.remove(licensePics.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		} else if (requestCode == environmentAlbumCode) {
			if (data != null) {
				Uri imageUri = data.getData();
				InputStream inputStream = null;
				try {
					String savePath = AppUtils.getTempImageFile(this).getPath();
					inputStream = getContentResolver().openInputStream(imageUri);
					try {
						AppUtils.saveStreamToFile(inputStream, savePath);
					} finally {
						inputStream.close();
					}
					final PicItem signPic = new PicItem();
					signPic.setPath(savePath);
					environmentPics.add(signPic);
					AppUtils.compressImage(signPic.getUrl(), signPic.getUrl(), 100);
					environmentScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addEnvironmentPic(signPic);
						}
					}, 300);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == environmentCameraCode) {
			try {
				final PicItem pic = environmentPics.get(environmentPics.size() - 1);
				if (AppUtils.isValidImage(pic.getUrl())) {
					AppUtils.compressImage(pic.getUrl(), pic.getUrl(), 100);
					environmentScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addEnvironmentPic(pic);
						}
					}, 300);
				} else {
					environmentPics.remove(environmentPics.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				if (environmentPics.size() > 0) {
					environmentPics.remove(environmentPics.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		} else if (requestCode == productAlbumCode) {
			if (data != null) {
				Uri imageUri = data.getData();
				InputStream inputStream = null;
				try {
					String savePath = AppUtils.getTempImageFile(this).getPath();
					inputStream = getContentResolver().openInputStream(imageUri);
					try {
						AppUtils.saveStreamToFile(inputStream, savePath);
					} finally {
						inputStream.close();
					}
					final PicItem signPic = new PicItem();
					signPic.setPath(savePath);
					productPics.add(signPic);
					AppUtils.compressImage(signPic.getUrl(), signPic.getUrl(), 100);
					productScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addProductPic(signPic);
						}
					}, 300);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		} else if (requestCode == productCameraCode) {
			try {
				final PicItem pic = productPics.get(productPics.size() - 1);
				if (AppUtils.isValidImage(pic.getUrl())) {
					AppUtils.compressImage(pic.getUrl(), pic.getUrl(), 100);
					productScroll.postDelayed(new Runnable() {

						@Override
						public void run() {
							addProductPic(pic);
						}
					}, 300);
				} else {
					productPics.remove(productPics.size() - 1);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			} catch (Exception e) {
				if (productPics.size() > 0) {
					productPics.remove(productPics.size() - 1);
				}
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		}
	}

	/**
	 * Hooks required by BaseActivity; this screen does nothing in them.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		// Fixed page name returned to BaseActivity.
		return "EditShopSecondActivity";
	}

	@Override
	public void onClick(View v) {
		// Leaving through the top-left icon first stops uploads through UploadManager, then passes
		// every item's url to AppUtils.deleteFile, then closes the screen.
		if (v.getId() == R.id.rl_top_left_icon) {
			UploadManager.getInstance().shutdown();
			for (int i = 0; i < signPics.size(); i++) {
				AppUtils.deleteFile(signPics.get(i).getUrl());
			}
			for (int i = 0; i < licensePics.size(); i++) {
				AppUtils.deleteFile(licensePics.get(i).getUrl());
			}
			for (int i = 0; i < environmentPics.size(); i++) {
				AppUtils.deleteFile(environmentPics.get(i).getUrl());
			}
			for (int i = 0; i < productPics.size(); i++) {
				AppUtils.deleteFile(productPics.get(i).getUrl());
			}
			finish();
		} else if (v.getId() == R.id.btn_save) {
			// Saving needs no chain or request in progress, exactly one sign picture and exactly
			// one license picture; the order of the checks decides which toast appears when both
			// are wrong.
			if (!saving && publishTask == null) {
				if (signPics.size() == 1) {
					if (licensePics.size() == 1) {
						collectAllPics();
						saving = true;
						uploadNextPic(0, false);
					} else {
						ToastUtils.showResId(R.string.toast_no_business_license_picture_upload_error);
					}
				} else {
					ToastUtils.showResId(R.string.toast_no_shop_sign_picture_upload_error);
				}
			}
		} else if (v.getId() == R.id.btn_next) {
			// Next checks only the sign count; license pictures are not required to move to the
			// third step.
			if (publishTask == null) {
				if (signPics.size() == 1) {
					goToThirdStep();
				} else {
					ToastUtils.showResId(R.string.toast_no_shop_sign_picture_upload_error);
				}
			}
		}
	}

	/**
	 * Rebuilt on each save so indexes match the current lists. For example, 1 sign, 1 license, 2
	 * environment and 0 product pictures occupy indexes 0, 1, 2 and 3.
	 */
	public void collectAllPics() {
		allPics.clear();
		for (int i = 0; i < signPics.size(); i++) {
			allPics.add(signPics.get(i));
		}
		for (int j = 0; j < licensePics.size(); j++) {
			allPics.add(licensePics.get(j));
		}
		for (int k = 0; k < environmentPics.size(); k++) {
			allPics.add(environmentPics.get(k));
		}
		for (int l = 0; l < productPics.size(); l++) {
			allPics.add(productPics.get(l));
		}
	}

	/**
	 * 从 index 开始上传尚未上传的图片，全部上传后保存并提交店铺信息
	 */
	public void uploadNextPic(int index, boolean uploadOnly) {
		// Reached when the last upload's success handler calls with index equal to the size, and
		// also on a save with an empty allPics.
		if (index >= allPics.size()) {
			saveShopPics();
			submitShopInfo();
			// saving is cleared as soon as the request is sent; from then on, publishTask is what
			// blocks another save.
			saving = false;
		} else {
			// Skips items that already have a non-empty remote key. If the skip passes the last
			// item, the save finishes inside the loop. For example, three items with keys on all
			// three submit at index 2, and no upload follows; keys only on 0 and 1 stop the loop
			// at 2, which is uploaded.
			while (index < allPics.size() && allPics.get(index).getRemoteKey() != null && !allPics.get(index).getRemoteKey().equals("")) {
				if (index == allPics.size() - 1) {
					saveShopPics();
					submitShopInfo();
					saving = false;
				}
				index++;
			}
			if (index <= allPics.size() - 1) {
				// Only one upload is in flight at a time; the next one starts from this upload's
				// success callback.
				uploadPic(index, uploadOnly, allPics.get(index).url);
			}
		}
	}

	/**
	 * Uploads the item's url through UploadManager. On success, the callback checks that the
	 * reported path is the one requested before moving on.
	 */
	public void uploadPic(final int index, final boolean uploadOnly, final String url) {
		showSaveProgress();
		UploadManager.getInstance().upload(this, url, uploadOnly, new UploadManager.UploadListener() {
			@Override
			public void onSuccess(String uploadImgPath, String savePath, String imgUrl) {
				// A matching path stores imgUrl on the shared item and continues with index + 1. A
				// null or different path retries the same index with that item's current url.
				if (uploadImgPath != null && uploadImgPath.equals(url)) {
					allPics.get(index).setUrl(imgUrl);
					uploadNextPic(index + 1, uploadOnly);
				} else { // uploadImgPath值为空，或者与item定位点path不一致
					uploadPic(index, uploadOnly, allPics.get(index).url);
				}
			}

			@Override
			public void onError(String oldUrl, String errorInfo) {
				// On error the chain stops: nothing is submitted, and saving is cleared so Save
				// can be pressed again.
				hideProgress(0);
				saving = false;
			}
		});
	}

	/**
	 * Writes each section into shopInfo as comma-joined strings: sign keys into ShopMainImageBak,
	 * license into LicenceImageBak, environment into ShopImageBak, product into GoodsImageBak. The
	 * sign, environment and product links go into ShopMainLink, ShopImageLink and GoodsLink.
	 */
	public void saveShopPics() {
		// Because allPics holds the same objects, each section item matches at least itself, and
		// its url is overwritten with the remote key of the last matching allPics entry.
		for (int i = 0; i < signPics.size(); i++) {
			for (int k = 0; k < allPics.size(); k++) {
				if (signPics.get(i).getUrl() != null && signPics.get(i).getUrl().equals(allPics.get(k).getUrl())) {
					signPics.get(i).setUrl(allPics.get(k).getRemoteKey());
				}
			}
		}
		// Joins keys with commas between them; for example, keys a, b and c give "a,b,c", one key
		// gives "a", and an empty list gives "". A null key is appended as the text null.
		StringBuilder signBuilder = new StringBuilder();
		for (int j = 0; j < signPics.size(); j++) {
			if ((j != signPics.size() - 1) && (signPics.size() != 1)) {
				signBuilder.append(signPics.get(j).getRemoteKey());
				signBuilder.append(",");
			} else {
				signBuilder.append(signPics.get(j).getRemoteKey());
			}
		}
		shopInfo.setShopMainImageBak(signBuilder.toString());

		for (int i = 0; i < licensePics.size(); i++) {
			for (int k = 0; k < allPics.size(); k++) {
				if (licensePics.get(i).getUrl() != null && licensePics.get(i).getUrl().equals(allPics.get(k).getUrl())) {
					licensePics.get(i).setUrl(allPics.get(k).getRemoteKey());
				}
			}
		}
		StringBuilder licenseBuilder = new StringBuilder();
		for (int j = 0; j < licensePics.size(); j++) {
			if ((j != licensePics.size() - 1) && (licensePics.size() != 1)) {
				licenseBuilder.append(licensePics.get(j).getRemoteKey());
				licenseBuilder.append(",");
			} else {
				licenseBuilder.append(licensePics.get(j).getRemoteKey());
			}
		}
		shopInfo.setLicenceImageBak(licenseBuilder.toString());

		for (int i = 0; i < environmentPics.size(); i++) {
			for (int k = 0; k < allPics.size(); k++) {
				if (environmentPics.get(i).getUrl() != null && environmentPics.get(i).getUrl().equals(allPics.get(k).getUrl())) {
					environmentPics.get(i).setUrl(allPics.get(k).getRemoteKey());
				}
			}
		}
		StringBuilder environmentBuilder = new StringBuilder();
		for (int j = 0; j < environmentPics.size(); j++) {
			if ((j != environmentPics.size() - 1) && (environmentPics.size() != 1)) {
				environmentBuilder.append(environmentPics.get(j).getRemoteKey());
				environmentBuilder.append(",");
			} else {
				environmentBuilder.append(environmentPics.get(j).getRemoteKey());
			}
		}
		shopInfo.setShopImageBak(environmentBuilder.toString());

		for (int i = 0; i < productPics.size(); i++) {
			for (int k = 0; k < allPics.size(); k++) {
				if (productPics.get(i).getUrl() != null && productPics.get(i).getUrl().equals(allPics.get(k).getUrl())) {
					productPics.get(i).setUrl(allPics.get(k).getRemoteKey());
				}
			}
		}
		StringBuilder productBuilder = new StringBuilder();
		for (int j = 0; j < productPics.size(); j++) {
			if ((j != productPics.size() - 1) && (productPics.size() != 1)) {
				productBuilder.append(productPics.get(j).getRemoteKey());
				productBuilder.append(",");
			} else {
				productBuilder.append(productPics.get(j).getRemoteKey());
			}
		}
		shopInfo.setGoodsImageBak(productBuilder.toString());

		// Link strings keep one slot per picture: an empty or null link becomes "0". For example,
		// the links "x", null and "" give "x,0,0", so positions still line up with the key string.
		StringBuilder signBuilder1 = new StringBuilder();
		for (int j = 0; j < signPics.size(); j++) {
			if (signPics.get(j).getLink() != null && !signPics.get(j).getLink().equals("")) {
				signBuilder1.append(signPics.get(j).getLink());
				if ((j != signPics.size() - 1) && (signPics.size() != 1)) {
					signBuilder1.append(",");
				}
			} else {
				signBuilder1.append("0");
				if ((j != signPics.size() - 1) && (signPics.size() != 1)) {
					signBuilder1.append(",");
				}
			}
		}
		shopInfo.setShopMainLink(signBuilder1.toString());

		StringBuilder environmentBuilder1 = new StringBuilder();
		for (int j = 0; j < environmentPics.size(); j++) {
			if (environmentPics.get(j).getLink() != null && !environmentPics.get(j).getLink().equals("")) {
				environmentBuilder1.append(environmentPics.get(j).getLink());
				if ((j != environmentPics.size() - 1) && (environmentPics.size() != 1)) {
					environmentBuilder1.append(",");
				}
			} else {
				environmentBuilder1.append("0");
				if ((j != environmentPics.size() - 1) && (environmentPics.size() != 1)) {
					environmentBuilder1.append(",");
				}
			}
		}
		shopInfo.setShopImageLink(environmentBuilder1.toString());

		StringBuilder productBuilder1 = new StringBuilder();
		for (int j = 0; j < productPics.size(); j++) {
			if (productPics.get(j).getLink() != null && !productPics.get(j).getLink().equals("")) {
				productBuilder1.append(productPics.get(j).getLink());
				if ((j != productPics.size() - 1) && (productPics.size() != 1)) {
					productBuilder1.append(",");
				}
			} else {
				productBuilder1.append("0");
				if ((j != productPics.size() - 1) && (productPics.size() != 1)) {
					productBuilder1.append(",");
				}
			}
		}
		shopInfo.setGoodsLink(productBuilder1.toString());
	}

	public void submitShopInfo() {
		// The order of these getters, not the parameter names of sendShopInfo, decides which value
		// reaches each position of updateShop. The type argument is always 1.
		sendShopInfo(shopInfo.getId(), 1, shopInfo.getShopNameBak(), shopInfo.getTagBak(), shopInfo.getTagCode(), shopInfo.getShopMainImageBak(), shopInfo.getShopMainLink(),
				shopInfo.getLicenceImageBak(), shopInfo.getShopImageBak(), shopInfo.getShopImageLink(), shopInfo.getGoodsImageBak(), shopInfo.getGoodsLink(), shopInfo.getShopDetailBak(),
				shopInfo.getShopTelBak(), shopInfo.getShoperBak(), shopInfo.getXzqhDmBak(), shopInfo.getShopAddrBak(), shopInfo.getShopDetailAddrBak(), shopInfo.getLngBak(), shopInfo.getLatBak());
	}

	public void sendShopInfo(int level, int type, String companyAddress, String companyBankName, String companyBankAccount, String licenseNo, String licensePic,
			String rankLevelBanner, String rankLevelPic, String banner, String company, String mainBussiness, String bankName, String agentUserName, String agentTel,
			String agentAddress, String bankNo, String province, String city, String district) {
		// Progress shows before the request, and every callback hides it. The returned request is
		// held in publishTask until a callback clears it.
		showSaveProgress();
		publishTask = BossApi.getInstance().updateShop(this, level, type, companyAddress, companyBankName, companyBankAccount, licenseNo, licensePic, rankLevelBanner, rankLevelPic, banner, company,
				mainBussiness, bankName, agentUserName, agentTel, agentAddress, bankNo, province, city, district,
				new ShopActionCallback() {

					@Override
					public void onSuccess(String message) {
						// On success, the save confirmation and the submit-finished handling both
						// go through AppUtils.
						AppUtils.showSaveSuccess(EditShopSecondActivity.this);
						hideProgress(0);
						publishTask = null;
						AppUtils.onSubmitFinished(EditShopSecondActivity.this);
					}

					@Override
					public void onFailure(String error) {
						hideProgress(0);
						publishTask = null;
						ToastUtils.showText(error);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress(0);
						// Shows the message text after its first colon; for example, "Error:
						// timeout" shows " timeout", and a message without a colon shows in full
						// because indexOf returns -1.
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						publishTask = null;
					}
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		// Releasing the back key performs the same cleanup as the top-left icon (stop uploads and
		// delete each item's url), then leaves the rest to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UploadManager.getInstance().shutdown();
			for (int i = 0; i < signPics.size(); i++) {
				AppUtils.deleteFile(signPics.get(i).getUrl());
			}
			for (int i = 0; i < licensePics.size(); i++) {
				AppUtils.deleteFile(licensePics.get(i).getUrl());
			}
			for (int i = 0; i < environmentPics.size(); i++) {
				AppUtils.deleteFile(environmentPics.get(i).getUrl());
			}
			for (int i = 0; i < productPics.size(); i++) {
				AppUtils.deleteFile(productPics.get(i).getUrl());
			}
			handled = super.onKeyUp(keyCode, event);
		} else {
			handled = super.onKeyUp(keyCode, event);

		}
		return handled;
	}

	/**
	 * Builds the same link strings as saveShopPics, with "0" for missing links, but does not
	 * upload or change keys. Pictures added on this screen therefore reach the next step holding
	 * local paths.
	 */
	public void goToThirdStep() {

		Intent intent = new Intent(this, EditShopThirdActivity.class);

		StringBuilder signBuilder1 = new StringBuilder();
		for (int j = 0; j < signPics.size(); j++) {
			if (signPics.get(j).getLink() != null && !signPics.get(j).getLink().equals("")) {
				signBuilder1.append(signPics.get(j).getLink());
				if ((j != signPics.size() - 1) && (signPics.size() != 1)) {
					signBuilder1.append(",");
				}
			} else {
				signBuilder1.append("0");
				if ((j != signPics.size() - 1) && (signPics.size() != 1)) {
					signBuilder1.append(",");
				}
			}
		}
		shopInfo.setShopMainLink(signBuilder1.toString());

		StringBuilder environmentBuilder1 = new StringBuilder();
		for (int j = 0; j < environmentPics.size(); j++) {
			if (environmentPics.get(j).getLink() != null && !environmentPics.get(j).getLink().equals("")) {
				environmentBuilder1.append(environmentPics.get(j).getLink());
				if ((j != environmentPics.size() - 1) && (environmentPics.size() != 1)) {
					environmentBuilder1.append(",");
				}
			} else {
				environmentBuilder1.append("0");
				if ((j != environmentPics.size() - 1) && (environmentPics.size() != 1)) {
					environmentBuilder1.append(",");
				}
			}
		}
		shopInfo.setShopImageLink(environmentBuilder1.toString());

		StringBuilder productBuilder1 = new StringBuilder();
		for (int j = 0; j < productPics.size(); j++) {
			if (productPics.get(j).getLink() != null && !productPics.get(j).getLink().equals("")) {
				productBuilder1.append(productPics.get(j).getLink());
				if ((j != productPics.size() - 1) && (productPics.size() != 1)) {
					productBuilder1.append(",");
				}
			} else {
				productBuilder1.append("0");
				if ((j != productPics.size() - 1) && (productPics.size() != 1)) {
					productBuilder1.append(",");
				}
			}
		}
		shopInfo.setGoodsLink(productBuilder1.toString());

		// The next step receives the updated shopInfo plus all four lists under separate keys.
		intent.putExtra("info", shopInfo);

		intent.putExtra("picforshopsign", signPics);
		intent.putExtra("picforbusinesslicense", licensePics);
		intent.putExtra("picforshopenvironment", environmentPics);
		intent.putExtra("picforshopproduct", productPics);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Only closes the screen; the file cleanup for back happens in onKeyUp.
		finish();
	}

	public void loadShopStatus() {
		showSaveProgress();
		// All three outcomes hide progress and call bindViews, so the strips are drawn even when
		// the status request fails. Only a loaded status can make editable true, taken from isVip;
		// the other values are ignored.
		BossApi3.getInstance().fetchUserStatus(this, new PaymentCallback() {

			@Override
			public void onPaymentLoaded(boolean isVip, boolean isPerson, boolean isEnterprise, int grade, String message) {
				hideProgress(0);
				editable = isVip;
				bindViews();
			}

			@Override
			public void onFailure(String error) {
				hideProgress(0);
				editable = false;
				bindViews();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				editable = false;
				bindViews();
			}
		});
	}

	private void showLinkPopup(final View view, final PicItem picItem, final int code) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// 是否向右边伸展
		boolean right = location[0] <= AppUtils.getScreenWidth(this) / 2;
		// The side is chosen from the tile's left screen x: on a 1080 px wide screen, x 300 is at
		// most 540, so the popup opens to the right; x 700 uses the right-aligned layout.
		if (right) {
			linkPopupLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_input_left, null);
		} else {
			linkPopupLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_input_right, null);
		}
		final EditText input = (EditText) linkPopupLayout.findViewById(R.id.et_input_link);
		// A link of "0", written by the save for empty links, shows as an empty field rather than
		// the digit.
		if (picItem.getLink() != null && !picItem.getLink().equals("0")) {
			input.setText(picItem.getLink());
			input.setSelection(picItem.getLink().length());
		}

		linkPopup = new PopupWindow(linkPopupLayout);
		getResources().getDisplayMetrics();
		// The popup is 200 dp wide and 30 dp tall.
		linkPopup.setWidth(AppUtils.dpToPx(this, 200));
		linkPopup.setHeight(AppUtils.dpToPx(this, 30));

		// 设置点击外部消失
		linkPopup.setFocusable(true);
		// Focusable plus outside-touchable lets a tap outside close the popup, which fires the
		// dismiss listener that saves the link.
		linkPopup.setOutsideTouchable(true);
		linkPopup.setBackgroundDrawable(new BitmapDrawable());

		// The second setSoftInputMode call replaces the first, so the resize mode is the one that
		// stays in effect.
		linkPopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		linkPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (right) {
			linkPopup.showAsDropDown(view, 0, 0);
		} else {
			// Shifting left by 120 dp puts the 200 dp popup's right edge at 80 dp, which lines up
			// with the right edge of the 80 dp tile.
			linkPopup.showAsDropDown(view, AppUtils.dpToPx(this, 80 + 40) * -1, 0);
		}

		// 获取焦点
		if (code == 1) {
			// One of the three hidden inputs is focused before the popup's own input, chosen by
			// code; any value other than 1 or 2 uses the third.
			hiddenFirstInput.post(new Runnable() {

				@Override
				public void run() {
					AppUtils.showKeyboard(hiddenFirstInput);
				}
			});
		} else if (code == 2) {
			hiddenSecondInput.post(new Runnable() {

				@Override
				public void run() {
					AppUtils.showKeyboard(hiddenSecondInput);
				}
			});
		} else {
			hiddenThirdInput.post(new Runnable() {

				@Override
				public void run() {
					AppUtils.showKeyboard(hiddenThirdInput);
				}
			});
		}
		input.post(new Runnable() {

			@Override
			public void run() {
				AppUtils.showKeyboard(input);
			}
		});

		// 关闭popup时保存链接并收起输入法
		linkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The trimmed text is saved on every dismissal, including an outside tap; an
				// emptied field stores "", which a later save writes as "0".
				picItem.setLink(input.getText().toString().trim());
				AppUtils.hideKeyboard(input);
				AppUtils.hideKeyboard(view);
				AppUtils.hideKeyboard(scrollView);
				AppUtils.hideKeyboard(hiddenFirstInput);
				AppUtils.hideKeyboard(hiddenSecondInput);
				AppUtils.hideKeyboard(hiddenThirdInput);
				// After the keyboard is hidden from every view that may hold it, the window is
				// restored through AppUtils.resetWindow.
				AppUtils.resetWindow(EditShopSecondActivity.this);
			}
		});

	}

}
