package com.altaro.boss.views.emoticons;

/**
 * The emoticon set. names[i] is shown by the drawable "e_" + names[i]; codes[i] is the text put
 * into an input for it, the [emoji=name.png] tag that RichTextFormatter draws as that image.
 */
public class EmoticonData {

    public static String[] names = {
            "smile", "laugh", "grin", "wink", "shy", "love", "cool",
            "surprise", "cry", "sad", "angry", "sweat", "sleepy", "kiss",
            "tongue", "think", "like", "clap", "rose", "heart"
    };

    public static String[] codes = new String[names.length];

    static {
        for (int i = 0; i < names.length; i++) {
            codes[i] = "[emoji=" + names[i] + ".png]";
        }
    }
}
