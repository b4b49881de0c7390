/*
 * Runs the second step of a new-shop application. It gathers shop sign, business license,
 * environment and product pictures from the camera or the album, lets the user attach a typed link
 * to pictures other than licenses when the account status allows, and forwards everything to
 * AddShopThirdActivity. onCreate reads the CompanyInfo extra and fetchShopConfig asks for the user
 * status; only the status callback builds the picture slots through bindViews. A picker dialog
 * leads to capturePhoto or pickFromAlbum, onActivityResult copies or checks the image file, and a
 * delayed addXxxPicture call fills the group's trailing empty slot and appends a new one while the
 * group is under its limit.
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
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.PaymentCallback;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Each picture group keeps two lists, one of slot views and one of PicItems, and the code keeps
 * them aligned by index: a filled slot shows the picture at the same index, and the delete
 * handlers remove the same index from both lists. While a group is under its limit, the views list
 * ends with one empty slot tagged "add" that has no PicItem, so the views list can be one entry
 * longer than the pictures list.
 */
public class AddShopSecondActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The eight request codes are distinct, which lets onActivityResult tell both the group and
     * the source (camera or album) of a result. They are static but not final, so any reassignment
     * must keep them distinct.
     */
    public static int shopSignCameraRequest = 10; // 店招拍照的requestCode，后续同理
    public static int shopSignAlbumRequest = 11;
    public static int businessLicenseCameraRequest = 12; // 营业执照拍照的requestCode，后续同理
    public static int businessLicenseAlbumRequest = 13;
    public static int environmentCameraRequest = 14; // 店铺环境拍照的requestCode，后续同理
    public static int environmentAlbumRequest = 15;
    public static int productCameraRequest = 16; // 店铺原料拍照的requestCode，后续同理
    public static int productAlbumRequest = 17;

    private HorizontalScrollView environmentScroll; // 商家环境图片水平滚动区域的容器

    private LinearLayout environmentContainer; // 商家环境图片的容器

    private HorizontalScrollView productScroll; // 店铺原料图片水平滚动区域的容器

    private LinearLayout productContainer; // 店铺原料图片的容器

    private PopupWindow inputPopup; // 填写连接所用弹出浮层

    private LinearLayout inputPopupLayout; // 填写连接所用弹出框所在的布局

    /**
     * Passed to hideKeyboard along with the other inputs when the link popup closes, so the
     * keyboard is released whichever view holds it.
     */
    ScrollView scrollView;
    EditText hiddenFirstInput;
    EditText hiddenSecondInput;
    EditText hiddenThirdInput;

    /**
     * The application data received from the previous step. submitShopInfo writes the three link
     * strings into it and forwards it as the "info" extra.
     */
    CompanyInfo shopInfo;

    private HorizontalScrollView shopSignScroll; // 店铺店招图片水平滚动区域的容器

    private LinearLayout shopSignContainer; // 店铺店招图片的容器

    private HorizontalScrollView businessLicenseScroll; // 营业执照图片水平滚动区域的容器

    private LinearLayout businessLicenseContainer; // 营业执照图片的容器


    ArrayList<View> shopSignViews = new ArrayList<>(); // 店招图片View的集合

    /**
     * Can also hold a camera entry whose photo is not yet confirmed: capturePhoto appends the
     * PicItem before the camera opens, and onActivityResult then keeps it or removes it.
     */
    private ArrayList<PicItem> shopSignPictures = new ArrayList<>(); // 店招图片的集合

    ArrayList<View> businessLicenseViews = new ArrayList<>(); // 营业执照图片View的集合

    private ArrayList<PicItem> businessLicensePictures = new ArrayList<>(); // 营业执照图片的集合

    ArrayList<View> environmentViews = new ArrayList<>(); // 店铺环境图片View的集合

    private ArrayList<PicItem> environmentPictures = new ArrayList<>(); // 店铺环境图片的集合

    ArrayList<View> productViews = new ArrayList<>(); // 店铺原料图片View的集合

    private ArrayList<PicItem> productPictures = new ArrayList<>(); // 店铺原料图片的集合

    /**
     * Set only by the status callbacks in fetchShopConfig. While it is false, tapping a filled
     * shop sign, environment or product picture does nothing, so no link can be typed for it.
     */
    boolean editable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are not bound here. bindViews waits for the status request, so the containers and
        // scroll views stay null until one of its callbacks runs.
        setContentLayout(R.layout.activity_add_shop_second);
        loadShopInfo();
    }

    /**
     * 加载新店申请资料
     */
    private void loadShopInfo() {
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and a missing "info" entry both leave shopInfo null, which ends
        // the activity before any request is sent.
        shopInfo = bundle != null ? (CompanyInfo) bundle.getSerializable("info") : null;
        if (shopInfo != null) {
            fetchShopConfig();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * 绑定相应id的控件
     */
    private void bindViews() {
        // The top-left icon and the submit button share this activity's onClick, which dispatches
        // on the view id.
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        // 三个控件主要用于清除popup上的填写框焦点，以隐去该popup的输入法
        hiddenFirstInput = (EditText) findViewById(R.id.et_hide_first);
        hiddenSecondInput = (EditText) findViewById(R.id.et_hide_second);
        hiddenThirdInput = (EditText) findViewById(R.id.et_hide_third);
        // 以下主要为绑定展示四种图片相关控件
        shopSignScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_shop_sign);
        shopSignContainer = (LinearLayout) findViewById(R.id.ll_pic_for_shop_sign);
        businessLicenseScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_business_license);
        businessLicenseContainer = (LinearLayout) findViewById(R.id.ll_pic_for_business_license);
        environmentScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_shop_environment);
        environmentContainer = (LinearLayout) findViewById(R.id.ll_pic_for_shop_environment);
        productScroll = (HorizontalScrollView) findViewById(R.id.sl_pic_for_shop_product);
        productContainer = (LinearLayout) findViewById(R.id.ll_pic_for_shop_product);
        // On the first bind every views list is empty, so each refresh call creates exactly one
        // empty slot for its group.
        refreshShopSignSlot();
        refreshBusinessLicenseSlot();
        refreshEnvironmentSlot();
        refreshProductSlot();
    }

    /**
     * 刷新店招区域的图片展示
     */
    private void refreshShopSignSlot() {
        // Clearing first lets the same stored views be added again without a parent conflict,
        // because removeAllViews detaches them.
        shopSignContainer.removeAllViews();
        // A non-empty views list already holds any trailing empty slot, so redrawing alone
        // restores the group. The else branch runs on the first bind, or after a group's only
        // picture is deleted while no empty slot was left.
        if (shopSignViews.size() > 0) {
            // 重新绘制展示图片
            redrawShopSignViews();
        } else {
            // 初始添加一个操作图片按钮
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            // Each slot is 80 by 80 dp with 5 dp margins on the left and right, so it takes 90 dp
            // of the scroll row. The same sizing is used wherever an empty slot is built.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            final SimpleDraweeView shopSignPicture = (SimpleDraweeView) pictureLayout.findViewById(R.id.sdv_pic);
            // The "add" tag marks the slot as empty. addShopSignPicture fills only a last slot
            // that carries this tag, and it replaces the tag with the PicItem.
            pictureLayout.setTag("add");
            // In this first slot the listener is on the image view, while slots appended later by
            // addShopSignPicture listen on the whole layout. Both open the same picker with the
            // shop sign request codes.
            shopSignPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(shopSignCameraRequest, shopSignAlbumRequest);
                }
            });
            shopSignContainer.addView(pictureLayout);
            // The slot goes into the views list but not into the pictures list, which is why the
            // views list can run one entry ahead.
            shopSignViews.add(pictureLayout);
        }
    }

    /**
     * 刷新营业执照区域的图片展示
     */
    private void refreshBusinessLicenseSlot() {
        // Same steps as the shop sign refresh, but the empty slot opens the picker with the
        // business license request codes.
        businessLicenseContainer.removeAllViews();
        if (businessLicenseViews.size() > 0) {
            // 重新绘制展示图片
            redrawBusinessLicenseViews();
        } else {
            // 初始添加一个操作图片按钮
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            final SimpleDraweeView businessLicensePicture = (SimpleDraweeView) pictureLayout.findViewById(R.id.sdv_pic);
            pictureLayout.setTag("add");
            businessLicensePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(businessLicenseCameraRequest, businessLicenseAlbumRequest);
                }
            });
            businessLicenseContainer.addView(pictureLayout);
            businessLicenseViews.add(pictureLayout);
        }
    }

    /**
     * 刷新店铺环境区域的图片展示
     */
    private void refreshEnvironmentSlot() {
        // Same steps again for the environment group. Its empty slot is wired to the environment
        // request codes.
        environmentContainer.removeAllViews();
        if (environmentViews.size() > 0) {
            redrawEnvironmentViews();
        } else {
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            final SimpleDraweeView environmentPicture = (SimpleDraweeView) pictureLayout.findViewById(R.id.sdv_pic);
            pictureLayout.setTag("add");
            environmentPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(environmentCameraRequest, environmentAlbumRequest);
                }
            });
            environmentContainer.addView(pictureLayout);
            environmentViews.add(pictureLayout);
        }
    }

    /**
     * 刷新店铺原料区域的图片展示
     */
    private void refreshProductSlot() {
        // Same steps for the product group. Its empty slot is wired to the product request codes.
        productContainer.removeAllViews();
        if (productViews.size() > 0) {
            redrawProductViews();
        } else {
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            final SimpleDraweeView productPicture = (SimpleDraweeView) pictureLayout.findViewById(R.id.sdv_pic);
            pictureLayout.setTag("add");
            productPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(productCameraRequest, productAlbumRequest);
                }
            });
            productContainer.addView(pictureLayout);
            productViews.add(pictureLayout);
        }
    }

    /**
     * 开始将需要展示的图片重新展示
     */
    public void redrawShopSignViews() {
        // Views are added in list order, so filled pictures keep their order and an empty slot, if
        // present, stays last. Each view keeps the tag and listeners it had when it was filled.
        for (int i = 0; i < shopSignViews.size(); i++) {
            shopSignContainer.addView(shopSignViews.get(i));
        }
    }

    /**
     * 开始将需要展示的图片重新展示
     */
    public void redrawBusinessLicenseViews() {
        for (int i = 0; i < businessLicenseViews.size(); i++) {
            businessLicenseContainer.addView(businessLicenseViews.get(i));
        }
    }

    /**
     * 开始将需要展示的图片重新展示
     */
    public void redrawEnvironmentViews() {
        for (int i = 0; i < environmentViews.size(); i++) {
            environmentContainer.addView(environmentViews.get(i));
        }
    }

    /**
     * 开始将需要展示的图片重新展示
     */
    public void redrawProductViews() {
        for (int i = 0; i < productViews.size(); i++) {
            productContainer.addView(productViews.get(i));
        }
    }

    /**
     * 添加店招图片
     */
    private void addShopSignPicture(final PicItem picItem) {
        // A null item skips the filling step and only appends an empty slot if the group is under
        // its limit. The delete handler calls it this way to restore the slot after a full group
        // loses a picture.
        if (picItem != null) {
            // Relies on the last view being the empty slot. The caller has already appended
            // picItem to shopSignPictures, so its index matches this slot's index.
            final RelativeLayout picLayout = (RelativeLayout) shopSignViews.get(shopSignViews.size() - 1);
            SimpleDraweeView pic = (SimpleDraweeView) picLayout.findViewById(R.id.sdv_pic);
            ImageView iv_minus_pic = (ImageView) picLayout.findViewById(R.id.iv_minus_pic);
            // A last slot without the "add" tag is left unchanged here; only the slot-append step
            // below runs.
            if ("add".equals(picLayout.getTag())) {
                // The path names a local file, so it is prefixed to form a file URI for the image
                // loader.
                ImageLoaderHelper.displayImage(pic, "file://" + picItem.getPath());
                // From here on the tag identifies the picture. The click and delete handlers read
                // the tag back at click time instead of using the captured picItem.
                picLayout.setTag(picItem);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem picItem = (PicItem) tag;
                            // Link editing depends on the account status. cacheType 1 makes
                            // showInputPopup use the first hidden input.
                            if (editable) {
                                showInputPopup(picLayout, picItem, 1);
                            }
                        }
                    }
                });

                iv_minus_pic.setVisibility(View.VISIBLE);
                iv_minus_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem curPicItem = (PicItem) tag;
                            // The picture is matched by file path, not by index, because the
                            // slot's position shifts when earlier pictures are removed. If several
                            // entries shared a path, the last match would be the one removed.
                            int delPosition = -1;
                            for (int i = 0; i < shopSignPictures.size(); i++) {
                                PicItem item = shopSignPictures.get(i);
                                if (curPicItem.getPath().equals(item.getPath())) {
                                    delPosition = i;
                                }
                            }
                            if (delPosition != -1) {
                                // Removing the same index from both lists keeps them aligned.
                                shopSignViews.remove(delPosition);
                                PicItem removedPicItem = shopSignPictures.remove(delPosition);
                                // The local copy is deleted as soon as the picture leaves the
                                // group, so its file is not passed on at submit or deleted again
                                // on exit.
                                AppUtils.deleteFile(removedPicItem.getPath());
                                refreshShopSignSlot();
                                // Appends an empty slot only when the group was full before the
                                // removal, because a full group has no trailing empty slot. With a
                                // limit of 3: removing one of 3 pictures leaves 2, which equals 3
                                // - 1, so a slot is appended; with 2 pictures plus an empty slot,
                                // removing one leaves 1, and the existing empty slot is reused.
                                // The size != 0 test avoids a second slot, because refresh already
                                // built one when the views list became empty.
                                if (shopSignPictures.size() == ApiConfig.typeOne - 1
                                        && shopSignPictures.size() != 0) {
                                    addShopSignPicture(null);
                                }
                            }
                        }
                    }
                });
            }
        }

        // The count already includes the picture just filled, because onActivityResult appends it
        // before posting this call. Once the group holds ApiConfig.typeOne pictures, no further
        // empty slot is appended.
        if (shopSignPictures.size() < ApiConfig.typeOne) {
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            pictureLayout.setTag("add");
            pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(shopSignCameraRequest, shopSignAlbumRequest);
                }
            });
            shopSignContainer.addView(pictureLayout);
            shopSignViews.add(pictureLayout);
        }
        // Posted so the scroll runs after the current UI work, moving the row to its right end,
        // where the newest slot is.
        shopSignScroll.post(new Runnable() {
            @Override
            public void run() {
                shopSignScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 添加营业执照图片
     */
    private void addBusinessLicensePicture(final PicItem picItem) {
        // Same flow as addShopSignPicture, using the business license lists and the
        // ApiConfig.typeOne limit, except that tapping a filled picture opens a preview instead of
        // the link popup.
        if (picItem != null) {
            final RelativeLayout picLayout = (RelativeLayout) businessLicenseViews.get(businessLicenseViews.size() - 1);
            SimpleDraweeView pic = (SimpleDraweeView) picLayout.findViewById(R.id.sdv_pic);
            ImageView iv_minus_pic = (ImageView) picLayout.findViewById(R.id.iv_minus_pic);
            if ("add".equals(picLayout.getTag())) {
                ImageLoaderHelper.displayImage(pic, "file://" + picItem.getPath());
                picLayout.setTag(picItem);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem curPicItem = (PicItem) tag;
                            // Finds the tapped picture's index by path so the preview can open on
                            // it. If no entry matches, the position extra is left out.
                            int position = -1;
                            for (int i = 0; i < businessLicensePictures.size(); i++) {
                                PicItem item = businessLicensePictures.get(i);
                                if (curPicItem.getPath().equals(item.getPath())) {
                                    position = i;
                                }
                            }
                            Intent intent = new Intent(AddShopSecondActivity.this, ImagePreviewActivity.class);
                            // The whole license list is passed, so the preview receives every
                            // license picture, not only the tapped one.
                            intent.putExtra("pic", businessLicensePictures);
                            if (position != -1) {
                                intent.putExtra("position", position);
                            }
                            startActivity(intent);
                        }
                    }
                });

                iv_minus_pic.setVisibility(View.VISIBLE);
                iv_minus_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem curPicItem = (PicItem) tag;
                            int delPosition = -1;
                            for (int i = 0; i < businessLicensePictures.size(); i++) {
                                PicItem item = businessLicensePictures.get(i);
                                if (curPicItem.getPath().equals(item.getPath())) {
                                    delPosition = i;
                                }
                            }
                            if (delPosition != -1) {
                                businessLicenseViews.remove(delPosition);
                                PicItem removedPicItem = businessLicensePictures.remove(delPosition);
                                AppUtils.deleteFile(removedPicItem.getPath());
                                refreshBusinessLicenseSlot();
                                // Same full-group rule as for shop signs, also using
                                // ApiConfig.typeOne.
                                if (businessLicensePictures.size() == ApiConfig.typeOne - 1
                                        && businessLicensePictures.size() != 0) {
                                    addBusinessLicensePicture(null);
                                }
                            }
                        }
                    }
                });
            }
        }

        if (businessLicensePictures.size() < ApiConfig.typeOne) {
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            pictureLayout.setTag("add");
            pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(businessLicenseCameraRequest, businessLicenseAlbumRequest);
                }
            });
            businessLicenseContainer.addView(pictureLayout);
            businessLicenseViews.add(pictureLayout);
        }
        businessLicenseScroll.post(new Runnable() {
            @Override
            public void run() {
                businessLicenseScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 添加店铺环境图片
     */
    private void addEnvironmentPicture(final PicItem picItem) {
        // Environment variant of the same flow. Links are edited with cacheType 2, and the group
        // limit is ApiConfig.spanCount.
        if (picItem != null) {
            final RelativeLayout picLayout = (RelativeLayout) environmentViews.get(environmentViews.size() - 1);
            SimpleDraweeView pic = (SimpleDraweeView) picLayout.findViewById(R.id.sdv_pic);
            ImageView iv_minus_pic = (ImageView) picLayout.findViewById(R.id.iv_minus_pic);
            if ("add".equals(picLayout.getTag())) {
                ImageLoaderHelper.displayImage(pic, "file://" + picItem.getPath());
                picLayout.setTag(picItem);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem picItem = (PicItem) tag;
                            if (editable) {
                                showInputPopup(picLayout, picItem, 2);
                            }
                        }
                    }
                });

                iv_minus_pic.setVisibility(View.VISIBLE);
                iv_minus_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem curPicItem = (PicItem) tag;
                            int delPosition = -1;
                            for (int i = 0; i < environmentPictures.size(); i++) {
                                PicItem item = environmentPictures.get(i);
                                if (curPicItem.getPath().equals(item.getPath())) {
                                    delPosition = i;
                                }
                            }
                            if (delPosition != -1) {
                                environmentViews.remove(delPosition);
                                PicItem removedPicItem = environmentPictures.remove(delPosition);
                                AppUtils.deleteFile(removedPicItem.getPath());
                                refreshEnvironmentSlot();
                                // If ApiConfig.spanCount were 4, removing one of 4 pictures would
                                // leave 3, which equals 4 - 1, so addEnvironmentPicture(null)
                                // would append the missing empty slot.
                                if (environmentPictures.size() == ApiConfig.spanCount - 1
                                        && environmentPictures.size() != 0) {
                                    addEnvironmentPicture(null);
                                }
                            }
                        }
                    }
                });
            }
        }

        // No empty slot is appended once the environment group holds ApiConfig.spanCount pictures.
        if (environmentPictures.size() < ApiConfig.spanCount) {
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            pictureLayout.setTag("add");
            pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(environmentCameraRequest, environmentAlbumRequest);
                }
            });
            environmentContainer.addView(pictureLayout);
            environmentViews.add(pictureLayout);
        }
        environmentScroll.post(new Runnable() {
            @Override
            public void run() {
                environmentScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 添加店铺原料图片
     */
    private void addProductPicture(final PicItem picItem) {
        // Product variant of the same flow. Links are edited with cacheType 3, and
        // ApiConfig.timeoutSeconds serves as the limit in both the append check below and the
        // full-group check on delete.
        if (picItem != null) {
            final RelativeLayout picLayout = (RelativeLayout) productViews.get(productViews.size() - 1);
            SimpleDraweeView pic = (SimpleDraweeView) picLayout.findViewById(R.id.sdv_pic);
            ImageView iv_minus_pic = (ImageView) picLayout.findViewById(R.id.iv_minus_pic);
            if ("add".equals(picLayout.getTag())) {
                ImageLoaderHelper.displayImage(pic, "file://" + picItem.getPath());
                picLayout.setTag(picItem);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem picItem = (PicItem) tag;
                            if (editable) {
                                showInputPopup(picLayout, picItem, 3);
                            }
                        }
                    }
                });

                iv_minus_pic.setVisibility(View.VISIBLE);
                iv_minus_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = picLayout.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            PicItem curPicItem = (PicItem) tag;
                            int delPosition = -1;
                            for (int i = 0; i < productPictures.size(); i++) {
                                PicItem item = productPictures.get(i);
                                if (curPicItem.getPath().equals(item.getPath())) {
                                    delPosition = i;
                                }
                            }
                            if (delPosition != -1) {
                                productViews.remove(delPosition);
                                PicItem removedPicItem = productPictures.remove(delPosition);
                                AppUtils.deleteFile(removedPicItem.getPath());
                                refreshProductSlot();
                                // Same full-group rule, measured against ApiConfig.timeoutSeconds.
                                if (productPictures.size() == ApiConfig.timeoutSeconds - 1
                                        && productPictures.size() != 0) {
                                    addProductPicture(null);
                                }
                            }
                        }
                    }
                });
            }
        }

        if (productPictures.size() < ApiConfig.timeoutSeconds) {
            final RelativeLayout pictureLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_publish_pic_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lp.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
            pictureLayout.setLayoutParams(lp);
            pictureLayout.setTag("add");
            pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicturePickerDialog(productCameraRequest, productAlbumRequest);
                }
            });
            productContainer.addView(pictureLayout);
            productViews.add(pictureLayout);
        }
        productScroll.post(new Runnable() {
            @Override
            public void run() {
                productScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 显示图片选择弹框
     */
    public void showPicturePickerDialog(final int cameraRequest,final int albumRequest) {
        // Builds a bottom-anchored dialog that spans the display width and closes on an outside
        // touch. The caller's two request codes are carried into the button handlers, which is how
        // one dialog serves all four groups.
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic,null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The display width in pixels, which makes the dialog span the screen.
        wl.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(wl);
        window.setAttributes(wl);

        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_album = (Button) view.findViewById(R.id.btn_album);
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePhoto(cameraRequest);
                dialog.dismiss();
            }
        });
        btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum(albumRequest);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 打开相机拍照
     */
    public void capturePhoto(int requestCode) {
        // 拍照时创建一个临时文件，将相机拍摄的照片存于该文件
        PicItem picItem = new PicItem();
        // The PicItem is appended before the camera opens, and onActivityResult later finds it as
        // the last entry of the matching list. The path is never read from the result intent.
        File imageFile = AppUtils.createImageFile(this);
        String imagePath = imageFile.getPath();
        picItem.setPath(imagePath);
        // Only the four camera codes are matched. Any other code leaves every list unchanged but
        // still opens the camera with that code.
        if (requestCode == AddShopSecondActivity.shopSignCameraRequest) {
            shopSignPictures.add(picItem);
        } else if (requestCode == businessLicenseCameraRequest) {
            businessLicensePictures.add(picItem);
        } else if (requestCode == environmentCameraRequest) {
            environmentPictures.add(picItem);
        } else if (requestCode == productCameraRequest) {
            productPictures.add(picItem);
        }
        // The prepared path is handed to openCamera. The camera branches of onActivityResult check
        // that same path for the photo.
        AppUtils.openCamera(this, picItem.getPath(), requestCode);
    }

    /**
     * 打开图片选择功能
     */
    public void pickFromAlbum(int requestCode) {
        // The selection comes back as a URI in the result intent's data, which onActivityResult
        // copies into a new local file.
        AppUtils.openAlbum(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code alone; resultCode is not checked. A pick that returns
        // nothing is caught by the null-data test, and a missing photo by the fileExists test.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == shopSignAlbumRequest) {
            // A null intent leaves the list unchanged and shows no message.
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // The image is copied into a new file from createImageFile, so compressing and
                    // later deleting act on the copy and not on the selected source.
                    String path = AppUtils.createImageFile(this).getPath();
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    // The inner finally closes the stream even if saving fails; the outer catch
                    // then shows the failure toast.
                    try {
                        AppUtils.saveStream(inputStream, path);
                    } finally {
                        inputStream.close();
                    }
                    final PicItem picItem = new PicItem();
                    picItem.setPath(path);
                    // Compresses the copy in place, because the source and target paths are the
                    // same.
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    // The picture is added before the delayed call, because addShopSignPicture
                    // counts the list to decide whether another empty slot is needed.
                    shopSignPictures.add(picItem);
                    // Runs 300 ms later on the UI thread, after onActivityResult has returned.
                    shopSignScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addShopSignPicture(picItem);
                        }
                    }, 300);
                } catch (Exception e) {
                    // Copying and compressing come before the add, so a failure in either leaves
                    // shopSignPictures unchanged.
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == shopSignCameraRequest) {
            try {
                // capturePhoto appended this entry, so the last item is the one waiting for this
                // photo.
                final PicItem picItem = shopSignPictures.get(shopSignPictures.size() - 1);
                // If no file exists at the prepared path, the pending entry is dropped and the
                // failure toast is shown.
                if (AppUtils.fileExists(picItem.getPath())) {
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    shopSignScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addShopSignPicture(picItem);
                        }
                    }, 300);
                } else {
                    shopSignPictures.remove(shopSignPictures.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                // On an empty list, get(size - 1) throws and lands here; this guard keeps the
                // cleanup from throwing a second time.
                if (shopSignPictures.size() > 0) {
                    shopSignPictures.remove(shopSignPictures.size() - 1);
                }
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == businessLicenseAlbumRequest) {
            // Same album steps for the business license group: copy, compress, add to the list,
            // then a delayed fill.
            if (data != null) {
                Uri uri = data.getData();
                try {
                    String path = AppUtils.createImageFile(this).getPath();
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    try {
                        AppUtils.saveStream(inputStream, path);
                    } finally {
                        inputStream.close();
                    }
                    final PicItem picItem = new PicItem();
                    picItem.setPath(path);
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    businessLicensePictures.add(picItem);
                    businessLicenseScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addBusinessLicensePicture(picItem);
                        }
                    }, 300);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == businessLicenseCameraRequest) {
            try {
                // Same camera check for the business license group, keeping or dropping the entry
                // that capturePhoto appended.
                final PicItem picItem = businessLicensePictures.get(businessLicensePictures.size() - 1);
                if (AppUtils.fileExists(picItem.getPath())) {
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    businessLicenseScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addBusinessLicensePicture(picItem);
                        }
                    }, 300);
                } else {
                    businessLicensePictures.remove(businessLicensePictures.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                if (businessLicensePictures.size() > 0) {
                    businessLicensePictures.remove(businessLicensePictures.size() - 1);
                }
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == environmentAlbumRequest) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    String path = AppUtils.createImageFile(this).getPath();
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    try {
                        AppUtils.saveStream(inputStream, path);
                    } finally {
                        inputStream.close();
                    }
                    final PicItem picItem = new PicItem();
                    picItem.setPath(path);
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    // The picture is added before addEnvironmentPicture runs, so that method's
                    // spanCount check includes it.
                    environmentPictures.add(picItem);
                    environmentScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addEnvironmentPicture(picItem);
                        }
                    }, 300);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == environmentCameraRequest) {
            try {
                // Same camera check for the environment group.
                final PicItem picItem = environmentPictures.get(environmentPictures.size() - 1);
                if (AppUtils.fileExists(picItem.getPath())) {
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    environmentScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addEnvironmentPicture(picItem);
                        }
                    }, 300);
                } else {
                    environmentPictures.remove(environmentPictures.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                if (environmentPictures.size() > 0) {
                    environmentPictures.remove(environmentPictures.size() - 1);
                }
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        } else if (requestCode == productAlbumRequest) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    String path = AppUtils.createImageFile(this).getPath();
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    try {
                        AppUtils.saveStream(inputStream, path);
                    } finally {
                        inputStream.close();
                    }
                    final PicItem picItem = new PicItem();
                    picItem.setPath(path);
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    // The picture is added before addProductPicture runs, so that method's
                    // timeoutSeconds check includes it.
                    productPictures.add(picItem);
                    productScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addProductPicture(picItem);
                        }
                    }, 300);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            }
        } else if (requestCode == productCameraRequest) {
            try {
                // Same camera check for the product group.
                final PicItem picItem = productPictures.get(productPictures.size() - 1);
                if (AppUtils.fileExists(picItem.getPath())) {
                    AppUtils.compressImage(picItem.getPath(), picItem.getPath(), 100);
                    productScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addProductPicture(picItem);
                        }
                    }, 300);
                } else {
                    productPictures.remove(productPictures.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }
            } catch (Exception e) {
                if (productPictures.size() > 0) {
                    productPictures.remove(productPictures.size() - 1);
                }
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }
        }
    }

    /**
     * Empty. This screen does nothing when the base class asks it to refresh.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        // The fixed page name returned to BaseActivity.
        return "AddShopSecondActivity";
    }

    @Override
    public void onClick(View v) {
        // Leaving through the top-left icon deletes the file of every listed picture in all four
        // groups, licenses included, and then finishes.
        if (v.getId() == R.id.rl_top_left_icon) {
            for (int i = 0; i < shopSignPictures.size(); i++) {
                PicItem pi = shopSignPictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            for (int i = 0; i < businessLicensePictures.size(); i++) {
                PicItem pi = businessLicensePictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            for (int i = 0; i < environmentPictures.size(); i++) {
                PicItem pi = environmentPictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            for (int i = 0; i < productPictures.size(); i++) {
                PicItem pi = productPictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // Submitting needs exactly one shop sign picture. Any other count, including zero,
            // shows the error toast, while the other groups may be empty.
            if (shopSignPictures.size() == 1) {
                submitShopInfo();
            } else {
                ToastUtils.showResId(R.string.toast_no_shop_sign_picture_upload_error);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key deletes the same files as the top-left icon and then still calls the base
        // class, so the key keeps its normal handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < shopSignPictures.size(); i++) {
                PicItem pi = shopSignPictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            for (int i = 0; i < businessLicensePictures.size(); i++) {
                PicItem pi = businessLicensePictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            for (int i = 0; i < environmentPictures.size(); i++) {
                PicItem pi = environmentPictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            for (int i = 0; i < productPictures.size(); i++) {
                PicItem pi = productPictures.get(i);
                AppUtils.deleteFile(pi.getPath());
            }
            handled = super.onKeyUp(keyCode, event);
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * 提交信息到AddShopThirdActivity
     */
    public void submitShopInfo() {
        Intent intent = new Intent(this, AddShopThirdActivity.class);
        StringBuilder shopSignBuilder = new StringBuilder();
        // Each picture contributes its link, or "0" when the link is null or empty, and entries
        // are joined by commas in list order. For example, links "a", null and "" give "a,0,0", a
        // single picture gives no comma, and an empty list gives an empty string.
        for (int i = 0; i < shopSignPictures.size(); i++) {
            if (shopSignPictures.get(i).getLink() == null
                    || shopSignPictures.get(i).getLink().equals("")) {
                shopSignBuilder.append("0");
                // The comma follows every entry except the last, so a list of three gets commas
                // after indices 0 and 1.
                if (i != shopSignPictures.size() - 1 && shopSignPictures.size() != 1) {
                    shopSignBuilder.append(",");
                }
            } else {
                shopSignBuilder.append(shopSignPictures.get(i).getLink());
                if (i != shopSignPictures.size() - 1 && shopSignPictures.size() != 1) {
                    shopSignBuilder.append(",");
                }
            }
        }
        // The shop sign link string is stored in shopMainLink, the environment string in
        // shopImageLink and the product string in goodsLink. Business license pictures get no link
        // string.
        shopInfo.setShopMainLink(shopSignBuilder.toString());

        // Same encoding for environment pictures. The "0" marker is also what showInputPopup
        // treats as "no link" when it prefills the field.
        StringBuilder environmentBuilder = new StringBuilder();
        for (int i = 0; i < environmentPictures.size(); i++) {
            if (environmentPictures.get(i).getLink() == null
                    || environmentPictures.get(i).getLink().equals("")) {
                environmentBuilder.append("0");
                if (i != environmentPictures.size() - 1 && environmentPictures.size() != 1) {
                    environmentBuilder.append(",");
                }
            } else {
                environmentBuilder.append(environmentPictures.get(i).getLink());
                if (i != environmentPictures.size() - 1 && environmentPictures.size() != 1) {
                    environmentBuilder.append(",");
                }
            }
        }
        shopInfo.setShopImageLink(environmentBuilder.toString());

        // Same encoding for product pictures, stored as the goods link.
        StringBuilder productBuilder = new StringBuilder();
        for (int i = 0; i < productPictures.size(); i++) {
            if (productPictures.get(i).getLink() == null
                    || productPictures.get(i).getLink().equals("")) {
                productBuilder.append("0");
                if (i != productPictures.size() - 1 && productPictures.size() != 1) {
                    productBuilder.append(",");
                }
            } else {
                productBuilder.append(productPictures.get(i).getLink());
                if (i != productPictures.size() - 1 && productPictures.size() != 1) {
                    productBuilder.append(",");
                }
            }
        }
        shopInfo.setGoodsLink(productBuilder.toString());

        // The updated shopInfo and all four picture lists go to the next step as extras. The local
        // files are not deleted when submitting.
        intent.putExtra("info", shopInfo);

        intent.putExtra("picforshopsign", shopSignPictures);
        intent.putExtra("picforbusinesslicense", businessLicensePictures);
        intent.putExtra("picforshopenvironment", environmentPictures);
        intent.putExtra("picforshopproduct", productPictures);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Finishes without deleting any files. For the back key, file cleanup is done in onKeyUp
        // before the call to the base class.
        finish();
    }

    /**
     * 获取是否可为图片填写链接的状态，之后绑定控件
     */
    public void fetchShopConfig() {
        // The loading indicator stays until one of the three callbacks hides it. Each callback
        // then builds the views, so the page appears whether or not the status request succeeds.
        showLoading();
        BossApi3.getInstance().fetchUserStatus(this, new PaymentCallback() {
            @Override
            public void onPaymentLoaded(boolean isVip, boolean isPerson, boolean isEnterprise, int grade, String message) {
                hideLoading(0);
                // Only the isVip flag is used, and the other status values are ignored, so link
                // editing is open only to VIP accounts.
                AddShopSecondActivity.this.editable = isVip;
                bindViews();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideLoading(0);
                // Both failure paths, the callback failure and the network error, turn link
                // editing off.
                AddShopSecondActivity.this.editable = false;
                bindViews();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                AddShopSecondActivity.this.editable = false;
                bindViews();
            }
        });
    }

    /**
     * 展示填写连接所弹出的浮层
     *
     * @param anchor    浮层依附的控件
     * @param picItem   图片资料
     * @param cacheType 图片类型：1.店招；2.商家环境；3.店铺原料
     */
    private void showInputPopup(final View anchor, final PicItem picItem, final int cacheType) {
        // The popup opens below the anchor. It uses a left-aligned layout when the anchor's left
        // edge is in the left half of the screen, and otherwise a right-aligned layout shifted 120
        // dp to the left. For example, on a 1080 px wide screen an anchor at x = 600 is past 540,
        // so the right layout is used.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        boolean showLeftTop = false;
        // The test uses the anchor's left edge, not its centre, and an edge exactly at half the
        // width counts as left.
        if (location[0] <= AppUtils.getScreenWidth(this) / 2) {
            showLeftTop = true;
        } else {
            showLeftTop = false;
        }
        if (showLeftTop) {
            inputPopupLayout = (LinearLayout) inflater.inflate(R.layout.popup_input_left, null);
        } else {
            inputPopupLayout = (LinearLayout) inflater.inflate(R.layout.popup_input_right, null);
        }
        final EditText input = (EditText) inputPopupLayout.findViewById(R.id.et_input_link);
        // A stored "0" is the no-link marker and is not shown as text. An existing link is shown
        // with the cursor placed at its end.
        if (picItem.getLink() != null && !picItem.getLink().equals("0")) {
            input.setText(picItem.getLink());
            input.setSelection(picItem.getLink().length());
        }
        // A new popup is created on every tap, and the fields keep only the latest one.
        inputPopup = new PopupWindow(inputPopupLayout);
        getResources().getDisplayMetrics();
        // The popup is 200 by 30 dp. With the 120 dp shift, the right variant spans from 120 dp
        // left of the anchor to 80 dp right of its left edge, which lines up with the right edge
        // of an 80 dp slot.
        inputPopup.setWidth(AppUtils.dpToPx(this, 200));
        inputPopup.setHeight(AppUtils.dpToPx(this, 30));
        // The popup is focusable so its field can take text. An outside touch dismisses it, which
        // runs the dismiss listener that saves the link.
        inputPopup.setFocusable(true);
        inputPopup.setOutsideTouchable(true);
        inputPopup.setBackgroundDrawable(new BitmapDrawable());
        inputPopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (showLeftTop) {
            inputPopup.showAsDropDown(anchor, 0, 0);
        } else {
            inputPopup.showAsDropDown(anchor, -AppUtils.dpToPx(this, 120), 0);
        }
        // The keyboard is first shown for the hidden input of the picture's group, with cacheType
        // 3 or any other value using the third one. The popup's own field then requests the
        // keyboard.
        if (cacheType == 1) {
            hiddenFirstInput.post(new Runnable() {
                public void run() {
                    AppUtils.showKeyboard(hiddenFirstInput);
                }
            });
        } else if (cacheType == 2) {
            hiddenSecondInput.post(new Runnable() {
                public void run() {
                    AppUtils.showKeyboard(hiddenSecondInput);
                }
            });
        } else {
            hiddenThirdInput.post(new Runnable() {
                public void run() {
                    AppUtils.showKeyboard(hiddenThirdInput);
                }
            });
        }
        input.post(new Runnable() {
            public void run() {
                AppUtils.showKeyboard(input);
            }
        });
        // The link is saved only when the popup is dismissed, after trimming. An emptied field
        // stores an empty string, which submitShopInfo turns into "0". The tag holds the same
        // PicItem object that is in the pictures list, so this write is what submit later reads.
        // Every input that might hold the keyboard is then told to hide it.
        inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                picItem.setLink(input.getText().toString().trim());
                AppUtils.hideKeyboard(input);
                AppUtils.hideKeyboard(anchor);
                AppUtils.hideKeyboard(scrollView);
                AppUtils.hideKeyboard(hiddenFirstInput);
                AppUtils.hideKeyboard(hiddenSecondInput);
                AppUtils.hideKeyboard(hiddenThirdInput);
                AppUtils.closeInputMethod(AddShopSecondActivity.this);
            }
        });
    }
}
