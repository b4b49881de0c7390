/*
 * Lets the user edit an existing post. The text from the OrderInfo extra goes into an emoji-aware
 * editor, and its photo URLs become a horizontal strip of 80 dp tiles, followed by an add tile
 * while there is room under ApiConfig.maxCount. pics holds the picture data and picViews the
 * tiles, and the delete handlers rely on both lists keeping the same order. On send, uploadPics
 * and uploadPic upload each photo that still lacks a URL, one after another; publish then sends
 * the comma-joined URLs and the text through updateInvitation, and the publishing flag keeps a
 * second tap from starting another chain.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.ActionCallback5;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.RichTextFormatter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.emoticons.EmoticonData;
import com.altaro.boss.views.emoticons.EmoticonsItemClickListener;
import com.altaro.boss.views.emoticons.EmoticonsView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State is built in the order onCreate, loadIntentData, initViews; if no post is passed, the
 * screen finishes before initViews, so emoticonsView and the other view fields stay null.
 */
public class EditPostActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Toolbar title; it falls back to the app name when the extra is missing or empty.
   */
  String title;

  /**
   * The post being edited; its invitation id, text and photo URLs feed the editor and the final
   * update.
   */
  OrderInfo postInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_new_post);
    setInterceptTouch(false);
    // Must follow setContentLayout, because initViews, reached from here, looks up views in that
    // layout.
    loadIntentData();
  }

  private void loadIntentData() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // An absent "title" extra and an empty one are treated alike and both fall back to the app
      // name.
      title =
          bundle.getString("title") != null && !"".equals(bundle.getString("title"))
              ? bundle.getString("title") : getString(R.string.app_name);
    } else {
      title = getString(R.string.app_name);
    }
    // Without a serializable "info" extra there is nothing to edit, so the screen shows a failure
    // toast and closes before any view is wired.
    postInfo = bundle != null ? (OrderInfo) bundle.getSerializable("info") : null;
    if (postInfo == null) {
      ToastUtils.showResId(R.string.toast_loading_failed);
      finish();
      return;
    }
    initViews();
  }

  private void initViews() {
    findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
    findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
    // The send button starts disabled; only the text watcher below enables it, once the content
    // reaches three counted characters.
    findViewById(R.id.rl_top_right_icon).setEnabled(false);
    findViewById(R.id.tv_top_right_icon).setEnabled(false);
    ((TextView) findViewById(R.id.tv_top_title)).setText(title);

    picScroll = (HorizontalScrollView) findViewById(R.id.sl_pic);
    picLayout = (LinearLayout) findViewById(R.id.ll_pic);
    contentEdit = (EmojiEditText) findViewById(R.id.et_content);
    // The six quick-emoji icons insert EmoticonData.codes[0] through codes[5] in onClick.
    findViewById(R.id.iv_emoji_1).setOnClickListener(this);
    findViewById(R.id.iv_emoji_2).setOnClickListener(this);
    findViewById(R.id.iv_emoji_3).setOnClickListener(this);
    findViewById(R.id.iv_emoji_4).setOnClickListener(this);
    findViewById(R.id.iv_emoji_5).setOnClickListener(this);
    findViewById(R.id.iv_emoji_6).setOnClickListener(this);
    emojiButton = (ImageView) findViewById(R.id.iv_control_emoji);
    emojiButton.setOnClickListener(this);

    emoticonsView = (EmoticonsView) findViewById(R.id.emoji);
    emoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {

      @Override
      public void onEmoticonClick(int position) {
        // Builds the emoji from its code entry and inserts the formatter's spannable at the
        // cursor, so it lands where the user is typing rather than at the end.
        String emoji = new String(EmoticonData.codes[position]);
        int offset = contentEdit.getSelectionStart();
        contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(EditPostActivity.this).createBuilder(emoji));
      }

      @Override
      public void onDeleteClick() {
        // Sends a synthetic DEL key press, so the editor removes whatever is before the cursor the
        // same way a delete key press does.
        contentEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
      }
    });
    // The panel starts hidden; the toggle button, outside touches and the back key show or hide
    // it.
    emoticonsView.setVisibility(View.GONE);

    contentEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each [emoji=NAME.png] token counts as one character. For "[emoji=a.png]hi", the
        // 13-character token becomes "e", giving "ehi" of length 3, which enables send.
        String content = contentEdit.getText().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        Pattern p = Pattern.compile("\\[emoji=([^\\[]+)\\.png]");
        Matcher m = p.matcher(content);
        // Matcher positions refer to the original text, but each replacement shrinks sb by the
        // token length minus one. offset accumulates that shift: after a 13-character token it is
        // -12, so a later token at 20..33 is replaced at 8..21.
        int offset = 0;
        while (m.find()) {
          String match = m.group(0);
          if (match.startsWith("[emoji=")) {
            sb.replace(m.start() + offset, m.end() + offset, "e");
            offset += "e".length() - match.length();
          }
        }
        // Three counted characters is the minimum for sending; the container and its label are
        // enabled or disabled together.
        if (sb.length() >= 3) {
          findViewById(R.id.rl_top_right_icon).setEnabled(true);
          findViewById(R.id.tv_top_right_icon).setEnabled(true);
        } else {
          findViewById(R.id.rl_top_right_icon).setEnabled(false);
          findViewById(R.id.tv_top_right_icon).setEnabled(false);
        }
      }
    });

    // Builds the photo strip from the post's existing URLs and fills pics, which uploadPics later
    // walks.
    loadPicViews();
    contentEdit.setEmojiText(postInfo.getContent());
    // Puts the cursor after the existing content so new input and emoji are appended at the end.
    contentEdit.setSelection(postInfo.getContent().length());
  }

  EmoticonsView emoticonsView;
  ImageView emojiButton;

  /**
   * onRefresh and handleMessage are overridden with no work for this screen.
   */
  @Override
  public void onRefresh() {}

  @Override
  protected void handleMessage(Message msg) {}

  @Override
  protected String getPageName() {
    return "EditPostActivity";
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.rl_top_left_icon) {
      // 返回
      finish();
    } else if (v.getId() == R.id.rl_top_right_icon) {
      // While an upload chain runs, the tap is ignored. With no photos at all, the post is
      // published at once with an empty picture list, without setting publishing.
      if (!publishing) {
        if (pics.size() > 0) {
          publishing = true;
          // Starts the chain at the first photo; isFront is passed through unchanged to every
          // upload.
          uploadPics(0, false);
        } else {
          publish("");
        }
      }
    } else if (v.getId() == R.id.iv_emoji_1) {
      String emoji = new String(EmoticonData.codes[0]);
      int offset = contentEdit.getSelectionStart();
      contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(this).createBuilder(emoji));
    } else if (v.getId() == R.id.iv_emoji_2) {
      String emoji = new String(EmoticonData.codes[1]);
      int offset = contentEdit.getSelectionStart();
      contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(this).createBuilder(emoji));
    } else if (v.getId() == R.id.iv_emoji_3) {
      String emoji = new String(EmoticonData.codes[2]);
      int offset = contentEdit.getSelectionStart();
      contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(this).createBuilder(emoji));
    } else if (v.getId() == R.id.iv_emoji_4) {
      String emoji = new String(EmoticonData.codes[3]);
      int offset = contentEdit.getSelectionStart();
      contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(this).createBuilder(emoji));
    } else if (v.getId() == R.id.iv_emoji_5) {
      String emoji = new String(EmoticonData.codes[4]);
      int offset = contentEdit.getSelectionStart();
      contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(this).createBuilder(emoji));
    } else if (v.getId() == R.id.iv_emoji_6) {
      String emoji = new String(EmoticonData.codes[5]);
      int offset = contentEdit.getSelectionStart();
      contentEdit.getEditableText().insert(offset, RichTextFormatter.getInstance(this).createBuilder(emoji));
    } else if (v.getId() == R.id.iv_control_emoji) {
      // Opening the panel first hides the soft keyboard and then shows the panel 300 ms later via
      // postDelayed; closing it is immediate.
      if (emoticonsView.getVisibility() == View.GONE) {
        AppUtils.hideKeyboard(contentEdit);
        emoticonsView.postDelayed(new Runnable() {

          @Override
          public void run() {
            emoticonsView.setVisibility(View.VISIBLE);
          }
        }, 300);
      } else {
        emoticonsView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // While the panel is open, a touch outside it closes it. Touches on the panel itself or on the
    // toggle button are left alone, so the toggle's own onClick decides; the event is passed on to
    // super in every case.
    if (emoticonsView != null && emoticonsView.getVisibility() == View.VISIBLE) {
      int[] location = new int[] { 0, 0 };
      int[] emojiLocation = new int[] { 0, 0 };
      emoticonsView.getLocationInWindow(location);
      emojiButton.getLocationInWindow(emojiLocation);
      int left = location[0];
      int top = location[1];
      int bottom = top + emoticonsView.getHeight();
      int right = left + emoticonsView.getWidth();

      int left2 = emojiLocation[0];
      int top2 = emojiLocation[1];
      int bottom2 = top2 + emojiButton.getHeight();
      int right2 = left2 + emojiButton.getWidth();
      if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
        // 点击在键盘上,不处理
      } else if (ev.getX() > left2 && ev.getX() < right2 && ev.getY() > top2 && ev.getY() < bottom2) {
        // 点击在emoji按钮上,不处理
      } else {
        // 隐藏emoji键盘
        emoticonsView.setVisibility(View.GONE);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  private HorizontalScrollView picScroll;

  private LinearLayout picLayout;

  private EmojiEditText contentEdit;

  ArrayList<View> picViews = new ArrayList<View>();

  private ArrayList<PicItem> pics = new ArrayList<PicItem>();

  /**
   * Each URL in invitationPhotos becomes a PicItem with only url set, plus a tile wired for
   * preview and delete. An add tile follows when the post has no photos or fewer than
   * ApiConfig.maxCount.
   */
  private void loadPicViews() {
    picLayout.removeAllViews();
    String[] data = postInfo.getInvitationPhotos();
    if (data != null) {
      for (int i = 0; i < data.length; i++) {
        final PicItem item = new PicItem();
        item.setUrl(data[i]);
        pics.add(item);
        final RelativeLayout picView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_post_pic_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
        params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
        picView.setLayoutParams(params);
        SimpleDraweeView pic = (SimpleDraweeView) picView.findViewById(R.id.sdv_pic);
        ImageView delete = (ImageView) picView.findViewById(R.id.iv_minus_pic);
        picView.setTag(item);
        // The stored URL is displayed with ApiConfig.getToken() prepended.
        ImageLoaderHelper.displayImage(pic, ApiConfig.getToken() + data[i]);
        pic.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Finds this tile's item in pics by url, or by localPath for new photos. The last
            // match wins, and if none is found the preview opens without a position.
            Object obj = picView.getTag();
            if (obj != null && obj instanceof PicItem) {
              int index = -1;
              PicItem tag = (PicItem) obj;
              for (int i = 0; i < pics.size(); i++) {
                String url = tag.getUrl();
                String localPath = tag.getLocalPath();
                if (url != null && url.equals(pics.get(i).url)) {
                  index = i;
                } else if (localPath != null && localPath.equals(pics.get(i).localPath)) {
                  index = i;
                }
              }
              Intent intent = new Intent(EditPostActivity.this, ImagePreviewActivity.class);
              // The whole pics list is sent, so the preview can page through all photos.
              intent.putExtra("pic", pics);
              if (index != -1) {
                intent.putExtra("position", index);
              }
              startActivity(intent);
            }
          }
        });

        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Object obj = picView.getTag();
            if (obj != null && obj instanceof PicItem) {
              int index = -1;
              PicItem tag = (PicItem) obj;
              for (int i = 0; i < pics.size(); i++) {
                String url = tag.getUrl();
                String localPath = tag.getLocalPath();
                if (url != null && url.equals(pics.get(i).url)) {
                  index = i;
                } else if (localPath != null && localPath.equals(pics.get(i).localPath)) {
                  index = i;
                }
              }
              // picViews and pics are removed at the same index. This relies on picture tiles
              // coming first in both lists in the same order, with the add tile last in picViews.
              if (index != -1) {
                picViews.remove(index);
                // The item's local file is deleted as it leaves the list.
                AppUtils.deleteFile(pics.remove(index).localPath);
                resetPicViews();
                // A full strip had no add tile, so dropping to maxCount - 1 appends one; at lower
                // counts an add tile already exists. If maxCount were 9, deleting from 9 leaves 8
                // and adds the tile, while going from 8 to 7 adds nothing.
                if (pics.size() == ApiConfig.maxCount - 1 && pics.size() != 0) {
                  addPicView(null);
                }
              }
            }
          }
        });

        picLayout.addView(picView);
        picViews.add(picView);
      }
    }

    if (data == null || (data != null && data.length < ApiConfig.maxCount)) {
      // 显示+加号
      RelativeLayout addPic = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_post_pic_layout, null);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
      params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
      addPic.setLayoutParams(params);
      SimpleDraweeView pic = (SimpleDraweeView) addPic.findViewById(R.id.sdv_pic);
      // The "add" tag marks the placeholder, which addPicView checks before turning the last tile
      // into a picture.
      addPic.setTag("add");
      pic.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // 选择图片
          showPickDialog();
        }
      });
      picLayout.addView(addPic);
      picViews.add(addPic);
    }
  }

  /**
   * Clears the strip and re-adds the remaining tiles in list order; if none remain, a fresh add
   * tile is created and recorded in picViews.
   */
  private void resetPicViews() {
    LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pic);
    layout.removeAllViews();
    if (picViews.size() > 0) {
      attachPicViews();
    } else {
      // 显示+加号
      RelativeLayout addPic = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_post_pic_layout, null);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
      params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
      addPic.setLayoutParams(params);
      SimpleDraweeView pic = (SimpleDraweeView) addPic.findViewById(R.id.sdv_pic);
      addPic.setTag("add");
      pic.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // 选择图片
          showPickDialog();
        }
      });
      picLayout.addView(addPic);
      picViews.add(addPic);
    }
  }

  public void attachPicViews() {
    LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pic);
    for (int i = 0; i < picViews.size(); i++) {
      layout.addView(picViews.get(i));
    }
  }

  /**
   * For a non-null pic, turns the trailing add tile into that photo's tile instead of inflating a
   * new one. It then appends a new add tile if pics is still under maxCount; with null, only that
   * last step runs. Both onActivityResult callers add pic to pics before this runs.
   */
  private void addPicView(final PicItem pic) {
    if (pic != null) {
      final RelativeLayout picView = (RelativeLayout) picViews.get(picViews.size() - 1);
      SimpleDraweeView imageView = (SimpleDraweeView) picView.findViewById(R.id.sdv_pic);
      ImageView delete = (ImageView) picView.findViewById(R.id.iv_minus_pic);
      // The conversion happens only when the last tile still carries the "add" tag.
      if ("add".equals(picView.getTag())) {
        ImageLoaderHelper.displayImage(imageView, "file://" + pic.getLocalPath());
        picView.setTag(pic);
        imageView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Object obj = picView.getTag();
            if (obj != null && obj instanceof PicItem) {
              int index = -1;
              PicItem tag = (PicItem) obj;
              for (int i = 0; i < pics.size(); i++) {
                // New photos have a local path but no URL at this point, so lookups here match on
                // localPath alone.
                if (tag.getLocalPath().equals(pics.get(i).localPath)) {
                  index = i;
                }
              }
              Intent intent = new Intent(EditPostActivity.this, ImagePreviewActivity.class);
              intent.putExtra("pic", pics);
              if (index != -1) {
                intent.putExtra("position", index);
              }
              startActivity(intent);
            }
          }
        });

        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Object obj = picView.getTag();
            if (obj != null && obj instanceof PicItem) {
              int index = -1;
              PicItem tag = (PicItem) obj;
              for (int i = 0; i < pics.size(); i++) {
                if (tag.getLocalPath().equals(pics.get(i).localPath)) {
                  index = i;
                }
              }
              if (index != -1) {
                picViews.remove(index);
                AppUtils.deleteFile(pics.remove(index).localPath);
                resetPicViews();
                if (pics.size() == ApiConfig.maxCount - 1 && pics.size() != 0) {
                  addPicView(null);
                }
              }
            }
          }
        });
      }
    }

    if (pics.size() < ApiConfig.maxCount) {
      // 显示+加号
      RelativeLayout addPic = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_post_pic_layout, null);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
      params.setMargins(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
      addPic.setLayoutParams(params);
      addPic.setTag("add");
      // Here the click listener is set on the whole tile, while the other add tiles set it on the
      // inner image view.
      addPic.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // 选择图片
          showPickDialog();
        }
      });
      picLayout.addView(addPic);
      picViews.add(addPic);
    }
    // The scroll is posted so it runs after the new tile is laid out, leaving the newest tile in
    // view.
    picScroll.post(new Runnable() {

      @Override
      public void run() {
        picScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
      }
    });
  }

  /**
   * 上传图片的Dialog
   */
  public void showPickDialog() {
    // The dialog is anchored to the bottom at full display width and closes on an outside touch;
    // each button starts its flow and then dismisses the dialog.
    final Dialog dialog = new Dialog(EditPostActivity.this, R.style.MainDialog);
    View contentView = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
    dialog.setContentView(contentView);

    Window window = dialog.getWindow();
    window.setWindowAnimations(R.style.dialogAnim);
    WindowManager.LayoutParams attributes = window.getAttributes();
    window.setGravity(Gravity.BOTTOM);
    attributes.width = getWindowManager().getDefaultDisplay().getWidth();
    dialog.setCanceledOnTouchOutside(true);
    dialog.onWindowAttributesChanged(attributes);
    window.setAttributes(attributes);

    Button camera = (Button) contentView.findViewById(R.id.btn_camera);
    Button album = (Button) contentView.findViewById(R.id.btn_album);

    camera.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        takePhoto();
        dialog.dismiss();
      }
    });

    album.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pickFromAlbum();
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * 拍照
   */
  public void takePhoto() {
    // The PicItem is appended before the camera starts, so onActivityResult can find it as the
    // last entry of pics; the camera writes to the path created here.
    PicItem pic = new PicItem();
    pic.setLocalPath(AppUtils.createImageFile(EditPostActivity.this).getPath());
    pics.add(pic);
    AppUtils.startCamera(EditPostActivity.this, pic.getLocalPath(), AppUtils.REQUEST_CAMERA);
  }

  /**
   * 从相册选取
   */
  public void pickFromAlbum() {
    AppUtils.startAlbum(EditPostActivity.this, AppUtils.REQUEST_ALBUM);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultCode is not checked for any request: the album path needs non-null data, and the
    // camera path goes by whether the file exists.
    if (requestCode == AppUtils.REQUEST_ALBUM) {
      if (data != null) {
        Uri uri = data.getData();
        try {
          // The picked content URI is copied into a new app image file, so compression and upload
          // work on a local path. The stream is closed even if copying fails.
          final String path = AppUtils.createImageFile(EditPostActivity.this).getPath();
          InputStream is = getContentResolver().openInputStream(uri);
          try {
            AppUtils.saveStream(is, path);
          } finally {
            is.close();
          }

          final PicItem pic = new PicItem();
          pic.setLocalPath(path);
          // The file is compressed in place and added to pics at once, while its tile is built 300
          // ms later on the UI thread.
          AppUtils.compressImage(pic.getLocalPath(), pic.getLocalPath(), 100);
          pics.add(pic);

          picScroll.postDelayed(new Runnable() {

            @Override
            public void run() {
              addPicView(pic);
            }
          }, 300);
        } catch (Exception e) {
          // A failure while copying or compressing happens before pics.add, so the list is left
          // unchanged and only a toast is shown.
          ToastUtils.showResId(R.string.croping_getimage_fail);
        }
      }
    } else if (requestCode == AppUtils.REQUEST_CAMERA) {
      try {
        // The entry added by takePhoto is taken as the last item of pics. Success is judged by
        // whether its file now exists, so a capture that produced no file removes the entry again.
        final PicItem pic = pics.get(pics.size() - 1);
        if (AppUtils.fileExists(pic.getLocalPath())) {
          // 处理图片
          AppUtils.compressImage(pic.getLocalPath(), pic.getLocalPath(), 100);

          picScroll.postDelayed(new Runnable() {

            @Override
            public void run() {
              addPicView(pic);
            }
          }, 300);
        } else {
          pics.remove(pics.size() - 1);
          ToastUtils.showResId(R.string.croping_getimage_fail);
        }
      } catch (Exception e) {
        // The size check keeps an empty list from throwing a second time inside the handler.
        if (pics.size() > 0) {
          pics.remove(pics.size() - 1);
        }
        ToastUtils.showResId(R.string.croping_getimage_fail);
      }
    } else if (requestCode == AppUtils.REQUEST_CROP) {

    }
  }

  /**
   * Walks pics from index: items with a non-empty URL are skipped, the first one without a URL is
   * uploaded, and its success callback resumes at the next index. For [A url, B local, C url] from
   * 0, A is skipped and B uploaded; then uploadPics(2) finds C is last with a URL and publishes
   * "A,B,C".
   */
  public void uploadPics(final int index, final boolean isFront) {
    if (index >= pics.size()) {
      // Past the end, every item has a URL; they are joined with commas and no trailing comma.
      final StringBuilder headPics = new StringBuilder();
      for (int i = 0; i < pics.size(); i++) {
        if (i != pics.size() - 1) {
          headPics.append(pics.get(i).getUrl());
          headPics.append(",");
        } else {
          headPics.append(pics.get(i).getUrl());
        }
      }
      publish(headPics.toString());
      // publishing is cleared right after the update request starts, not when it completes.
      publishing = false;
    } else {
      int tmp = index;
      // If skipping reaches the last item, publish is called from inside the loop; tmp then ends
      // at pics.size(), so no upload follows.
      while (tmp < pics.size() && pics.get(tmp).getUrl() != null && !pics.get(tmp).getUrl().equals("")) {
        if (tmp == pics.size() - 1) {
          final StringBuilder headPics = new StringBuilder();
          for (int i = 0; i < pics.size(); i++) {
            if (i != pics.size() - 1) {
              headPics.append(pics.get(i).getUrl());
              headPics.append(",");
            } else {
              headPics.append(pics.get(i).getUrl());
            }
          }
          publish(headPics.toString());
          publishing = false;
        }
        tmp++;
      }
      // Reached with a valid tmp only when the loop stopped on an item without a URL.
      if (tmp <= pics.size() - 1) {
        uploadPic(tmp, isFront, pics.get(tmp).localPath);
      }
    }
  }

  boolean publishing = false;

  /**
   * Shows the loading indicator for each upload. onSuccess takes the response as the URL only when
   * the callback's file matches this path; otherwise it uploads the same index again.
   */
  public void uploadPic(final int index, final boolean isFront, final String path) {
    showLoading();
    UploadManager.getInstance().upload(this, path, isFront, new UploadManager.UploadListener() {

      @Override
      public void onSuccess(String file, String filename, String response) {
        if (file != null && file.equals(path)) {
          pics.get(index).setUrl(response);
          uploadPics(index + 1, isFront);
        } else {
          uploadPic(index, isFront, pics.get(index).localPath);
        }
      }

      @Override
      public void onError(String file, String error) {
        // On error the chain stops and publishing is cleared, so a new tap restarts it; photos
        // already uploaded keep their URLs and are skipped then.
        dismissLoading(0);
        publishing = false;
      }
    });
  }

  public void publish(String heads) {
    // Keeps the post's existing invitationId and sends the current editor text with the picture list.
    publishPost(postInfo.getInvitationId(), heads, contentEdit.getText().toString());
  }

  /**
   * The first argument receives the invitation id from publish. On success the app is notified and
   * the screen closes; on failure the server's message is shown in a toast and the screen stays
   * open for another try.
   */
  public void publishPost(int priority, String heads, String content) {
    showLoading();
    BossApi2.getInstance().updateInvitation(this, priority, heads, content,
        new ActionCallback5() {

          @Override
          public void onSuccess(String result) {
            dismissLoading(0);
            AppUtils.notifyPublished(EditPostActivity.this);
            finish();
          }

          @Override
          public void onFailure(String result) {
            dismissLoading(0);
            ToastUtils.showText(result);
          }
        }, getRequestTag());
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back first closes an open emoji panel and consumes the key; the normal back handling runs
    // only when the panel is hidden.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (emoticonsView.getVisibility() == View.VISIBLE) {
        // 隐藏表情面板
        emoticonsView.setVisibility(View.GONE);
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }
}
