/*
 * Screen for writing a post on a topic: text with emoticons plus a row of picture thumbnails, then
 * uploading the pictures one by one and sending the post. readIntent needs a "topicid" extra
 * before any view is built; otherwise the screen closes. Pictures from the camera or album are
 * appended to pictures, and addPicView fills the trailing "add" tile in picViews to match.
 * Pressing submit either sends the text at once or runs the uploadPics/uploadPic chain, which
 * stores each returned URL on its PicItem and finally joins them with commas for sendPost. The
 * submitting flag and the request field together keep a second submit from starting while one is
 * under way.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.callback.SignatureCallback;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.RichTextFormatter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.upload.UploadManager;
import com.altaro.boss.utils.cropimage.CropUtil;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.emoticons.EmoticonsView;
import com.altaro.boss.views.emoticons.EmoticonData;
import com.altaro.boss.views.emoticons.EmoticonsItemClickListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPostActivity extends BaseActivity implements View.OnClickListener {
    private HorizontalScrollView picScrollView;
    private LinearLayout picLayout;
    private EmojiEditText contentEditText;

    /**
     * Chosen pictures in display order; each PicItem carries its local file path and, once
     * uploaded, its URL. takePhoto appends an item before the camera even opens, so the last entry
     * may be a capture still pending.
     */
    private ArrayList<PicItem> pictures = new ArrayList<>();

    /**
     * Title, topic and stage come from the launching intent; both ids default to -1 when the extra
     * is absent.
     */
    String title;
    int topicId ;
    int stageId;

    EmoticonsView emoticonsView;
    ImageView emojiButton;
    /**
     * Thumbnail tiles kept in step with pictures by index; while fewer than ApiConfig.maxCount
     * pictures are held, the last tile is the empty one tagged "add".
     */
    ArrayList<View> picViews = new ArrayList<View>();

    /**
     * True while pictures are being uploaded; checked with request so a second tap on submit does
     * nothing.
     */
    boolean submitting = false;

        /**
         * The post request in flight; cleared on failure so the user can submit again, and left
         * set on success because the screen then finishes.
         */
        Request<?> request = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentLayout(R.layout.activity_new_post);
            setInterceptTouch(false);
        readIntent();
    }

    private void readIntent() {

        Bundle bd = this.getIntent().getExtras();
        // Falls back to the app name when there are no extras or the title is missing or empty.
        this.title = bd!=null?(bd.getString("title")!=null&&!"".equals(bd.getString("title"))?bd.getString("title"):getString(R.string.app_name)):getString(R.string.app_name);
        this.topicId = bd!=null?bd.getInt("topicid",-1):-1;

        this.stageId = bd!=null?bd.getInt("stageid",-1):-1;
        // Without a topic id nothing is set up: a toast is shown and the screen closes. A missing
        // stage id is not checked and is sent as -1.
        if(this.topicId!=-1){
            initViews();
        }else{
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        // Submit starts disabled; the text watcher below turns it on once enough content is typed.
        findViewById(R.id.rl_top_right_icon).setEnabled(false);
        findViewById(R.id.tv_top_right_icon).setEnabled(false);
        ((TextView) findViewById(R.id.tv_top_title)).setText(title);
        picScrollView = (HorizontalScrollView) findViewById(R.id.sl_pic);
        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        contentEditText = (EmojiEditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_emoji_1).setOnClickListener(this);
        findViewById(R.id.iv_emoji_2).setOnClickListener(this);
        findViewById(R.id.iv_emoji_3).setOnClickListener(this);
        findViewById(R.id.iv_emoji_4).setOnClickListener(this);
        findViewById(R.id.iv_emoji_5).setOnClickListener(this);
        findViewById(R.id.iv_emoji_6).setOnClickListener(this);
        emojiButton = (ImageView) findViewById(R.id.iv_control_emoji);
        emojiButton.setOnClickListener(this);

        emoticonsView = (EmoticonsView)findViewById(R.id.emoji);

        emoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener(){

            @Override
            public void onEmoticonClick(int i) {
                String name = new String(EmoticonData.codes[i]);
                Editable editable = contentEditText.getEditableText();
                // Inserts at the selection start, so with a range selected the emoticon goes in
                // front of it rather than replacing it.
                editable.insert(contentEditText.getSelectionStart(),
                        RichTextFormatter.getInstance(NewPostActivity.this).createBuilder(name));
            }

            @Override
            public void onDeleteClick() {
                // Sends a synthetic Delete key-down so the field removes text exactly as a
                // keyboard backspace would.
                contentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        emoticonsView.setVisibility(View.GONE);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field rather than the changed part so the count always covers
                // the full text.
                String end = contentEditText.getText().toString();
                SpannableStringBuilder ssb = new SpannableStringBuilder(end);
                // Matches tags of the form [emoji=NAME.png] where NAME holds no '[' character.
                final Pattern pattern = Pattern.compile("\\[emoji=([^\\[]+)\\.png]");
                Matcher matcher = pattern.matcher(end);
                // offset records how much shorter ssb has become than the original text, so later
                // match positions still land correctly. Example: "ab[emoji=x.png]c" has a
                // 13-character tag at 2..15; it becomes "abec" and offset is 1 - 13 = -12, so a
                // second tag found at original index 20 is replaced at index 8.
                int offset = 0;
                // each emoji tag counts as a single character
                while (matcher.find()) {
                    String match = matcher.group(0);
                    if (match.startsWith("[emoji=")) {
                        ssb.replace(matcher.start() + offset, matcher.end() + offset, "e");
                        offset += "e".length() - match.length();
                    }
                }
                // Submit is enabled only with at least three counted characters, e.g. "abec" above
                // gives 4 and enables it, while one emoji plus one letter gives 2 and keeps it
                // off.
                if (ssb.length()>=3) {
                    findViewById(R.id.rl_top_right_icon).setEnabled(true);
                    findViewById(R.id.tv_top_right_icon).setEnabled(true);
                }else{
                    findViewById(R.id.rl_top_right_icon).setEnabled(false);
                    findViewById(R.id.tv_top_right_icon).setEnabled(false);
                }
            }
        });
        // The length cap counts raw characters in the field, unlike the watcher above which counts
        // each emoji tag as one.
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(650)});
        // Creates the first empty "add" tile, since picViews is still empty here.
        refreshPicViews();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message message) {

    }

    @Override
    protected String getPageName() {
        return "NewPostActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rl_top_left_icon){
            finish();
        }else if(v.getId()==R.id.rl_top_right_icon){
            //提交图文
            if(!submitting&&request==null){
                if(contentEditText.length()<3){
                    ToastUtils.showResId(R.string.toast_post_not_enough);
                    return;
                }
                // With pictures, the upload chain runs first and sends the post when it ends;
                // without them the post goes out with an empty picture string.
                if(pictures.size()>0){
                    submitting = true;
                    uploadPics(0,false);
                }else{
                    submitPost("");
                }
            }

        }else if(v.getId()==R.id.iv_emoji_1){
            // The six quick-emoji buttons insert the first six emoticon codes the same way a panel
            // click does.
            String name = new String(EmoticonData.codes[0]);
            Editable editable = contentEditText.getEditableText();
            editable.insert(contentEditText.getSelectionStart(),
                    RichTextFormatter.getInstance(this).createBuilder(name));
        }else if(v.getId()==R.id.iv_emoji_2){
            String name = new String(EmoticonData.codes[1]);
            Editable editable = contentEditText.getEditableText();
            editable.insert(contentEditText.getSelectionStart(),
                    RichTextFormatter.getInstance(this).createBuilder(name));
        }else if(v.getId()==R.id.iv_emoji_3){
            String name = new String(EmoticonData.codes[2]);
            Editable editable = contentEditText.getEditableText();
            editable.insert(contentEditText.getSelectionStart(),
                    RichTextFormatter.getInstance(this).createBuilder(name));
        }else if(v.getId()==R.id.iv_emoji_4){
            String name = new String(EmoticonData.codes[3]);
            Editable editable = contentEditText.getEditableText();
            editable.insert(contentEditText.getSelectionStart(),
                    RichTextFormatter.getInstance(this).createBuilder(name));
        }else if(v.getId()==R.id.iv_emoji_5){
            String name = new String(EmoticonData.codes[4]);
            Editable editable = contentEditText.getEditableText();
            editable.insert(contentEditText.getSelectionStart(),
                    RichTextFormatter.getInstance(this).createBuilder(name));
        }else if(v.getId()==R.id.iv_emoji_6){
            String name = new String(EmoticonData.codes[5]);
            Editable editable = contentEditText.getEditableText();
            editable.insert(contentEditText.getSelectionStart(),
                    RichTextFormatter.getInstance(this).createBuilder(name));
        }else if(v.getId()==R.id.iv_control_emoji){
            // The panel becomes visible 300 ms after the keyboard is asked to hide; a second tap
            // hides it straight away.
            if(emoticonsView.getVisibility()==View.GONE) {
                AppUtils.hideKeyboard(contentEditText);
                emoticonsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emoticonsView.setVisibility(View.VISIBLE);
                    }
                },300);
            }else{
                emoticonsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child sees the touch, so an open emoticon panel is hidden by any tap
        // outside it. Event coordinates are compared with window locations of the panel and of the
        // toggle button.
        if(emoticonsView!=null&&emoticonsView.getVisibility()==View.VISIBLE){
            int[] location = new int[]{0,0};
            int[] location2 = new int[]{0,0};
            emoticonsView.getLocationInWindow(location);
            emojiButton.getLocationInWindow(location2);
            int left = location[0];
            int top = location[1];
            int right = left+emoticonsView.getWidth();
            int bottom = top+emoticonsView.getHeight();

            int left2 = location2[0];
            int top2 = location2[1];
            int right2 = left2+emojiButton.getWidth();
            int bottom2 = top2+emojiButton.getHeight();

            // hide the emoticon panel when touching outside it and its toggle button
            if((ev.getX()>left&&ev.getX()<right&&ev.getY()>top&&ev.getY()<bottom)||(ev.getX()>left2&&ev.getX()<right2&&ev.getY()>top2&&ev.getY()<bottom2)){

            }else{
                emoticonsView.setVisibility(View.GONE);
            }
        }
        // The event is always passed on, so a tap that closes the panel still reaches whatever was
        // tapped.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebuilds the thumbnail row: cached tiles are re-added in order, or when none exist a first
     * "add" tile is made whose image opens the source dialog.
     */
    private void refreshPicViews() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pic);
        layout.removeAllViews();

        if(picViews.size()>0){
            showPicViews();
        }else{
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_post_pic_layout, null);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lllp.setMargins(AppUtils.dpToPx(this,5f),0,AppUtils.dpToPx(this,5f),0);
            view.setLayoutParams(lllp);
            SimpleDraweeView picView = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
            // The "add" tag marks an empty slot; addPicView looks for it to decide whether to fill
            // the tile.
            view.setTag("add");
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUploadDialog();
                }
            });
            picLayout.addView(view);
            picViews.add(view);
        }
    }

    public void showPicViews(){
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pic);
        for(int i = 0;i<picViews.size();i++){
            layout.addView(picViews.get(i));
        }
    }

    /**
     * Fills the trailing "add" tile with item, then appends a fresh "add" tile while below
     * ApiConfig.maxCount and scrolls to the end. Called with null it only appends the "add" tile.
     */
    private void addPicView(final PicItem item) {
        //show add & item
        if(item!=null){
            // Relies on the last tile being the empty slot that the new picture should occupy.
            final RelativeLayout view = (RelativeLayout) picViews.get(picViews.size()-1);
            SimpleDraweeView picView = (SimpleDraweeView) view.findViewById(R.id.sdv_pic);
            ImageView minus = (ImageView) view.findViewById(R.id.iv_minus_pic);
            if("add".equals(view.getTag())){
                ImageLoaderHelper.displayImage(picView, "file://"+item.getPath());
                view.setTag(item);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = view.getTag();
                        if(tag!=null&&tag instanceof PicItem){


                            // The tile's position is found by comparing paths with pictures; if
                            // paths repeat, the last match wins.
                            int clickedPosition = -1;
                            PicItem pi = (PicItem) tag;
                            for(int i =0;i<pictures.size();i++){
                                if(pi.getPath().equals(pictures.get(i).path)){
                                    clickedPosition = i;
                                }
                            }

                            Intent intent = new Intent(NewPostActivity.this,ImagePreviewActivity.class);
                            // The whole list goes to the preview screen; the start position is
                            // added only when a match was found.
                            intent.putExtra("pic", pictures);
                            if(clickedPosition!=-1) {
                                intent.putExtra("position", clickedPosition);
                            }
                            startActivity(intent);
                        }
                    }
                });
                minus.setVisibility(View.VISIBLE);
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = view.getTag();
                        if (tag != null && tag instanceof PicItem) {
                            int deletePosition = -1;
                            PicItem pi = (PicItem) tag;
                            for (int i = 0; i < pictures.size(); i++) {
                                if (pi.getPath().equals(pictures.get(i).path)) {
                                    deletePosition = i;
                                }
                            }
                            // Removes the tile and the picture at the same index, deletes the
                            // local copy, then rebuilds the row from picViews.
                            if (deletePosition != -1) {
                                picViews.remove(deletePosition);
                                PicItem item = pictures.remove(deletePosition);
                                AppUtils.deleteFile(item.path);
                                refreshPicViews();
                                // When the list had been full there was no "add" tile, so dropping
                                // to one below the maximum appends one again.
                                if (pictures.size() == ApiConfig.maxCount-1&&pictures.size()!=0) {
                                    addPicView(null);
                                }
                            }
                        }

                    }
                });
            }
        }
        // The new empty tile is offered only while more pictures may be added; at the maximum the
        // row ends with the last picture.
        if(pictures.size()<ApiConfig.maxCount){
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_post_pic_layout, null);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 80), AppUtils.dpToPx(this, 80));
            lllp.setMargins(AppUtils.dpToPx(this,5f),0,AppUtils.dpToPx(this,5f),0);
            view.setLayoutParams(lllp);
            view.setTag("add");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUploadDialog();
                }
            });
            picLayout.addView(view);
            picViews.add(view);
        }
        // Posted so the scroll happens after the new tile has been laid out and the row's width
        // includes it.
        picScrollView.post(new Runnable() {
            @Override
            public void run() {
                picScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Bottom dialog with camera and album buttons; each button starts its source and closes the
     * dialog.
     */
    public void showUploadDialog() {
        final Dialog dialog = new Dialog(this,R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_upload_pic, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim); //添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        // Stretches the dialog to the full display width.
        lp.width = display.getWidth(); //设置宽度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        window.setAttributes(lp);
        Button cameraBtn = (Button) view.findViewById(R.id.btn_camera);
        Button albumBtn = (Button) view.findViewById(R.id.btn_album);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAlbum();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The PicItem is appended before the camera starts so the camera result branch can find it as
     * the last element of pictures.
     */
    public void takePhoto() {
        PicItem item = new PicItem();
        File file = AppUtils.createPhotoFile(this);
        item.setPath(file.getPath());
        pictures.add(item);
        AppUtils.startCamera(this, item.getPath(), AppUtils.REQUEST_CAMERA);
    }


    public void pickAlbum() {
        AppUtils.openAlbum(this, AppUtils.REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An album pick is copied into a new app file, compressed in place, appended, and shown
        // after a 300 ms delay.
        if (requestCode == AppUtils.REQUEST_ALBUM) {
            if (data != null) {
                Uri uri = data.getData();
                InputStream ins = null;
                try {
                    ins = this.getContentResolver().openInputStream(uri);
                    File file = AppUtils.createPhotoFile(this);
                    String path = file.getPath();
                    AppUtils.copyStream(ins, path);
                    ins.close();
                    final PicItem item = new PicItem();
                    item.setPath(path);
                    AppUtils.compressImage(item.getPath(), item.getPath(), 100);
                    pictures.add(item);
                    picScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addPicView(item);
                        }
                    },300);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                } finally {
                    // Runs on both paths; on success the stream was already closed above, on
                    // failure this closes it.
                    CropUtil.closeSilently(ins);
                }
            }
        } else if (requestCode == AppUtils.REQUEST_CAMERA) {
            try {
                        // The item appended by takePhoto, whose path the camera was told to write
                        // to.
                        final PicItem item = pictures.get(pictures.size() - 1);
                        if (AppUtils.isFileValid(item.getPath())) {
                            AppUtils.compressImage(item.getPath(), item.getPath(), 100);
                    picScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addPicView(item);
                        }
                    },300);
                } else {
                    // No usable file was written, so the pending item is dropped and a failure
                    // toast is shown.
                    pictures.remove(pictures.size() - 1);
                    ToastUtils.showResId(R.string.croping_getimage_fail);
                }

            } catch (Exception e) {
                // Any exception also drops the pending item, guarded for the case where the list
                // is already empty.
                if (!pictures.isEmpty()) {
                    pictures.remove(pictures.size() - 1);
                }
                ToastUtils.showResId(R.string.croping_getimage_fail);
            }

        } else if (requestCode == AppUtils.REQUEST_CROP) {

        }
    }

    /**
     * Step of the upload chain: index is the next picture to check. Past the end, all URLs are
     * joined as "u1,u2,u3" and the post is sent. Otherwise pictures that already carry a URL, e.g.
     * from an earlier failed attempt, are skipped and the first without one is uploaded.
     */
    public void uploadPics(int index,boolean needAssembly){
        if(index>=pictures.size()){
            //all uploaded,submit
            StringBuilder urls=new StringBuilder();
            for(int i =0;i<pictures.size();i++){
                if(i!=pictures.size()-1) {
                    urls.append(pictures.get(i).getUrl());
                    urls.append(",");
                }else{
                    urls.append(pictures.get(i).getUrl());
                }
            }
            submitPost(urls.toString());
            // Cleared once the post has been handed off; from here the request field blocks repeat
            // submits.
            submitting = false;
        }else{
            // Example with three pictures: if the first two have URLs, index ends at 2 and picture
            // 2 is uploaded. If all three do, reaching index 2 sends the post inside the loop and
            // index becomes 3, so no upload follows.
            while(index<pictures.size()&&pictures.get(index).getUrl()!=null&&!pictures.get(index).getUrl().equals("")){
                if(index==pictures.size()-1){
                    //all uploaded,submit
                    StringBuilder urls=new StringBuilder();
                    for(int i =0;i<pictures.size();i++){
                        if(i!=pictures.size()-1) {
                            urls.append(pictures.get(i).getUrl());
                            urls.append(",");
                        }else{
                            urls.append(pictures.get(i).getUrl());
                        }
                    }
                    submitPost(urls.toString());
                    submitting = false;
                }
                index ++;
            }
            // Only reached with a picture left that has no URL, or with index past the end, in
            // which case nothing is uploaded.
            if(index<=pictures.size()-1){
                uploadPic(index, needAssembly, pictures.get(index).path);
            }
        }
    }

    /**
     * Uploads one picture and continues the chain from its callback. A success for a different
     * file path uploads the same index again. On error the chain stops and submitting is reset,
     * but URLs already stored are kept, so the next submit skips those pictures.
     */
    public void uploadPic(final int index,final boolean needAssembly,final String path){
        showLoading();
        UploadManager.getInstance().upload(this,path,needAssembly,new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String filePath,String name, String url) {
                //if uploaded next
                if(filePath!=null&&filePath.equals(path)) {
                    pictures.get(index).setUrl(url);
                    uploadPics(index + 1,needAssembly);
                }else{
                    uploadPic(index,needAssembly,pictures.get(index).path);
                }
            }

            @Override
            public void onError(String filePath,String error) {
                hideLoading(0);
                submitting = false;
            }
        });
    }

    /**
     * Uses the text as it is when the uploads finish, not when submit was pressed.
     */
    public void submitPost(String pic){
        sendPost(topicId, pic, contentEditText.getText().toString(), stageId);
    }

    /**
     * Sends the post through BossApi2. On success the shared success handling runs and the screen
     * closes. Both failure paths hide the loading state and clear request so submit works again.
     */
    public void sendPost(int topicId, String pic, String content, int stageId){
        showLoading();
        SignatureCallback callback = new SignatureCallback(){

            @Override
            public void onSuccess(String message) {
                hideLoading(0);
                AppUtils.onPostSuccess(NewPostActivity.this);
                finish();
            }

            @Override
            public void onFailure(String message) {
                hideLoading(0);
                ToastUtils.showText(message);
                request = null;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                String message = error.getMessage();
                if (message != null) {
                    // Shows only the part after the first colon, e.g. "X: boom" becomes " boom";
                    // with no colon, indexOf gives -1 and the whole message is shown.
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                request = null;
            }
        };
        // Stored so onClick can tell that a post is already in flight.
        request = BossApi2.getInstance().submitInvitationText(
                this, topicId, pic, content, stageId, callback,errorListener);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first closes an open emoticon panel and only reaches the default handling when the
        // panel is hidden.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(emoticonsView.getVisibility()==View.VISIBLE){
                emoticonsView.setVisibility(View.GONE);
                handled = true;
            }else{
                handled = super.onKeyUp(keyCode, event);
            }
        }else{
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
