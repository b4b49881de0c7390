/*
 * Turns text that holds bracket tags into a styled SpannableStringBuilder: clickable action, phone
 * and link runs, colored runs, warning or error icons, and emoji images. formatText runs nine
 * regex passes in a fixed order: action, tel, link, red, orange, mark, blue, lightblue, emoji.
 * Each pass matches against a fresh string snapshot of the builder as the previous pass left it,
 * and replaces every tag with a span-carrying piece built from the tag's inner text. The instance
 * from getInstance is shared and keeps the first Context it was given. Every resource lookup and
 * every click listener uses that Context.
 */
package com.altaro.boss.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.ui.activity.ChooseWorkTypeForResumeActivity;
import com.altaro.boss.ui.activity.ChooseWorkTypeForWorkActivity;
import com.altaro.boss.ui.activity.DetailWebViewActivity;
import com.altaro.boss.ui.activity.PublishOrderFirstActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only a Context, and formatText keeps all of its working state in locals, so one instance
 * can format any number of strings.
 */
public class RichTextFormatter {

    //单例
    private static RichTextFormatter instance = null;
    /**
     * Source of every color, string, drawable and dimension lookup, and the Context every click
     * listener starts its Intent from.
     */
    private Context context = null;

    /**
     * Public, so a caller can also build a formatter tied to its own Context instead of using the
     * shared one.
     */
    public RichTextFormatter(Context context) {
        this.context = context;
    }


