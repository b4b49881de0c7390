/*
 * Callback for picking an emoticon by overall index, or the delete key.
 */
package com.altaro.boss.views.emoticons;

public interface EmoticonsItemClickListener {
	void onEmoticonClick(int index);
	void onDeleteClick();
}
