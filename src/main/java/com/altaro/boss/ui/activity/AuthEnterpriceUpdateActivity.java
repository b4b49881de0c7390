/*
 * Lets the user correct and resubmit an enterprise authentication record. The record arrives as an
 * AuthInfo under the "info" intent extra, and the screen prefills the legal person name, the
 * enterprise name and the licence image from it. A licence chosen from the camera or the album is
 * saved as a local file in licencePic, compressed, and then handed to UploadManager. A matching
 * upload success writes the returned server path into enterpriceInfo, and submit requires that
 * path. Submit checks the inputs, asks for confirmation, then sends the update through BossApi and
 * deletes the local licence file.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.ItemCallback2;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.MaterialishProgressBar;

import java.io.InputStream;
import java.util.ArrayList;

public class AuthEnterpriceUpdateActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * Request codes passed through the pick dialog to the camera or album and matched again in
	 * onActivityResult. takePhoto only records the new file in licencePic when its code equals
	 * REQUEST_CAMERA.
	 */
	public static int	REQUEST_CAMERA	= 10;
	public static int	REQUEST_ALBUM	= 11;
	/**
	 * Request code for the agreement page. A returned intent that carries any extras ticks the
	 * agreement checkbox.
	 */
	int					REQUEST_AGREEMENT	=1001;
	EditText			legalPersonNameInput;
	EditText			enterpriceNameInput;
	SimpleDraweeView	licenceImage;
	SimpleDraweeView	licenceExampleImage;
	RelativeLayout		licenceImageLayout;
	RelativeLayout		licenceExampleLayout;
	ImageView			removeLicenceButton;
	MaterialishProgressBar	uploadProgress;
	
	CheckBox			agreementCheckBox;
	TextView			agreementText;
	
	/**
	 * The record being edited. A non-empty licence image value means a server copy exists, and the
	 * image tap, the submit checks and the confirm dialog all rely on it.
	 */
	AuthInfo			enterpriceInfo;
	
	/**
	 * Local file of the latest camera or album pick, and null after a remove or a failed pick.
	 * Upload callbacks compare their path with it, so results for a replaced file are ignored.
	 */
	private PicItem		licencePic	= new PicItem();
	/**
	 * Set when an upload starts and cleared by its matching success or error. While it is true, taps
	 * on the licence image, the remove button and submit do nothing.
	 */
	boolean				uploading	= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_auth_enterprice);
		
		AppUtils.initActivity(this);
		
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		Bundle bundle = getIntent().getExtras();
		
		// If the extras or the "info" entry are missing, the else branch toasts and finishes, so
		// initViews never runs without a record.
		enterpriceInfo = bundle != null ? (AuthInfo) bundle.getSerializable("info") : null;
		
		if (enterpriceInfo != null)
		{
			initViews();
		}
		else
		{
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		legalPersonNameInput = (EditText) findViewById(R.id.et_auth_legal_person_name);
		enterpriceNameInput = (EditText) findViewById(R.id.et_auth_enterprice_full_name);
		licenceImage = (SimpleDraweeView) findViewById(R.id.sdv_licence_image);
		licenceExampleImage = (SimpleDraweeView) findViewById(R.id.sdv_licence_image_example);
		licenceImageLayout = (RelativeLayout) findViewById(R.id.rl_licence_image);
		licenceExampleLayout = (RelativeLayout) findViewById(R.id.rl_licence_image_example);
		removeLicenceButton = (ImageView) findViewById(R.id.iv_minus_pic_licence_image);
		uploadProgress = (MaterialishProgressBar) findViewById(R.id.pb_licence_image);
		
		agreementCheckBox=(CheckBox)  findViewById(R.id.cb_read_agreement);
		agreementText=(TextView) findViewById(R.id.tv_agreement);
		agreementCheckBox.setChecked(false);
		agreementText.setOnClickListener(this);
		
		enterpriceNameInput.setText(enterpriceInfo.getEnterpriceName());
		legalPersonNameInput.setText(enterpriceInfo.getName());
		// Moves the cursor to the end of the prefilled name. getName() must be non-null here
		// because its length is read.
		legalPersonNameInput.setSelection(enterpriceInfo.getName().length());
		
		// Both frames and both images get the same size: half of the screen width minus 30dp, at a
		// 3:2 ratio. For example, a 1080px screen at density 3 gives (1080 - 90) / 2 = 495 wide
		// and 495 * 2 / 3 = 330 high.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) licenceImageLayout.getLayoutParams();
		layoutParams.width = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this,30.0F)) / 2;
		layoutParams.height = layoutParams.width * 2 / 3;
		licenceImageLayout.setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) licenceExampleLayout.getLayoutParams();
		layoutParams1.width = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this,30.0F)) / 2;
		layoutParams1.height = layoutParams1.width * 2 / 3;
		licenceExampleLayout.setLayoutParams(layoutParams1);
		
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) licenceImage.getLayoutParams();
		layoutParams2.width = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this,30.0F)) / 2;
		layoutParams2.height = layoutParams2.width * 2 / 3;
		licenceImage.setLayoutParams(layoutParams2);
		
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) licenceExampleImage.getLayoutParams();
		layoutParams3.width = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this,30.0F)) / 2;
		layoutParams3.height = layoutParams3.width * 2 / 3;
		licenceExampleImage.setLayoutParams(layoutParams3);
		
		// When a server path exists, it is resolved and shown with the remove button. Otherwise a
		// bundled placeholder resource is shown and removal is hidden.
		if(enterpriceInfo.getLicenceImage()!=null&&!enterpriceInfo.getLicenceImage().equals(""))
		{
			FrescoHelper.setImage(licenceImage, FrescoHelper.resolvePath(enterpriceInfo.getLicenceImage()));
			removeLicenceButton.setVisibility(View.VISIBLE);
		}
		else
		{
			FrescoHelper.setImage(licenceImage, "res:/2130837983");
			removeLicenceButton.setVisibility(View.GONE);
		}
		FrescoHelper.setImage(licenceExampleImage, "res:/2130837905");
		uploadProgress.setVisibility(View.GONE);
		
		licenceImage.setOnClickListener(this);
		licenceExampleImage.setOnClickListener(this);
		removeLicenceButton.setOnClickListener(this);
		
	}
	
	@Override
	protected void handleMessage(Message msg)
	{
		
	}
	
	@Override
	protected String getPageName()
	{
		return "AuthEnterpriceUpdateActivity";
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.rl_top_left_icon)
		{
			// Deletes any local pick before leaving. The server path stored in enterpriceInfo is
			// left untouched.
			if (licencePic != null)
			{
				AppUtils.deleteFile(licencePic.getPath());
			}
			finish();
		}
		else if (v.getId() == R.id.sdv_licence_image)
		{
			if (!uploading)
			{
				// With a licence already uploaded, a tap previews it as a one-item list. To pick a
				// different image, the user must remove the current one first.
				if(enterpriceInfo.getLicenceImage()!=null&&!enterpriceInfo.getLicenceImage().equals(""))
				{
					ArrayList<PicItem> pics=new ArrayList<PicItem>();
					PicItem picItem=new PicItem();
					picItem.setUrl(enterpriceInfo.getLicenceImage());
					pics.add(picItem);
					Intent intent=new Intent(this,ImagePreviewActivity.class);
					intent.putExtra("pic", pics);
					startActivity(intent);
				}
				else
				{
					showPickImageDialog(REQUEST_CAMERA, REQUEST_ALBUM);
				}
			}
		}
		else if (v.getId() == R.id.sdv_licence_image_example)
		{
			Intent intent=new Intent(this,LicenceExampleActivity.class);
			startActivity(intent);
		}
		else if (v.getId() == R.id.btn_submit)
		{
			
			// Checks run in this order: legal person name, enterprise name, uploaded licence, then
			// agreement. The first failing check shows its own toast, and the confirm dialog opens
			// only when all four pass.
			if (!uploading)
			{
				String legalPersonName = legalPersonNameInput.getText().toString().trim();
				String enterpriceName  = enterpriceNameInput.getText().toString().trim();
				
				if(legalPersonName.length() > 0)
				{
					if(enterpriceName.length() > 0)
					{
						if(enterpriceInfo.getLicenceImage()!=null&&!enterpriceInfo.getLicenceImage().equals(""))
						{
							if(agreementCheckBox.isChecked())
							{
								showConfirmDialog();
							}
							else
							{
								ToastUtils.showResId(R.string.toast_check_auth_enterprice_agreement);
							}
						}
						else
						{
							ToastUtils.showResId(R.string.toast_no_licence_image_error);
						}
					}
					else
					{
						ToastUtils.showResId(R.string.toast_auth_enterprice_full_name_empty_error);
					}
				}
				else
				{
					ToastUtils.showResId(R.string.toast_auth_legal_person_name_empty_error);
				}				
			}
		}
		else if (v.getId() == R.id.iv_minus_pic_licence_image)
		{
			if (!uploading)
			{
				// Restores the placeholder and clears the server path, so submit refuses until a
				// new licence finishes uploading.
				FrescoHelper.setImage(licenceImage, "res:/2130837983");
				removeLicenceButton.setVisibility(View.GONE);
				enterpriceInfo.setLicenceImage(null);
				if(licencePic != null)
				{
					
					AppUtils.deleteFile(licencePic.getPath());
					licencePic = null;
				}
			}
		}
		else if (v.getId() == R.id.tv_agreement)
		{
			Intent intent=new Intent(this,AuthAgreementContentActivity.class);
			intent.putExtra("openurl", ApiConfig.protocolSecondUrl);
			intent.putExtra("title", getString(R.string.boss_auth_enterprice_agreement));
			intent.putExtra("needreturn", true);
			// Started for a result so onActivityResult can tick the checkbox when the page
			// returns.
			startActivityForResult(intent, REQUEST_AGREEMENT);
		}
	}
	
	/**
	 * Shows a full-width dialog anchored to the bottom of the screen. Each button launches its
	 * source with the code it was given, then dismisses the dialog.
	 */
	public void showPickImageDialog(final int cameraCode, final int albumCode)
	{
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_upload_pic, null);
		dialog.setContentView(view);
		
		final Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(params);
		window.setAttributes(params);
		
		Button cameraButton = (Button) view.findViewById(R.id.btn_camera);
		Button albumButton = (Button) view.findViewById(R.id.btn_album);
		
		cameraButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				takePhoto(cameraCode);
				dialog.dismiss();
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				pickAlbum(albumCode);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 拍照
	 */
	public void takePhoto(int requestCode)
	{
		// The camera writes into a newly created file whose path is fixed before launch. The
		// camera branch of onActivityResult later looks for that file, not for the result intent.
		PicItem pic = new PicItem();
		pic.setPath(AppUtils.createImageFile(this).getPath());
		if (requestCode == REQUEST_CAMERA)
		{
			licencePic = pic;
		}
		
		AppUtils.openCamera(this, pic.getPath(), requestCode);
	}
	
	public void pickAlbum(int requestCode)
	{
		
		AppUtils.openAlbum(this, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Album picks arrive as a content Uri, so the stream is copied into a new local file for
		// the path-based compress and upload. The finally block closes the stream even when
		// copying throws.
		if (requestCode == REQUEST_ALBUM)
		{
			if (data != null)
			{
				Uri uri = data.getData();
				try
				{
					InputStream resolver = this.getContentResolver().openInputStream(uri);
					String targetPath;
					try
					{
						targetPath = AppUtils.createImageFile(this).getPath();
						AppUtils.saveStream(resolver, targetPath);
					}
					finally
					{
						resolver.close();
					}
					PicItem pic = new PicItem();
					pic.setPath(targetPath);
					licencePic = pic;
					// Compresses the file in place, because the source and target paths are the
					// same.
					AppUtils.compressImage(pic.getPath(), pic.getPath(), 100);
					// The upload runs 300 ms later on the UI thread, and the runnable reads
					// licencePic at run time rather than capturing the path now.
					licenceImage.postDelayed(new Runnable()
					{
						
						@Override
						public void run()
						{
							uploadLicence(false, licencePic.getPath());
						}
					}, 300);
				}
				catch (Exception e)
				{
					// Any failure while opening, copying or compressing drops the pick and shows a
					// toast. No upload is started.
					licencePic = null;
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
				
			}
		}
		else if (requestCode == REQUEST_CAMERA)
		{
			try
			{
				// The camera result intent is ignored. Success is judged only by whether the file
				// created in takePhoto now exists.
				if (AppUtils.fileExists(licencePic.getPath()))
				{
					AppUtils.compressImage(licencePic.getPath(), licencePic.getPath(), 100);
					
					licenceImage.postDelayed(new Runnable()
					{
						
						@Override
						public void run()
						{
							uploadLicence(false, licencePic.getPath());
						}
					}, 300);
				}
				else
				{
					licencePic = null;
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
			catch (Exception e)
			{
				licencePic = null;
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
			
		}
		else if (requestCode == REQUEST_AGREEMENT)
		{
			if(data != null)
			{
				// Any returned extras count as acceptance. A result without data leaves the
				// checkbox as it was.
				if (data.getExtras() != null)
				{
					agreementCheckBox.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * Marks an upload in progress and shows the spinner before starting. isCircle is passed
	 * through unchanged, and both callers pass false.
	 */
	public void uploadLicence(boolean isCircle, final String path)
	{
		uploading = true;
		uploadProgress.setVisibility(View.VISIBLE);
		UploadManager.getInstance().upload(this, path, isCircle, new UploadManager.UploadListener()
		{
			
			@Override
			public void onSuccess(String fromPath, String code, String toPath)
			{
				// 仅处理当前图片的上传结果
				if (fromPath != null && fromPath.equals(path))
				{
					// Beyond matching this call's own path, the result must also still belong to
					// licencePic. An upload whose file was removed or replaced meanwhile does not
					// touch the UI.
					if (licencePic != null && fromPath.equals(licencePic.getPath()))
					{
						uploading = false;
						uploadProgress.setVisibility(View.GONE);
						// Stores the server path. This value is what submit sends and what the tap
						// and submit checks read.
						enterpriceInfo.setLicenceImage(toPath);
						FrescoHelper.setImage(licenceImage, FrescoHelper.resolvePath(toPath));
						// The local copy is deleted once the server holds the image.
						AppUtils.deleteFile(path);
						removeLicenceButton.setVisibility(View.VISIBLE);
					}
					
				}
				
			}
			
			@Override
			public void onError(String fromPath, String errorMsg)
			{
				if (fromPath != null && fromPath.equals(path))
				{
					uploading = false;
					uploadProgress.setVisibility(View.GONE);
					// Falls back to a generic upload-error string when the server message is null
					// or empty.
					ToastUtils.showText(errorMsg == null || errorMsg.equals("") ? getString(R.string.profile_album_upload_error) : errorMsg);
				}
			}
		});
	}
	
	/**
	 * Called from the confirm dialog with the trimmed legal person name, the trimmed enterprise
	 * name and the uploaded licence path, in that order. Both callbacks hide the progress shown
	 * here.
	 */
	public void submitAuth(String name, String huji, String picUrl)
	{
		showProgress();
		BossApi.getInstance().updateEnterpriseAuthInfo(this, name, huji, picUrl, new ItemCallback2()
		{
			
			@Override
			public void onSuccess(String t)
			{
				hideProgress(0);
				
				// On success the code notifies listeners, opens the completion page, deletes the
				// local pick, and then closes the auth pages.
				AppUtils.notifyAuthSubmitted(AuthEnterpriceUpdateActivity.this);
				Intent intent = new Intent(AuthEnterpriceUpdateActivity.this, AuthEnterpriceCompleteActivity.class);
				startActivity(intent);
				if (licencePic != null)
				{
					AppUtils.deleteFile(licencePic.getPath());
				}
				
				AppUtils.closeAuthPages(AuthEnterpriceUpdateActivity.this);
				
			}
			
			@Override
			public void onFailure(String error)
			{
				hideProgress(0);
				ToastUtils.showText(error);
			}
		}, getDefaultErrorListener());
	}
	
	public void showConfirmDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_confirm_auth, null);
		dialog.setContentView(view);
		
		
		final Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog width is 80% of the display width, for example 864px on a 1080px display.
		params.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		
		Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads and trims the inputs again at confirm time rather than reusing the values
				// checked in onClick.
				String legalPersonName = legalPersonNameInput.getText().toString().trim();
				String enterpriceName  = enterpriceNameInput.getText().toString().trim();
				
				submitAuth(legalPersonName, enterpriceName, enterpriceInfo.getLicenceImage());
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	@Override
	public void onRefresh()
	{
		
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 返回时删除临时图片
			if (licencePic != null)
			{
				AppUtils.deleteFile(licencePic.getPath());
			}
			return super.onKeyUp(keyCode, event);
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}
	
}
