/*
 * Shows a chat thread with one other user, whose id, name and phone number come from the launching
 * intent. Messages are fetched through BossApi3.fetchMessages: first the latest batch, then older
 * or newer pages anchored on the first or last listed message whose id is not -1. Text, picture
 * and card messages go out through sendMessage. Pictures first pass through pendingPictures and
 * UploadManager, and their local file is deleted once the send succeeds. Long-pressing a message
 * opens a popup menu with copy, delete or save actions, and dispatchTouchEvent closes the emoji
 * and action panels based on where a touch lands.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.BrandCallback;
import com.altaro.boss.api.callback.DepartmentCallback;
import com.altaro.boss.api.callback.OrderListener;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.adapter.ChatMessageAdapter;
import com.altaro.boss.ui.adapter.ChatMessageAdapter.OnMessageActionListener;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.BitmapUtils;
import com.altaro.boss.utils.RichTextFormatter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.utils.upload.UploadManager.UploadListener;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.MyListView;
import com.altaro.boss.views.MyListView.OnSizeChangedListener;
import com.altaro.boss.views.PullToRefreshView;
import com.altaro.boss.views.PullToRefreshView.OnFooterRefreshListener;
import com.altaro.boss.views.PullToRefreshView.OnHeaderRefreshListener;
import com.altaro.boss.views.emoticons.EmoticonData;
import com.altaro.boss.views.emoticons.EmoticonsItemClickListener;
import com.altaro.boss.views.emoticons.EmoticonsView;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Three entry points choose a paging anchor: onRefresh, onHeaderRefresh and onFooterRefresh. They
 * share one rule: ids of -1 belong to local error rows and are never used as an anchor.
 */
public class ChattingActivity extends BaseActivity implements OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener{
	/**
	 * Each fetch disables both pull gestures on this view while it runs, and finishRefresh ends
	 * the refresh animation in every callback.
	 */
	PullToRefreshView refreshView;
	
	MyListView messageList;
	ChatMessageAdapter adapter;
	
	EmojiEditText inputEditText;
	ImageView actionButton;
	LinearLayout bottomActionLayout;
	ImageView emojiButton;
	EmoticonsView emojiView;
	Button sendButton;

	/**
	 * Holds 48 dp plus the status bar height, in pixels. For example, at density 2 with a 50 px
	 * status bar it is 96 + 50 = 146. showPopupMenu compares against it to decide whether a menu
	 * fits above a message.
	 */
	int titleBarHeight;
	/**
	 * -1 marks a missing or absent extra, and parseIntent then finishes the activity instead of
	 * building the screen.
	 */
	int otherId;
	String otherName;
	String otherTel;
	
