/*
 * Feeds a chat list: getView inflates one row layout holding a time label, a receiving side, a
 * sending side and a tip line, then shows only the parts the MessageItem at that position needs. A
 * message whose sender id, as a string, equals SignedUrlBuilder.getUserId() goes on the sending
 * side and any other on the receiving side, while an id of -1 hides both sides and shows a tip
 * line. Rows are recycled through the ViewHolder kept in the view tag, so each bind resets every
 * visibility it may change. Touch listeners record the last raw touch point, and long clicks and
 * head clicks are passed to the OnMessageActionListener given to setListener.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.activity.ImagePreviewActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.SpanClickMovement;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.EmojiTextView;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Half the screen width in pixels; it caps text bubble width, sets both card divider widths,
	 * and is the upper bound when sizing loaded pictures.
	 */
	public int maxBubbleWidth;
	/**
	 * Picture width in pixels at or below which a loaded picture is scaled up to this width.
	 */
	public int minBubbleWidth;
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private ArrayList<MessageItem> messages;
	private OnMessageActionListener listener;
	/**
	 * Raw screen coordinates of the latest touch on a text container or picture, read back through
	 * getLastTouchX and getLastTouchY; the touch listeners return false, so recording them never
	 * stops the long click from firing.
	 */
	float lastTouchX, lastTouchY;

	public ChatMessageAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		AppUtils.getScreenHeight(context);
		maxBubbleWidth = AppUtils.getScreenWidth(context) / 2;
		minBubbleWidth = AppUtils.dip2px(context, 50);
		messages = new ArrayList<MessageItem>();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// from its tag, so any view below may still carry the state of an earlier message until it
		// is reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_message, parent,
					false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.receiveLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_layout_of_receive);
			holder.receiveContent = (LinearLayout) convertView
					.findViewById(R.id.ll_content_of_receive);
			holder.receiveHead = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_head_of_receive);
			holder.receivePicContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic_content_of_receive);
			holder.receivePic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_pic_of_receive);
			holder.receiveTextContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_text_content_of_receive);
			holder.receiveText = (EmojiTextView) convertView
					.findViewById(R.id.tv_text_of_receive);
			holder.receiveCardContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_card_content_of_receive);
			holder.receiveCardDivider = convertView
					.findViewById(R.id.v_card_divider_of_receive);
			holder.receiveCardPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_card_pic_of_receive);
			holder.receiveCardText = (TextView) convertView
					.findViewById(R.id.sdv_card_text_of_receive);

			holder.sendLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_layout_of_send);
			holder.sendContent = (LinearLayout) convertView
					.findViewById(R.id.ll_content_of_send);
			holder.sendHead = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_head_of_send);
			holder.sendPicContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic_content_of_send);
			holder.sendPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_pic_of_send);
			holder.sendTextContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_text_content_of_send);
			holder.sendText = (EmojiTextView) convertView
					.findViewById(R.id.tv_text_of_send);
			holder.sendCardContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_card_content_of_send);
			holder.sendCardDivider = convertView
					.findViewById(R.id.v_card_divider_of_send);
			holder.sendCardPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_card_pic_of_send);
			holder.sendCardText = (TextView) convertView
					.findViewById(R.id.sdv_card_text_of_send);

			holder.tips = (EmojiMTextView) convertView
					.findViewById(R.id.tv_tips);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageItem message = messages.get(position);

		// an id of -1 marks a plain tip line instead of a chat bubble
		if (message.getId() != -1) {

			// Hidden first because a recycled row may have left it visible; it then shows for the
			// first row, or when the gap to the previous message is over five minutes, and never
			// for a time of 0 or -1.
			holder.time.setVisibility(View.GONE);
			if (message.getTime() != 0 && message.getTime() != -1) {
				if (position == 0) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(AppUtils.formatChatTime(message.getTime()));
				} else {
					long currentTime = message.getTime();
					long lastTime = messages.get(position - 1).getTime();
					// 5 * 60 * 1000 is 300000 ms; for example a previous time of 1000000 and a
					// current time of 1400000 give a gap of 400000, so the label shows, while a
					// current time of 1200000 leaves it hidden.
					if (currentTime - lastTime > 5 * 60 * 1000) {
						holder.time.setVisibility(View.VISIBLE);
						holder.time.setText(AppUtils.formatChatTime(message.getTime()));
					}
				}
			}
			// Text settings for both sides are applied on every bind, whichever side ends up
			// visible, so a recycled row always carries them.
			holder.sendText.setDontConsumeNonUrlClicks(true);
			holder.sendText.setMovementMethod(SpanClickMovement.getInstance());
			holder.sendText.setMaxWidth(maxBubbleWidth);
			holder.receiveText.setDontConsumeNonUrlClicks(true);
			holder.receiveText.setMovementMethod(SpanClickMovement
					.getInstance());
			holder.receiveText.setMaxWidth(maxBubbleWidth);

			// Both card dividers take the full maxBubbleWidth and both card texts get that width
			// less AppUtils.dip2px(context, 53); for a 1080 px wide screen the divider is 540 px.
			LayoutParams layoutParams = (LayoutParams) holder.receiveCardDivider
					.getLayoutParams();
			layoutParams.width = maxBubbleWidth;
			holder.receiveCardDivider.setLayoutParams(layoutParams);
			holder.receiveCardText.setMaxWidth(maxBubbleWidth
					- AppUtils.dip2px(context, 53));
			layoutParams = (LayoutParams) holder.sendCardDivider
					.getLayoutParams();
			layoutParams.width = maxBubbleWidth;
			holder.sendCardDivider.setLayoutParams(layoutParams);
			holder.sendCardText.setMaxWidth(maxBubbleWidth
					- AppUtils.dip2px(context, 53));

			// messages from the current user are shown on the sending side
			if (("" + message.getSenderId()).equals(SignedUrlBuilder.getUserId())) {
				holder.receiveLayout.setVisibility(View.GONE);
				holder.sendLayout.setVisibility(View.VISIBLE);
				FrescoHelper.setImage(holder.sendHead,
						FrescoHelper.resolvePath(message.getHeadUrl()));

				// All three content containers are hidden before one is shown, so a recycled row
				// never keeps the text, picture or card of its previous message.
				holder.sendTextContainer.setVisibility(View.GONE);
				holder.sendPicContainer.setVisibility(View.GONE);
				holder.sendCardContainer.setVisibility(View.GONE);

				// The type picks the content: ApiConfig.levelLow shows emoji text, levelMid a
				// picture and levelHigh a card; a type matching none leaves all three hidden and
				// only the head shows.
				if (message.getType() == ApiConfig.levelLow) {
					holder.sendTextContainer.setVisibility(View.VISIBLE);
					holder.sendText.setEmojiText(message.getContent());
				} else if (message.getType() == ApiConfig.levelMid) {
					holder.sendPicContainer.setVisibility(View.VISIBLE);
					// Final copy so the image-load callback, which runs after the picture is
					// decoded, can resize this row's picture view.
					final ViewHolder sendHolder = holder;
					FrescoHelper.setImageWithListener(holder.sendPic,
							FrescoHelper.resolvePath(message.getPicUrl()),
							new BaseControllerListener() {
								@Override
								public void onFinalImageSet(String id,
										Object imageInfo, Animatable animatable) {
									if (imageInfo != null) {
										RelativeLayout.LayoutParams layoutParams = null;
										// The view is sized from the decoded image: a width at or
										// above maxBubbleWidth scales down to it, at or below
										// minBubbleWidth scales up to it, otherwise the size is
										// kept; height follows with integer math. Example: max 540
										// and an image of 1080x720 give 540x360; min 100 and an
										// image of 40x30 give 100x75.
										if (((ImageInfo) imageInfo).getWidth() >= maxBubbleWidth) {
											layoutParams = new RelativeLayout.LayoutParams(
													maxBubbleWidth,
													((ImageInfo) imageInfo)
															.getHeight()
															* maxBubbleWidth
															/ ((ImageInfo) imageInfo)
																	.getWidth());
											sendHolder.sendPic
													.setLayoutParams(layoutParams);
										} else if (((ImageInfo) imageInfo)
												.getWidth() <= minBubbleWidth) {
											layoutParams = new RelativeLayout.LayoutParams(
													minBubbleWidth,
													((ImageInfo) imageInfo)
															.getHeight()
															* minBubbleWidth
															/ ((ImageInfo) imageInfo)
																	.getWidth());
											sendHolder.sendPic
													.setLayoutParams(layoutParams);
										} else {
											layoutParams = new RelativeLayout.LayoutParams(
													((ImageInfo) imageInfo)
															.getWidth(),
													((ImageInfo) imageInfo)
															.getHeight());
											sendHolder.sendPic
													.setLayoutParams(layoutParams);
										}

									}
								}
							});
					// A tap opens ImagePreviewActivity with a one-item PicItem list under "pic",
					// holding the picture URL as stored in the message, not the resolved path.
					holder.sendPic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<PicItem> list = new ArrayList<PicItem>();
							PicItem p = new PicItem();
							p.setUrl(message.getPicUrl());
							list.add(p);
							Intent intent = new Intent(context,
									ImagePreviewActivity.class);
							intent.putExtra("pic", list);
							context.startActivity(intent);
						}
					});
				} else if (message.getType() == ApiConfig.levelHigh) {
					holder.sendCardContainer.setVisibility(View.VISIBLE);
					FrescoHelper.setImage(holder.sendCardPic,
							FrescoHelper.resolvePath(message.getPicUrl()));
					holder.sendCardText.setText(message.getContent());
					// A card tap opens MasterDetailActivity with the message's person id under
					// "personid".
					holder.sendCardContainer
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											MasterDetailActivity.class);
									intent.putExtra("personid", message.getPersonId());
									context.startActivity(intent);
								}
							});
				}

			} else {
				// Mirrors the sending branch with the receiving views: same reset of all three
				// containers, same choice by type and the same picture sizing.
				holder.receiveLayout.setVisibility(View.VISIBLE);
				holder.sendLayout.setVisibility(View.GONE);
				FrescoHelper.setImage(holder.receiveHead,
						FrescoHelper.resolvePath(message.getHeadUrl()));

				holder.receiveTextContainer.setVisibility(View.GONE);
				holder.receivePicContainer.setVisibility(View.GONE);
				holder.receiveCardContainer.setVisibility(View.GONE);

				if (message.getType() == ApiConfig.levelLow) {
					holder.receiveTextContainer.setVisibility(View.VISIBLE);
					holder.receiveText.setEmojiText(message.getContent());
				} else if (message.getType() == ApiConfig.levelMid) {
					holder.receivePicContainer.setVisibility(View.VISIBLE);
					final ViewHolder receiveHolder = holder;
					FrescoHelper.setImageWithListener(holder.receivePic,
							FrescoHelper.resolvePath(message.getPicUrl()),
							new BaseControllerListener() {
								@Override
								public void onFinalImageSet(String id,
										Object imageInfo, Animatable animatable) {
									if (imageInfo != null) {
										RelativeLayout.LayoutParams layoutParams = null;
										// Same three-way sizing as the sending picture: clamp to
										// maxBubbleWidth, raise to minBubbleWidth, or keep the
										// decoded size, with height scaled by the same ratio.
										if (((ImageInfo) imageInfo).getWidth() >= maxBubbleWidth) {
											layoutParams = new RelativeLayout.LayoutParams(
													maxBubbleWidth,
													((ImageInfo) imageInfo)
															.getHeight()
															* maxBubbleWidth
															/ ((ImageInfo) imageInfo)
																	.getWidth());
											receiveHolder.receivePic
													.setLayoutParams(layoutParams);
										} else if (((ImageInfo) imageInfo)
												.getWidth() <= minBubbleWidth) {
											layoutParams = new RelativeLayout.LayoutParams(
													minBubbleWidth,
													((ImageInfo) imageInfo)
															.getHeight()
															* minBubbleWidth
															/ ((ImageInfo) imageInfo)
																	.getWidth());
											receiveHolder.receivePic
													.setLayoutParams(layoutParams);
										} else {
											layoutParams = new RelativeLayout.LayoutParams(
													((ImageInfo) imageInfo)
															.getWidth(),
													((ImageInfo) imageInfo)
															.getHeight());
											receiveHolder.receivePic
													.setLayoutParams(layoutParams);
										}

									}
								}
							});
					holder.receivePic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<PicItem> list = new ArrayList<PicItem>();
							PicItem p = new PicItem();
							p.setUrl(message.getPicUrl());
							list.add(p);
							Intent intent = new Intent(context,
									ImagePreviewActivity.class);
							intent.putExtra("pic", list);
							context.startActivity(intent);
						}
					});
				} else if (message.getType() == ApiConfig.levelHigh) {
					holder.receiveCardContainer.setVisibility(View.VISIBLE);
					FrescoHelper.setImage(holder.receiveCardPic,
							FrescoHelper.resolvePath(message.getPicUrl()));
					holder.receiveCardText.setText(message.getContent());
					holder.receiveCardContainer
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											MasterDetailActivity.class);
									intent.putExtra("personid", message.getPersonId());
									context.startActivity(intent);
								}
							});
				}
			}

			// A warn flag of 1 shows the fixed boss_chat_warn string below the bubble; any other
			// value hides the tip line a recycled row may have left showing.
			if (message.getWarnFlag() == 1) {
				holder.tips.setVisibility(View.VISIBLE);
				holder.tips.setEmojiText(R.string.boss_chat_warn);
			} else {
				holder.tips.setVisibility(View.GONE);
			}
		} else {
			// Tip row: the time label and both sides are hidden and only the tip line shows, with
			// the message content as its text; the warn flag is not read here.
			holder.time.setVisibility(View.GONE);
			holder.receiveLayout.setVisibility(View.GONE);
			holder.sendLayout.setVisibility(View.GONE);
			holder.tips.setVisibility(View.VISIBLE);
			holder.tips.setEmojiText(message.getContent());
		}

		// These listeners are set on every bind, for tip rows too, replacing those of the recycled
		// row so each closure holds this row's message and position.
		holder.receiveTextContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setLastTouchX(event.getRawX());
				setLastTouchY(event.getRawY());
				return false;
			}
		});
		holder.receivePic.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setLastTouchX(event.getRawX());
				setLastTouchY(event.getRawY());
				return false;
			}
		});
		holder.sendTextContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setLastTouchX(event.getRawX());
				setLastTouchY(event.getRawY());
				return false;
			}
		});
		holder.sendPic.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setLastTouchX(event.getRawX());
				setLastTouchY(event.getRawY());
				return false;
			}
		});
		// Each long click returns true, so it counts as handled even when no listener is set; the
		// callback gets the message, that side's content layout and the position.
		final ViewHolder rowHolder = holder;
		holder.receiveText.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onReceiveTextLongClick(message,
							rowHolder.receiveContent, position);
				}
				return true;
			}
		});
		holder.receivePic.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onReceiveImageLongClick(message,
							rowHolder.receiveContent, position);
				}
				return true;
			}
		});
		holder.sendText.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onSendTextLongClick(message,
							rowHolder.sendContent, position);
				}
				return true;
			}
		});
		holder.sendPic.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onSendImageLongClick(message,
							rowHolder.sendContent, position);
				}
				return true;
			}
		});
		// Only the receiving head reports clicks; nothing here sets a click listener on the
		// sending head.
		holder.receiveHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHeadClick(message, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Keeps the given list itself, not a copy; nothing in this class calls notifyDataSetChanged,
	 * so callers redraw after this or the append and prepend calls.
	 */
	public void setMessages(ArrayList<MessageItem> messages) {
		this.messages = messages;
	}

	public void appendMessages(ArrayList<MessageItem> items) {
		this.messages.addAll(items);
	}

	/**
	 * Inserts at the front and shifts every position; because time labels compare each message
	 * with the one before it, the row that was first may gain or lose its label.
	 */
	public void prependMessages(ArrayList<MessageItem> messages2) {
		this.messages.addAll(0, messages2);
	}

	/**
	 * Returns the live list, so changes made through it affect what getView shows.
	 */
	public ArrayList<MessageItem> getMessages() {
		return messages;
	}

	public void setListener(OnMessageActionListener listener) {
		this.listener = listener;
	}

	public float getLastTouchX() {
		return lastTouchX;
	}

	public void setLastTouchX(float lastTouchX) {
		this.lastTouchX = lastTouchX;
	}

	public float getLastTouchY() {
		return lastTouchY;
	}

	public void setLastTouchY(float lastTouchY) {
		this.lastTouchY = lastTouchY;
	}

	/**
	 * Row gesture callbacks; for long clicks the view is receiveContent or sendContent of the row
	 * that was pressed.
	 */
	public interface OnMessageActionListener {
		public void onReceiveTextLongClick(MessageItem messageItem, View view,
				int position);

		public void onSendTextLongClick(MessageItem messageItem, View view,
				int position);

		public void onReceiveImageLongClick(MessageItem messageItem, View view,
				int position);

		public void onSendImageLongClick(MessageItem messageItem, View view,
				int position);

		public void onHeadClick(MessageItem messageItem, int position);
	}

	/**
	 * Views of one row, looked up once at inflation; send and receive fields mirror each other,
	 * and tips serves both the warning and the tip row.
	 */
	public static class ViewHolder {
		TextView time;
		LinearLayout receiveLayout;
		LinearLayout receiveContent;
		SimpleDraweeView receiveHead;
		RelativeLayout receivePicContainer;
		SimpleDraweeView receivePic;
		LinearLayout receiveTextContainer;
		EmojiTextView receiveText;
		RelativeLayout receiveCardContainer;
		View receiveCardDivider;
		SimpleDraweeView receiveCardPic;
		TextView receiveCardText;

		LinearLayout sendLayout;
		LinearLayout sendContent;
		SimpleDraweeView sendHead;
		RelativeLayout sendPicContainer;
		SimpleDraweeView sendPic;
		LinearLayout sendTextContainer;
		EmojiTextView sendText;
		RelativeLayout sendCardContainer;
		View sendCardDivider;
		SimpleDraweeView sendCardPic;
		TextView sendCardText;

		EmojiMTextView tips;

	}

}