    /**
     * Creates the shared instance lazily on the first call; later calls return it and ignore their
     * argument, so the first caller's Context stays in use.
     */
    public static RichTextFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new RichTextFormatter(context);
        }

        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Every replacement piece in formatText is built through this method, so a subclass overriding
     * it changes how all of them are created.
     */
    public SpannableStringBuilder createBuilder(String text) {
        return new SpannableStringBuilder(text);
    }


    /**
     * Null or empty input returns an empty builder, and a single space comes back as-is; any other
     * input goes through every pass. markImageWidth is truncated to int and used as both the width
     * and the height of mark icons. No tag content may contain '[': "[red]a[b[/red]" does not
     * match and stays as literal text.
     */
    public SpannableStringBuilder formatText(CharSequence text, final float markImageWidth) {
        SpannableStringBuilder builder = null;
        if (text == null || text.equals("")) {
            builder = new SpannableStringBuilder("");
            return builder;
        }
        if (text.equals(" ")) {
            builder = new SpannableStringBuilder(" ");
            return builder;
        }
        // The builder is made from text.toString(), so any spans already present on the input
        // CharSequence are dropped.
        builder = createBuilder(text.toString());

        // Matches [@action=TYPE]TEXT[/@action]; only TEXT remains in the output, styled as a link
        // whose click behavior depends on TYPE.
        final String regexText = "\\[@action=([^\\[]+)]([^\\[]+)\\[/@action]";
        Pattern pattern = Pattern.compile(regexText);
        Matcher matcher = pattern.matcher(builder.toString());
        // The matcher reads a copy of the text, as on Android, so f shifts its positions onto the
        // already edited builder.
        int f = 0;
        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[@action")) {
                continue;
            }
            String actionType = matcher.group(1);
            String actionText = matcher.group(2);
            SpannableStringBuilder linkBuilder = createBuilder(actionText);

            // An unknown action type still gets the link styling, but clicking it does nothing.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                }
            };

            // publish_public_work and publish_my_work both open ChooseWorkTypeForWorkActivity.
            if (actionType.equals("publish_public_work")) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, ChooseWorkTypeForWorkActivity.class);
                        context.startActivity(intent);
                    }
                };
            } else if (actionType.equals("publish_my_work")) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, ChooseWorkTypeForWorkActivity.class);
                        context.startActivity(intent);
                    }
                };
            } else if (actionType.equals("publish_my_resume")) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, ChooseWorkTypeForResumeActivity.class);
                        context.startActivity(intent);
                    }
                };
            } else if (actionType.equals("publish_my_order")) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, PublishOrderFirstActivity.class);
                        context.startActivity(intent);
                    }
                };
            }else if(actionType.equals("vip")){
				// The vip action opens DetailWebViewActivity and passes ApiConfig.shareUrlMaka in
				// the openurl extra and the app name in the title extra.
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context, DetailWebViewActivity.class);
						intent.putExtra("openurl", ApiConfig.shareUrlMaka);
						intent.putExtra("title", context.getString(R.string.app_name));
						context.startActivity(intent);
					}
				};
			}

            // The link span carries the blue text color and the listener; a translucent background
            // span covers the same characters.
            linkBuilder.setSpan(new TextLinkSpan(getContext().getResources()
                            .getColor(R.color.boss_blue_text), context,
                            listener, false), 0,
                    actionText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkBuilder.setSpan(new BackgroundColorSpan(getContext()
                    .getResources().getColor(R.color.boss_translucent)), 0,
                    actionText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.replace(matcher.start() + f, matcher.end() + f,
                    linkBuilder);
            // Example: "[@action=vip]Join[/@action]" is 27 characters and becomes "Join" (4), so f
            // drops by 23. A later match found at snapshot offset 40 is then replaced at builder
            // offset 17.
            f += actionText.length() - match.length();


        }


        // Matches [tel=NUMBER]; the whole tag becomes the bare number, styled as a link that
        // passes it to AppUtils.dialPhone.
        final String regexTel = "\\[tel=([^\\[]+)\\]";
        pattern = Pattern.compile(regexTel);
        // A new snapshot is taken and f is reset to 0, because the action pass has already changed
        // the builder's length and contents.
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[tel=")) {
                continue;
            }
            // phone must be final because the listener reads it when the user clicks, long after
            // formatText has returned.
            final String phone = matcher.group(1);
            SpannableStringBuilder linkBuilder = createBuilder(phone);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    AppUtils.dialPhone(context, phone, true);
                }
            };
            linkBuilder.setSpan(new TextLinkSpan(getContext().getResources()
                            .getColor(R.color.boss_blue_text), context,
                            listener, false), 0,
                    phone.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkBuilder.setSpan(new BackgroundColorSpan(getContext()
                    .getResources().getColor(R.color.boss_translucent)), 0,
                    phone.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.replace(matcher.start() + f, matcher.end() + f,
                    linkBuilder);
            f += phone.length() - match.length();
        }


        // Matches [link=URL]; the URL itself becomes the visible text, and a click passes it to
        // AppUtils.openLink.
        final String regexLink = "\\[link=([^\\[]+)\\]";
        pattern = Pattern.compile(regexLink);
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[link=")) {
                continue;
            }
            final String link = matcher.group(1);
            SpannableStringBuilder linkBuilder = createBuilder(link);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    AppUtils.openLink(context, link);
                }
            };
            linkBuilder.setSpan(new TextLinkSpan(getContext().getResources()
                            .getColor(R.color.boss_blue_text), context,
                            listener, false), 0,
                    link.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkBuilder.setSpan(new BackgroundColorSpan(getContext()
                    .getResources().getColor(R.color.boss_translucent)), 0,
                    link.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.replace(matcher.start() + f, matcher.end() + f,
                    linkBuilder);
            f += link.length() - match.length();
        }


        // Matches [red]TEXT[/red]; only TEXT remains, colored with boss_light_red_text2 and with
        // no click behavior.
        final String regexRed = "\\[red]([^\\[]+)\\[/red]";
        pattern = Pattern.compile(regexRed);
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[red]")) {
                continue;
            }
            String content = matcher.group(1);
            SpannableStringBuilder contentBuilder = createBuilder(content);
            contentBuilder.setSpan(new ForegroundColorSpan(getContext()
                            .getResources().getColor(R.color.boss_light_red_text2)),
                    0, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.replace(matcher.start() + f, matcher.end() + f, contentBuilder);
            f += content.length() - match.length();

        }

        // Same replacement as the red pass, using the boss_orange_text2 color.
        final String regexOrange = "\\[orange]([^\\[]+)\\[/orange]";
        pattern = Pattern.compile(regexOrange);
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[orange]")) {
                continue;
            }
            String content = matcher.group(1);
            SpannableStringBuilder contentBuilder = createBuilder(content);
            contentBuilder.setSpan(new ForegroundColorSpan(getContext()
                            .getResources().getColor(R.color.boss_orange_text2)), 0,
                    content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.replace(matcher.start() + f, matcher.end() + f,
                    contentBuilder);
            f += content.length() - match.length();

        }


        // Matches [mark=NAME]; the tag becomes NAME. For warn and error, an ImageSpan over those
        // characters draws the icon instead. Any other name stays visible as plain text.
        final String regexMark = "\\[mark=([^\\[]+)\\]";

        pattern = Pattern.compile(regexMark);
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[mark")) {
                continue;
            }
            String markName = matcher.group(1);
            SpannableStringBuilder contentBuilder = createBuilder(markName);
            Drawable d = null;

            // The cast truncates, so a width of 20.7 gives a 20 by 20 icon.
            int imageWidth = (int) markImageWidth;
            int imageHeight = (int) markImageWidth;
            if ("warn".equals(markName)) {
                d = getContext().getResources().getDrawable(
                        R.drawable.boss_icon_warn);
                // ImageSpan sizes itself from the drawable bounds, so the bounds must be set
                // before the span is created.
                d.setBounds(0, 0, imageWidth, imageHeight);
            } else if ("error".equals(markName)) {
                d = getContext().getResources().getDrawable(
                        R.drawable.boss_error);
                d.setBounds(0, 0, imageWidth, imageHeight);
            }
            if (d != null) {
                ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                contentBuilder.setSpan(imageSpan, 0, markName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.replace(matcher.start() + f, matcher.end() + f,
                    contentBuilder);
            // Example: "[mark=warn]" is 11 characters and becomes "warn" (4), so f drops by 7.
            f += markName.length() - match.length();
        }


        // Same replacement as the red pass, using the boss_blue_text color.
        final String regexBlue = "\\[blue]([^\\[]+)\\[/blue]";
        pattern = Pattern.compile(regexBlue);
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[blue]")) {
                continue;
            }
            String content = matcher.group(1);
            SpannableStringBuilder contentBuilder = createBuilder(content);


            contentBuilder.setSpan(new ForegroundColorSpan(getContext()
                            .getResources().getColor(R.color.boss_blue_text)), 0, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.replace(matcher.start() + f, matcher.end() + f, contentBuilder);
            f += content.length() - match.length();

        }

        // Runs after the blue pass. Neither pattern can take the other's tags, because
        // "[lightblue]" does not contain the substring "[blue]".
        final String regexLightBlue = "\\[lightblue]([^\\[]+)\\[/lightblue]";
        pattern = Pattern.compile(regexLightBlue);
        matcher = pattern.matcher(builder.toString());
        f = 0;

        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[lightblue]")) {
                continue;
            }
            String content = matcher.group(1);
            SpannableStringBuilder contentBuilder = createBuilder(content);


            contentBuilder.setSpan(new ForegroundColorSpan(getContext()
                            .getResources().getColor(R.color.boss_light_blue_text)), 0,
                    content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.replace(matcher.start() + f, matcher.end() + f,
                    contentBuilder);
            f += content.length() - match.length();

        }


        // Matches [emoji=NAME.png] and looks up a drawable named e_NAME, so "[emoji=smile.png]"
        // looks up e_smile. Unlike the other passes, the whole tag text is kept and covered by an
        // ImageSpan.
        final String regexEmoji = "\\[emoji=([^\\[]+)\\.png]";
        pattern = Pattern.compile(regexEmoji);
        matcher = pattern.matcher(builder.toString());
        f = 0;
        while (matcher.find()) {
            String match = matcher.group(0);
            if (!match.startsWith("[emoji=")) {
                continue;
            }
            String emojiName = matcher.group(1);
            SpannableStringBuilder contentBuilder = createBuilder(match);
            // Emoji are drawn square at the boss_emoticons_text_size dimension, truncated to whole
            // pixels.
            final int ts = (int) context.getResources().getDimension(
                    R.dimen.boss_emoticons_text_size);

            int resInt = AppUtils.getResId("e_" + emojiName, R.drawable.class);
            int emoji_res_int = ts;

            // A lookup result of 0 or -1 counts as missing. The tag is then replaced by the
            // boss_emoticons_text string, and f moves by the length difference.
            if (resInt == 0 || resInt == -1) {
                builder.replace(matcher.start() + f, matcher.end() + f,
                        getContext().getString(R.string.boss_emoticons_text));
                f += getContext().getString(R.string.boss_emoticons_text)
                        .length() - match.length();
                continue;
            }

            Drawable drawable = getContext().getResources().getDrawable(
                    resInt);
            // When no drawable comes back, the tag text is left in place with no span.
            if (drawable != null) {
                int lf = 3;
                int tp = 0;
                int rg = emoji_res_int;
                int bm = emoji_res_int;

                // The left edge at 3 pixels leaves a 3-pixel gap before the image, which is ts
                // minus 3 pixels wide.
                drawable.setBounds(lf, tp, rg, bm);
                ImageSpan imageSpan = new ImageSpan(drawable,
                        ImageSpan.ALIGN_BOTTOM);
                contentBuilder.setSpan(imageSpan, 0, match.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.replace(matcher.start() + f, matcher.end() + f,
                        contentBuilder);
                // contentBuilder was built from the whole match, so this adds 0; in this pass, f
                // only changes in the fallback branch above.
                f += contentBuilder.length() - match.length();
            }

        }


        // Tags whose content includes '[' and tags nested inside other tags can remain as literal
        // bracket text.
        return builder;
    }

}