	/**
	 * Holds the path of the latest camera capture only. onActivityResult uses it as the key into
	 * pendingPictures.
	 */
	String cameraPicPath;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_chatting);
		
		//标题栏的高度
		titleBarHeight=AppUtils.dpToPx(this, 48)+AppUtils.getStatusBarHeight(this);
		
		parseIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
	}
	
	/**
	 * Runs from both onCreate and onNewIntent, so every new intent re-runs initViews, which
	 * rebinds listeners, replaces the adapter and reloads the latest messages. With no extras at
	 * all the name and phone become "". When the bundle exists but a key is missing, getString
	 * gives null.
	 */
	private void parseIntent(Intent intent){
		Bundle bundle=intent.getExtras();
		otherId=(bundle!=null?bundle.getInt("otherid", -1):-1);
		otherName=(bundle!=null?bundle.getString("othername"):"");
		otherTel=(bundle!=null?bundle.getString("othertel"):"");
		
		// Only the id decides validity. A null name or phone still lets the screen build, and an
		// empty phone later makes the call action do nothing.
		if(otherId!=-1){
			initViews();
		}else{
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Must run after setContentLayout, since it looks up every view by id. It ends by showing the
	 * loading state and requesting the latest messages, so the list is empty until that first
	 * fetch answers.
	 */
	private void initViews(){
		((TextView)findViewById(R.id.tv_top_title)).setText(otherName);
		
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
		
		findViewById(R.id.iv_action).setOnClickListener(this);
		findViewById(R.id.ll_action_sent_pic).setOnClickListener(this);
		findViewById(R.id.ll_action_sent_cam).setOnClickListener(this);
		findViewById(R.id.ll_action_sent_card).setOnClickListener(this);
		findViewById(R.id.ll_action_sent_call).setOnClickListener(this);
		
		sendButton=(Button)findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		
		actionButton=(ImageView)findViewById(R.id.iv_action);
		bottomActionLayout=(LinearLayout)findViewById(R.id.ll_bottom_action);
		inputEditText=(EmojiEditText)findViewById(R.id.et_content);
		emojiButton=(ImageView)findViewById(R.id.iv_control_emoji);
		emojiButton.setOnClickListener(this);
		emojiView=(EmoticonsView)findViewById(R.id.emoji);
		// A tap takes the code at the same index in EmoticonData.codes. That code is turned into a
		// styled span by RichTextFormatter and inserted at the cursor.
		emojiView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {
			@Override
			public void onEmoticonClick(int index) {
				String s=new String(EmoticonData.codes[index]);
				inputEditText.getEditableText().insert(inputEditText.getSelectionStart(), RichTextFormatter.getInstance(ChattingActivity.this).createBuilder(s));
			}
			@Override
			public void onDeleteClick() {
				// Only a key-down DEL is sent, which makes the field delete one character or span
				// before the cursor, like a backspace.
				inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
		});
		// The emoji panel starts hidden. The emoji button, the touch handling and the back key are
		// the only places that show or hide it.
		emojiView.setVisibility(View.GONE);
		
		refreshView=(PullToRefreshView)findViewById(R.id.ptrv_refresh);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		adapter=new ChatMessageAdapter(this);
		// All four long-click variants do the same thing. They post showPopupMenu to the message
		// queue, so the menu opens after the current touch dispatch has finished, using the
		// adapter's last recorded touch coordinates.
		adapter.setListener(new OnMessageActionListener() {
			@Override
			public void onHeadClick(MessageItem item, int index) {
				//点击头像
				Intent intent=new Intent(ChattingActivity.this,OtherAccountActivity.class);
				intent.putExtra("otherid", otherId);
				startActivity(intent);
			}
			@Override
			public void onReceiveTextLongClick(MessageItem item, View view, int index) {
				final MessageItem i=item;
				final View v=view;
				view.post(new Runnable() {
					@Override
					public void run() {
						showPopupMenu(ChattingActivity.this, v, i, adapter.getLastTouchX(), adapter.getLastTouchY());
					}
				});
			}
			@Override
			public void onSendTextLongClick(MessageItem item, View view, int index) {
				final MessageItem i=item;
				final View v=view;
				view.post(new Runnable() {
					@Override
					public void run() {
						showPopupMenu(ChattingActivity.this, v, i, adapter.getLastTouchX(), adapter.getLastTouchY());
					}
				});
			}
			@Override
			public void onReceiveImageLongClick(MessageItem item,View view,int index) {
				final MessageItem i=item;
				final View v=view;
				view.post(new Runnable() {
					@Override
					public void run() {
						showPopupMenu(ChattingActivity.this, v, i, adapter.getLastTouchX(), adapter.getLastTouchY());
					}
				});
			}
			@Override
			public void onSendImageLongClick(MessageItem item,View view,int index) {
				final MessageItem i=item;
				final View v=view;
				view.post(new Runnable() {
					@Override
					public void run() {
						showPopupMenu(ChattingActivity.this, v, i, adapter.getLastTouchX(), adapter.getLastTouchY());
					}
				});
			}
		});
		messageList=(MyListView)findViewById(R.id.list_message);
		// When top is positive, the value named left is passed as the list position and top as the
		// pixel offset. API 21 and up jump straight there, API 11 to 20 scroll smoothly, and older
		// versions do nothing.
		messageList.setOnSizeChangedListener(new OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int left,int top,int right,int bottom,int newWidth, int newHeight) {
				if(top>0){
					if(Build.VERSION.SDK_INT>=21){
						messageList.setSelectionFromTop(left, top);
					}else if(Build.VERSION.SDK_INT>=11){
						messageList.smoothScrollToPositionFromTop(left, top);
					}
				}
			}
		});
		messageList.setAdapter(adapter);
		
		// Sets the starting state to match any text already in the field. This matters when
		// initViews re-runs from onNewIntent and the field still holds earlier text.
		if(inputEditText.getText().toString().length()>0){
			sendButton.setEnabled(true);
			inputEditText.setBackgroundResource(R.drawable.boss_bg_edittext_enabled);
		}else{
			sendButton.setEnabled(false);
			inputEditText.setBackgroundResource(R.drawable.boss_bg_edittext_unenabled);
		}
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Counts untrimmed length, so a field holding only spaces enables the button. The
				// send paths trim first and then send nothing.
				if(inputEditText.getText().toString().length()>0){
					sendButton.setEnabled(true);
					inputEditText.setBackgroundResource(R.drawable.boss_bg_edittext_enabled);
				}else{
					sendButton.setEnabled(false);
					inputEditText.setBackgroundResource(R.drawable.boss_bg_edittext_unenabled);
				}
			}
		});
		
		// Paired with hideLoading(0) in the fetch callbacks of loadLatestMessages.
		showLoading();
		loadLatestMessages();//初始展示方法
	}
	
	@Override
	public void onMessageCleared() {
		loadLatestMessages();
	}
	
	@Override
	public void onRefresh() {
		if(adapter!=null){
			if(adapter.getCount()==0){
				loadLatestMessages();
			}else{
				for(int i=adapter.getCount()-1;i>=0;i--){
					if(adapter.getMessages().get(i).getId()!=-1){
						loadNextPage(adapter.getMessages().get(i).getId());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Keyed by local file path. An entry is added when a picture is picked or captured, and
	 * removed when its send succeeds or the capture fails. On exit through the top-left icon or
	 * the back key, the file of every remaining key is deleted, but the map itself is not cleared.
	 */
	HashMap<String,PicItem> pendingPictures=new HashMap<String,PicItem>();
	
	//拍照后默认压缩的质量为100%
	public void takePhoto(){
		PicItem item=new PicItem();
		//创建空白文件
		cameraPicPath=AppUtils.createTempImageFile(this).getPath();
		item.setLocalPath(cameraPicPath);
		//保存至pendingPictures
		pendingPictures.put(cameraPicPath, item);
		//启动相机取返回数据（回调到onActivityResult()）
		AppUtils.startCamera(this, cameraPicPath, AppUtils.REQUEST_TAKE_PHOTO);
	}
	public void pickImage(){
		AppUtils.startPickImage(this, AppUtils.REQUEST_PICK_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Copies the picked content into a temp file it owns. The finally block closes the input
		// stream even when the copy throws. The copied path then serves both as the
		// pendingPictures key and as the file handed to uploadPicture.
		if(requestCode==AppUtils.REQUEST_PICK_IMAGE){
			//从相册取回图片
			if(data!=null){
				Uri uri=data.getData();
				try{
					InputStream is=getContentResolver().openInputStream(uri);
					String path;
					try {
						path=AppUtils.createTempImageFile(this).getPath();
						AppUtils.saveStreamToFile(is, path);
					} finally {
						is.close();
					}
					
					PicItem item=new PicItem();
					item.setLocalPath(path);
					pendingPictures.put(path, item);
					//压缩为100%（保存在item.getCompressedPath()中）
					AppUtils.compressImage(path, item.getCompressedPath(),100);
					//上传图片
					uploadPicture(false,path);
					
				}catch(Exception e){
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}
		}else if(requestCode==AppUtils.REQUEST_TAKE_PHOTO){
			//从相机取回图片
			try{
				//获取缓存的图片项
				PicItem tempItem=pendingPictures.get(cameraPicPath);
				// resultCode is not read. The isFileValid check together with the pendingPictures
				// lookup decides between uploading and cleaning up. The capture is compressed in
				// place, overwriting the same file.
				if(AppUtils.isFileValid(cameraPicPath) && tempItem!=null){
					//压缩为100%（保存在cameraPicPath中）
					AppUtils.compressImage(cameraPicPath,cameraPicPath,100);
					//上传图片
					uploadPicture(false,cameraPicPath);
				}else{
					// Drops the failed capture from pendingPictures and deletes its file, so no
					// path from it stays behind.
					pendingPictures.remove(cameraPicPath);
					AppUtils.deleteFile(cameraPicPath);
					ToastUtils.showResId(R.string.croping_getimage_fail);
				}
			}catch(Exception e){
				//移除并删除PendingPicture
				pendingPictures.remove(cameraPicPath);
				AppUtils.deleteFile(cameraPicPath);
				ToastUtils.showResId(R.string.croping_getimage_fail);
			}
		}else if(requestCode==AppUtils.REQUEST_OTHER){
			
		}
	}
	
	/**
	 * @param path 上传图片.
	 */
	public void uploadPicture(boolean isCirclePicture,final String path){
		// Each call is tied to one local path. On success, the pendingPictures entry for that path
		// gets the remote url and a levelMid message is sent, carrying path so the file is removed
		// after delivery. If the entry is already gone, nothing is sent. On error only a toast
		// appears, and the entry and file stay until exit cleanup.
		UploadManager.getInstance().upload(this, path,isCirclePicture, new UploadListener() {

			@Override
			public void onSuccess(String filePath, String key, String url) {
				PicItem item=pendingPictures.get(path);
				if(item!=null){
					item.setUrl(url);
					//发送到服务器
					sendMessage(ApiConfig.levelMid, "", url, path);
				}
			}
			@Override
			public void onError(String filePath, String message) {
				ToastUtils.showResId(R.string.profile_send_pic_error);
			}
		});
	}
	
	private void loadLatestMessages(){
		// Both pull gestures stay off while the request runs. The success path turns them back on
		// only when at least one message came back. Failure and error turn pull-down back on.
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);

		// Both paging ids are -1 here, unlike loadPreviousPage and loadNextPage, which pass their
		// anchor in the third or fourth argument.
		BossApi3.getInstance().fetchMessages(this,otherId, -1, -1, new BrandCallback() {
			@Override
			public void onBrandsLoaded(ArrayList<MessageItem> messages,String msg) {
				hideLoading(0);
				
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				
				// Replaces the whole list, dropping any local error rows with id -1.
				adapter.setMessages(messages);
				adapter.notifyDataSetChanged();
				
				if(messages.size()>0){
					refreshView.setEnablePullTorefresh(true);
					refreshView.setEnablePullLoadMoreDataStatus(true);
					// The first jump to the last row runs after the pending layout pass. The 500
					// ms repeat applies the same jump again after any later layout changes.
					messageList.post(new Runnable() {
						@Override
						public void run() {
							messageList.setSelection(messageList.getCount()-1);
						}
					});
					messageList.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageList.setSelection(messageList.getCount()-1);
						}
					}, 500);
				}
				
				AppUtils.dismissLoading(ChattingActivity.this);
				finishRefresh();
			}
			
			@Override
			public void onFailure(String msg) {
				hideLoading(0);
				
				ToastUtils.showText(msg);
				refreshView.setEnablePullTorefresh(true);
				finishRefresh();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				
				// Shows the text after the first colon. With no colon, indexOf gives -1, so
				// substring(0) shows the whole message. For example, "Timeout:Server busy" becomes
				// "Server busy".
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
				refreshView.setEnablePullTorefresh(true);
				finishRefresh();
			}
		});
	}
	
	
	/**
	 * Fetches the messages before id and prepends them, keeping the row the user was looking at in
	 * place.
	 */
	private void loadPreviousPage(int id){
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		
		BossApi3.getInstance().fetchMessages(this,otherId, id, -1, new BrandCallback() {
			@Override
			public void onBrandsLoaded(ArrayList<MessageItem> messages,String msg) {
				
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				
				// The old first visible row moves down by the number of prepended messages. For
				// example, if position 3 was first and 20 arrive, it is now at 23.
				int lastManualItem = messageList.getFirstVisiblePosition() + messages.size();
				int index = 0;
				// Takes the first child after any header views, and its top offset is restored
				// below. With no children the offset falls back to 0.
				View firstChild = messageList.getChildAt(messageList.getHeaderViewsCount());
				if (firstChild == null)
					index = 0;
				else
					index = firstChild.getTop();
				
				adapter.prependMessages(messages);
				adapter.notifyDataSetChanged();
				
				if(Build.VERSION.SDK_INT>=21){
					messageList.setSelectionFromTop(lastManualItem, index);
				}else if(Build.VERSION.SDK_INT>=11){
					messageList.smoothScrollToPositionFromTop(lastManualItem, index);
				}
				// After the position is restored, a delayed scroll moves the list up by 300 px
				// over one second, bringing some of the older messages into view.
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageList.smoothScrollBy(-300, 1000);
					}
				}, 1300);
				
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				
				AppUtils.dismissLoading(ChattingActivity.this);
				finishRefresh();
			}
			
			@Override
			public void onFailure(String msg) {
				ToastUtils.showText(msg);
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				finishRefresh();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				finishRefresh();
			}
		});
	}
	
	/**
	 * Fetches the messages after id, appends them and scrolls smoothly to the end. Both gestures
	 * are re-enabled even when nothing new came back.
	 */
	private void loadNextPage(int id) {
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		
		BossApi3.getInstance().fetchMessages(this,otherId, -1, id, new BrandCallback() {
			@Override
			public void onBrandsLoaded(ArrayList<MessageItem> messages,String msg) {
				
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				
				adapter.appendMessages(messages);
				adapter.notifyDataSetChanged();
				
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				
				messageList.post(new Runnable() {
					@Override
					public void run() {
						messageList.smoothScrollToPosition(messageList.getCount()-1);
					}
				});
				
				AppUtils.dismissLoading(ChattingActivity.this);
				finishRefresh();
			}
			
			@Override
			public void onFailure(String msg) {
				ToastUtils.showText(msg);
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				finishRefresh();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				finishRefresh();
			}
		});
	}
	
	/**
	 * @param messageType 标记发送消息类型（文本 图片 分享名片）.
	 * @param content 发送消息文本.
	 * @param url 发送图片地址.
	 * @param path 发送图片文件的本地路径.
	 */
	public void sendMessage(int messageType,String content,String url,final String path){
		// Callers use levelLow for text, levelMid for pictures and levelHigh for cards, passing ""
		// for unused fields. On success the list pulls newer messages from the last real id, or
		// reloads when empty, so the sent message appears from the server's copy. A non-empty path
		// is removed from pendingPictures and its file deleted.
		BossApi3.getInstance().sendMessage(this,otherId, messageType, content,
				url, new OrderListener() {
					@Override
					public void onSuccess(String transactionId) {
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
						
						// load next page
						if(adapter.getCount()==0){
							loadLatestMessages();
						}else{
							for(int i=adapter.getCount()-1;i>=0;i--){
								if(adapter.getMessages().get(i).getId()!=-1){
									loadNextPage(adapter.getMessages().get(i).getId());
									break;
								}
							}
						}
						
						//删除pendingPictures缓存
						if(path!=null && !path.equals("")){
							pendingPictures.remove(path);
							AppUtils.deleteFile(path);
						}
					}

					@Override
					public void onErrorResult(int errorCode, String errorMessage) {
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
						// A server-side rejection becomes a local row. Its id of -1 keeps the
						// paging scans from using it as an anchor, and its content is the literal
						// marker followed by the server's message.
						MessageItem messageItem=new MessageItem();
						messageItem.setId(-1);
						messageItem.setContent("[mark=error]"+errorMessage);
						
						ArrayList<MessageItem> items=new ArrayList<MessageItem>();
						items.add(messageItem);
						
						adapter.appendMessages(items);
						adapter.notifyDataSetChanged();
						
						messageList.postDelayed(new Runnable() {
							@Override
							public void run() {
								messageList.smoothScrollToPosition(messageList.getCount()-1);
							}
						}, 300);
					}

					// Transport-level failures only show a toast and add no row. Picture files
					// stay in pendingPictures until exit.
					@Override
					public void onFailure(String errorMessage) {
						ToastUtils.showText(errorMessage);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
					}
				});
	}
	
	/**
	 * Shows the loading state for the whole request. On success, entries whose id matches the
	 * deleted item are removed from the adapter's own list, which is then set back and redrawn.
	 */
	public void deleteMessage(final MessageItem item){
		showLoading();
		BossApi3.getInstance().deleteTalk(this,item.getId(), new DepartmentCallback() {
			@Override
			public void onSuccess(String msg) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				
				ArrayList<MessageItem> items=adapter.getMessages();
				for(int i=0;i<items.size();i++){
					if(items.get(i).getId()==item.getId()){
						items.remove(i);
					}
				}
				adapter.setMessages(items);
				adapter.notifyDataSetChanged();
				hideLoading(0);
			}
			
			@Override
			public void onFailure(String msg) {
				hideLoading(0);
				ToastUtils.showText(msg);
			}
		}, getDefaultErrorListener());
	}

	@Override
	protected void handleMessage(Message msg) {
	}
	
	@Override
	protected String getPageName() {
		return "ChattingActivity";
	}
	
	/**
	 * Runs for every touch event, before any child view sees it, and never consumes one. A tap
	 * inside the send button while a panel is open sends on the first event and clears the field,
	 * so later events and the button's onClick find no text.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(bottomActionLayout!=null && bottomActionLayout.getVisibility()==View.VISIBLE){
			int[] location1={0,0},location2={0,0},location3={0,0},location4={0,0};
			bottomActionLayout.getLocationInWindow(location1);
			actionButton.getLocationInWindow(location2);
			emojiButton.getLocationInWindow(location3);
			sendButton.getLocationInWindow(location4);
			
			int left1=location1[0],top1=location1[1],
					right1=left1+bottomActionLayout.getWidth(),
					bottom1=top1+bottomActionLayout.getHeight();
			int left2=location2[0],top2=location2[1],
					right2=left2+actionButton.getWidth(),
					bottom2=top2+actionButton.getHeight();
			int left3=location3[0],top3=location3[1],
					right3=left3+emojiButton.getWidth(),
					bottom3=top3+emojiButton.getHeight();
			int left4=location4[0],top4=location4[1],
					right4=left4+sendButton.getWidth(),
					bottom4=top4+sendButton.getHeight();
			
			// Touches inside the open panel or on its own toggle button are left alone here. The
			// toggle itself is handled in onClick.
			if((ev.getX()>left1 && ev.getX()<right1 && ev.getY()>top1 && ev.getY()<bottom1)){
				
			}else if(ev.getX()>left2 && ev.getX()<right2 && ev.getY()>top2 && ev.getY()<bottom2){
				
			}else if(ev.getX()>left3 && ev.getX()<right3 && ev.getY()>top3 && ev.getY()<bottom3){
				// Switching from the action panel to the emoji panel hides the keyboard first and
				// shows the emoji view 150 ms later. That is why the emoji block below still sees
				// it as hidden during this same event.
				bottomActionLayout.setVisibility(View.GONE);
				AppUtils.hideKeyboard(inputEditText);
				emojiView.postDelayed(new Runnable() {
					@Override
					public void run() {
						emojiView.setVisibility(View.VISIBLE);
					}
				}, 150);
			}else if(ev.getX()>left4 && ev.getX()<right4 && ev.getY()>top4 && ev.getY()<bottom4){
				emojiView.setVisibility(View.GONE);
				AppUtils.hideKeyboard(inputEditText);
				if(inputEditText.getText().toString().trim().length()>0){
					sendMessage(ApiConfig.levelLow, inputEditText.getText().toString().trim(), "", "");
					inputEditText.setText("");
				}
			}else{
				// Any touch outside the panel and the three buttons closes it. The touch still
				// reaches its target.
				bottomActionLayout.setVisibility(View.GONE);
			}
		}
		// Checked after the first block, so it reflects any visibility change that block made
		// during this event.
		if(emojiView!=null && emojiView.getVisibility()==View.VISIBLE){
			int[] location1={0,0},location2={0,0},location3={0,0},location4={0,0};
			emojiView.getLocationInWindow(location1);
			emojiButton.getLocationInWindow(location2);
			actionButton.getLocationInWindow(location3);
			sendButton.getLocationInWindow(location4);
			
			int left1=location1[0],top1=location1[1],
					right1=left1+emojiView.getWidth(),
					bottom1=top1+emojiView.getHeight();
			int left2=location2[0],top2=location2[1],
					right2=left2+emojiButton.getWidth(),
					bottom2=top2+emojiButton.getHeight();
			int left3=location3[0],top3=location3[1],
					right3=left3+actionButton.getWidth(),
					bottom3=top3+actionButton.getHeight();
			int left4=location4[0],top4=location4[1],
					right4=left4+sendButton.getWidth(),
					bottom4=top4+sendButton.getHeight();
			
			if((ev.getX()>left1 && ev.getX()<right1 && ev.getY()>top1 && ev.getY()<bottom1)){
				
			}else if(ev.getX()>left2 && ev.getX()<right2 && ev.getY()>top2 && ev.getY()<bottom2){
				
			}else if(ev.getX()>left3 && ev.getX()<right3 && ev.getY()>top3 && ev.getY()<bottom3){
				emojiView.setVisibility(View.GONE);
				AppUtils.hideKeyboard(inputEditText);
				bottomActionLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomActionLayout.setVisibility(View.VISIBLE);
					}
				}, 150);
			}else if(ev.getX()>left4 && ev.getX()<right4 && ev.getY()>top4 && ev.getY()<bottom4){
				emojiView.setVisibility(View.GONE);
				AppUtils.hideKeyboard(inputEditText);
				if(inputEditText.getText().toString().trim().length()>0){
					sendMessage(ApiConfig.levelLow, inputEditText.getText().toString().trim(), "", "");
					inputEditText.setText("");
				}
			}else{
				emojiView.setVisibility(View.GONE);
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Stops all uploads and deletes the file of every pending picture before leaving the
		// screen.
		if(v.getId()==R.id.rl_top_left_icon){
			//终止所有上传任务，删除所有上传缓存
			UploadManager.getInstance().shutdown();
			for(Map.Entry<String, PicItem> item:pendingPictures.entrySet()){
				Object value=item.getKey();
				if(value!=null && value instanceof String){
					AppUtils.deleteFile((String) value);
				}
			}
			finish();
		}else if(v.getId()==R.id.rl_top_right_icon){
			// A null or empty user id sends the user to login instead of opening the profile.
			if(SignedUrlBuilder.getUserId()==null || SignedUrlBuilder.getUserId().equals("")){
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(this, OtherAccountActivity.class);
				intent.putExtra("otherid", otherId);
				startActivity(intent);
			}
		}else if(v.getId()==R.id.iv_action){
			// Opening the panel hides the keyboard and shows the panel 150 ms later. Closing it is
			// immediate.
			if(bottomActionLayout.getVisibility()==View.GONE){
				AppUtils.hideKeyboard(inputEditText);
				bottomActionLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomActionLayout.setVisibility(View.VISIBLE);
					}
				}, 150);
			}else{
				bottomActionLayout.setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.iv_control_emoji){
			if(emojiView.getVisibility()==View.GONE){
				AppUtils.hideKeyboard(inputEditText);
				emojiView.postDelayed(new Runnable() {
					@Override
					public void run() {
						emojiView.setVisibility(View.VISIBLE);
					}
				}, 150);
			}else{
				emojiView.setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.btn_send){
			// The trimmed text is what gets sent. Clearing the field afterwards also disables the
			// button through the text watcher.
			if(inputEditText.getText().toString().trim().length()>0){
				sendMessage(ApiConfig.levelLow, inputEditText.getText().toString().trim(), "", "");
				inputEditText.setText("");
			}
		}else if(v.getId()==R.id.ll_action_sent_pic){
			pickImage();
			if(bottomActionLayout.getVisibility()==View.VISIBLE){
				bottomActionLayout.setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.ll_action_sent_cam){
			takePhoto();
			if(bottomActionLayout.getVisibility()==View.VISIBLE){
				bottomActionLayout.setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.ll_action_sent_card){
			// A card message carries no text and no url, and leaves no file to clean up.
			sendMessage(ApiConfig.levelHigh, "","", "");
			if(bottomActionLayout.getVisibility()==View.VISIBLE){
				bottomActionLayout.setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.ll_action_sent_call){
			if(SignedUrlBuilder.getUserId()==null || SignedUrlBuilder.getUserId().equals("")){
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				// With no phone number the tap does nothing and the action panel stays open.
				if(otherTel==null || otherTel.equals("")){
					
				}else{
					AppUtils.callPhone(this, otherTel,true);
					if(bottomActionLayout.getVisibility()==View.VISIBLE){
						bottomActionLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the emoji panel first, then the action panel, consuming the key each time.
		// Only when both are hidden does it run the upload and file cleanup and pass the key on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(emojiView.getVisibility()==View.VISIBLE){
				emojiView.setVisibility(View.GONE);
			}else if(bottomActionLayout.getVisibility()==View.VISIBLE){
				bottomActionLayout.setVisibility(View.GONE);
			}else{
				//终止所有上传任务，删除所有上传缓存
				UploadManager.getInstance().shutdown();
				for(Map.Entry<String, PicItem> item:pendingPictures.entrySet()){
					Object value=item.getKey();
					if(value!=null && value instanceof String){
						AppUtils.deleteFile((String) value);
					}
				}
				return super.onKeyUp(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Called from every fetch callback, whether it succeeded, failed or errored.
	 */
	private void finishRefresh(){
		if(refreshView!=null){
			refreshView.completeRefresh(1000);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(adapter.getCount()==0){
			loadLatestMessages();
		}else{
			for(int i=0;i<adapter.getCount();i++){
				if(adapter.getMessages().get(i).getId()!=-1){
					loadPreviousPage(adapter.getMessages().get(i).getId());
					break;
				}
			}
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(adapter.getCount()==0){
			loadLatestMessages();
		}else{
			for(int i=adapter.getCount()-1;i>=0;i--){
				if(adapter.getMessages().get(i).getId()!=-1){
					loadNextPage(adapter.getMessages().get(i).getId());
					break;
				}
			}
		}
	}
	
	/**
	 * Holds the most recent menu. Each network callback dismisses it, so a menu never stays open
	 * over rows that have just changed.
	 */
	private PopupWindow popupWindow;
	/**
	 * Only levelLow and levelMid messages get menu items. Any other type produces a popup with no
	 * entries. The x value positions the arrow and is compared against the screen width.
	 */
	public void showPopupMenu(final Context context,View view,final MessageItem item, float x, float y){
		final View v=view;
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		LinearLayout containerLayout=(LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_h, null);
		LinearLayout contentLayout=(LinearLayout)containerLayout.findViewById(R.id.ll_popup);

		//当为消息文本时
		if(item.getType()==ApiConfig.levelLow){
			//复制
			LinearLayout layout0 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu_h, null);
			TextView item0=(TextView)layout0.findViewById(R.id.tv_content);
			item0.setText(R.string.boss_copy);
			layout0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					// Below API 11 only the older text clipboard class exists, so the copy uses
					// whichever class the running version provides.
					if(Build.VERSION.SDK_INT<11){
						try{
							ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(item.getContent()); 
							ToastUtils.showResId(R.string.toast_copy_complete);
						}catch(Exception e){
							ToastUtils.showResId(R.string.toast_copy_error);
						}
						
					}else{
						try{
							android.content.ClipboardManager cm =(android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(item.getContent()); 
							ToastUtils.showResId(R.string.toast_copy_complete);
						}catch(Exception e){
							ToastUtils.showResId(R.string.toast_copy_error);
						}
						
					}
				}
			});
			contentLayout.addView(layout0);
			
			//自己发送的消息可删除
			if((""+item.getSenderId()).equals(SignedUrlBuilder.getUserId())){
				//分割线
				View divider=new View(this);
				LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				lp.width=AppUtils.dpToPx(this, 1);
				divider.setLayoutParams(lp);
				divider.setBackgroundResource(R.color.boss_white);
				contentLayout.addView(divider);
				
				//删除
				LinearLayout layout1 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu_h, null);
				TextView item1=(TextView)layout1.findViewById(R.id.tv_content);
				item1.setText(R.string.boss_delete);
				layout1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
						deleteMessage(item);
					}
				});
				contentLayout.addView(layout1);
			}
		}
		//当为图片消息时
		else if(item.getType()==ApiConfig.levelMid){
			//保存
			LinearLayout layout0 = (LinearLayout)getLayoutInflater().inflate(R.layout.item_menu_h, null);
			TextView item0=(TextView)layout0.findViewById(R.id.tv_content);
			item0.setText(R.string.boss_download_to_local);
			layout0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					ToastUtils.showResId(R.string.toast_start_save);
					// Saving reads the cached bitmap off the main thread. Looper.prepare lets this
					// thread show toasts, and the thread then stays in Looper.loop until its
					// looper quits.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap=ImageLoaderHelper.getCachedBitmap(ImageLoaderHelper.resolvePath(item.getImageUrl()));
							Looper.prepare();
							if(bitmap!=null){
								//执行保存操作
								String path=saveBitmap(bitmap);
								if(path!=null && path.length()>0){
									ToastUtils.showText(getString(R.string.toast_save_success)+path);
								}else{
									ToastUtils.showResId(R.string.toast_save_error);
								}
							}else{
								ToastUtils.showResId(R.string.toast_save_error);
							}
							quitLooperAfterToast();
							Looper.loop();
						}
					}).start();
				}
			});
			contentLayout.addView(layout0);
		}
		
		//计算弹窗布局
		LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(lp);
		// Measuring with UNSPECIFIED gives the menu its natural size. Seven extra dp in height
		// leave room for the arrow image, which is 7 dp tall.
		contentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		//弹窗的宽度（宽度与内容撑开的宽度一致）
		int containerWidth=contentLayout.getMeasuredWidth();
		int containerHeight=contentLayout.getMeasuredHeight()+AppUtils.dpToPx(context, 7);
		int backgroundHeight=AppUtils.dpToPx(context, 5);
		
		//判断上方空间是否足够（0为不足，弹窗显示在下方；1为足够，弹窗显示在上方）
		int isBelowHeader=0;
		// location[1] is the message's top edge on screen. For example, with titleBarHeight 146,
		// containerHeight 100 and backgroundHeight 10, the threshold is 256, so a message whose
		// top is at 200 gets its menu below.
		if(location[1]<titleBarHeight+containerHeight+backgroundHeight){
			isBelowHeader=0;//靠近Header，弹窗显示在下方
		}else{
			isBelowHeader=1;//弹窗显示在上方
		}
		
		//设置弹窗的箭头图片
		ImageView image=new ImageView(context);
		// Above the message, a down arrow is appended under the items. Below it, an up arrow is
		// inserted first so it sits on top.
		if(isBelowHeader!=0){
			image.setImageResource(R.drawable.popup_arrow_down);
		}else{
			image.setImageResource(R.drawable.popup_arrow_up);
		}
		LayoutParams lp2=new LayoutParams(AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 7));
		if(isBelowHeader!=0){
			containerLayout.addView(image,lp2);
		}else{
			containerLayout.addView(image,0,lp2);
		}
		
		//X轴偏移
		float right=AppUtils.getScreenWidth(context)-x;
		if(x<containerWidth/2){
			//长按位置靠近屏幕左边缘
			if(x<AppUtils.dpToPx(context, 7.5f)){
				// setTranslationX exists from API 11. Older versions use ViewHelper for the same
				// shift.
				if(Build.VERSION.SDK_INT>10){
					image.setTranslationX(AppUtils.dpToPx(context, 8));
				}else{
					ViewHelper.setTranslationX(image,AppUtils.dpToPx(context, 8));
				}
			}else{
				if(Build.VERSION.SDK_INT>10){
					image.setTranslationX(x-AppUtils.dpToPx(context, 7.5f));
				}else{
					ViewHelper.setTranslationX(image,x-AppUtils.dpToPx(context, 7.5f));
				}
			}
		}else if(right<containerWidth/2){
			//长按位置靠近屏幕右边缘
			if(right<AppUtils.dpToPx(context, 7.5f)){
				if(Build.VERSION.SDK_INT>10){
					image.setTranslationX(containerWidth-right-AppUtils.dpToPx(context, 7.5f)-AppUtils.dpToPx(context, 8));
				}else{
					ViewHelper.setTranslationX(image,containerWidth-right-AppUtils.dpToPx(context, 7.5f)-AppUtils.dpToPx(context, 8));
				}
			}else{
				if(Build.VERSION.SDK_INT>10){
					image.setTranslationX(containerWidth-right-AppUtils.dpToPx(context, 7.5f));
				}else{
					ViewHelper.setTranslationX(image,containerWidth-right-AppUtils.dpToPx(context, 7.5f));
				}
			}
		}else{
			//在弹窗的中间
			if(Build.VERSION.SDK_INT>10){
				image.setTranslationX(containerWidth/2-AppUtils.dpToPx(context, 7.5f));
			}else{
				ViewHelper.setTranslationX(image,containerWidth/2-AppUtils.dpToPx(context, 7.5f));
			}
		}
		
		
		popupWindow=new PopupWindow(containerLayout);
		getResources().getDisplayMetrics();
		
		//对弹窗布局进行配置
		popupWindow.setWidth(containerWidth);
		popupWindow.setHeight(containerHeight);
		
		// A focusable, outside-touchable window with a background drawable closes when the user
		// touches outside it or presses back.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		//基于popupWindow的位置偏移
		int vw=v.getMeasuredWidth();
		int vh=v.getMeasuredHeight();
		if(isBelowHeader==0){
			//向下偏移
			if((""+item.getSenderId()).equals(SignedUrlBuilder.getUserId())){
				//我方显示在右侧
				popupWindow.showAsDropDown(view, vw/2-containerWidth/2-AppUtils.dpToPx(context, 5), 0);
			}else{
				//对方显示在左侧
				popupWindow.showAsDropDown(view, vw/2-containerWidth/2+AppUtils.dpToPx(context, 5), 0);
			}
		}else{
			//向上偏移
			if((""+item.getSenderId()).equals(SignedUrlBuilder.getUserId())){
				//我方显示在右侧
				popupWindow.showAsDropDown(view, vw/2-containerWidth/2-AppUtils.dpToPx(context, 5), -(vh+containerHeight));
			}else{
				//对方显示在左侧
				popupWindow.showAsDropDown(view, vw/2-containerWidth/2+AppUtils.dpToPx(context, 5), -(vh+containerHeight));
			}
		}
		
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
	}
	
	/**
	 * Runs on the save thread and writes a PNG at quality 100 under a timestamped cache name,
	 * replacing any file of the same name. On success the media scanner is told about the path so
	 * the picture appears in galleries, and the path is returned. On failure it returns null.
	 */
	private String saveBitmap(Bitmap bitmap){
		File file = AppUtils.getCacheFile(this, "Photo_img_"+AppUtils.timeStamp()+ ".png");
        if(file.exists()) {
            file.delete();
        }
        boolean result = BitmapUtils.saveToFile(bitmap, 100, file);
        if(result) {
            String path = file.getAbsolutePath();
            MediaScannerConnection.scanFile(this, new String[] { path }, new String[] { "image/png" }, null);
            return path;
        }
        return null;
	}
	
}
