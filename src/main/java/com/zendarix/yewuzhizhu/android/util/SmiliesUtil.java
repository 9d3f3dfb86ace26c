/*
 * Keeps a fixed table from bracketed emoticon codes to drawable ids and turns matching codes
 * inside text into image spans. init must run first: it fills the table, lists the keys and
 * converts the icon size to pixels. getString then reads only that shared static state. Text
 * outside a recognized code stays as plain characters.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.BitmapUtil;

public class SmiliesUtil {
    private SmiliesUtil() {
    }

    /**
     * Keys of SmiliesCode in the HashMap's iteration order, not the order they were put.
     */
    public static ArrayList<String> Smilies = new ArrayList<>();
    /**
     * Longest key length; every key here is two characters in brackets, so init sets it to 4.
     */
    public static int SmiliesMaxLength = 0;
    public static HashMap<String, Integer> SmiliesCode = new HashMap<>();
    /**
     * Icon edge in pixels; it stays the raw value 25 until init converts 25dp.
     */
    private static int m25dp = 25;

    public static void init() {
        m25dp = App.DensityUtil.dip2px(25);

        SmiliesCode.put("[安慰]", R.drawable.smilies_1);
        SmiliesCode.put("[傲慢]", R.drawable.smilies_2);
        SmiliesCode.put("[白眼]", R.drawable.smilies_3);
        SmiliesCode.put("[鬼脸]", R.drawable.smilies_4);
        SmiliesCode.put("[鄙视]", R.drawable.smilies_5);
        SmiliesCode.put("[闭嘴]", R.drawable.smilies_6);
        SmiliesCode.put("[憋嘴]", R.drawable.smilies_7);
        SmiliesCode.put("[大哭]", R.drawable.smilies_8);
        SmiliesCode.put("[得意]", R.drawable.smilies_9);
        SmiliesCode.put("[发怒]", R.drawable.smilies_10);
        SmiliesCode.put("[尴尬]", R.drawable.smilies_11);
        SmiliesCode.put("[鼓掌]", R.drawable.smilies_12);
        SmiliesCode.put("[哈哈]", R.drawable.smilies_13);
        SmiliesCode.put("[害羞]", R.drawable.smilies_14);
        SmiliesCode.put("[憨笑]", R.drawable.smilies_15);
        SmiliesCode.put("[汗汗]", R.drawable.smilies_16);
        SmiliesCode.put("[呵呵]", R.drawable.smilies_17);
        SmiliesCode.put("[坏笑]", R.drawable.smilies_18);
        SmiliesCode.put("[奸笑]", R.drawable.smilies_19);
        SmiliesCode.put("[惊吓]", R.drawable.smilies_20);
        SmiliesCode.put("[惊讶]", R.drawable.smilies_21);
        SmiliesCode.put("[敬礼]", R.drawable.smilies_22);
        SmiliesCode.put("[可怜]", R.drawable.smilies_23);
        SmiliesCode.put("[抠鼻]", R.drawable.smilies_24);
        SmiliesCode.put("[哭泣]", R.drawable.smilies_25);
        SmiliesCode.put("[快哭]", R.drawable.smilies_26);
        SmiliesCode.put("[狂汗]", R.drawable.smilies_27);
        SmiliesCode.put("[困困]", R.drawable.smilies_28);
        SmiliesCode.put("[冷汗]", R.drawable.smilies_29);
        SmiliesCode.put("[难过]", R.drawable.smilies_30);
        SmiliesCode.put("[亲亲]", R.drawable.smilies_31);
        SmiliesCode.put("[色色]", R.drawable.smilies_32);
        SmiliesCode.put("[生病]", R.drawable.smilies_33);
        SmiliesCode.put("[睡觉]", R.drawable.smilies_34);
        SmiliesCode.put("[叹气]", R.drawable.smilies_35);
        SmiliesCode.put("[调皮]", R.drawable.smilies_36);
        SmiliesCode.put("[偷笑]", R.drawable.smilies_37);
        SmiliesCode.put("[委屈]", R.drawable.smilies_38);
        SmiliesCode.put("[无语]", R.drawable.smilies_39);
        SmiliesCode.put("[嗅大]", R.drawable.smilies_40);
        SmiliesCode.put("[嘘嘘]", R.drawable.smilies_41);
        SmiliesCode.put("[疑惑]", R.drawable.smilies_42);
        SmiliesCode.put("[晕晕]", R.drawable.smilies_43);
        SmiliesCode.put("[再见]", R.drawable.smilies_44);
        SmiliesCode.put("[咒骂]", R.drawable.smilies_45);
        SmiliesCode.put("[抓狂]", R.drawable.smilies_46);
        SmiliesCode.put("[左哼]", R.drawable.smilies_47);

        // Each init call appends every key to Smilies again while the map only overwrites, so
        // repeated calls leave duplicate list entries.
        for (String key : SmiliesCode.keySet()) {
            int length = key.length();
            if (length > SmiliesMaxLength) {
                SmiliesMaxLength = length;
            }
            Smilies.add(key);
        }
    }

    /**
     * Single pass where '[' marks a possible start and ']' closes the latest open '['. In
     * "a[哈哈]b", '[' at 1 and ']' at 4 give substring 1..5, a key, so those characters get the
     * image. In "[[哈哈]" the second '[' moves start, so the code still matches, and a ']' with no
     * open '[' is skipped.
     */
    public static SpannableString getString(String text) {
        SpannableString spannableString = new SpannableString(text);

        boolean unmatched = false;
        int start = 0;

        int length = text.length();
        for (int i = 0; i < length; i++) {
            String character = text.substring(i, i + 1);
            if (character.equals("[") || character.equals("]")) {
                if (character.equals("[")) {
                    unmatched = true;
                    start = i;
                } else if (unmatched && character.equals("]")) {
                    unmatched = false;
                    // Unknown codes stay as text; unmatched is already cleared, so the next code
                    // needs a new '['.
                    character = text.substring(start, i + 1);
                    if (SmiliesCode.containsKey(character)) {
                        // Each match decodes and scales its own bitmap; nothing is cached between
                        // matches.
                        Bitmap bitmap = BitmapUtil.drawable2bitmap(App.getContext(), SmiliesCode.get(character));
                        ImageSpan imageSpan = new ImageSpan(App.getContext(), BitmapUtil.zoom(bitmap, m25dp, m25dp));
                        // Exclusive flags keep text inserted at either edge out of the image span.
                        spannableString.setSpan(imageSpan, start, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        return spannableString;
    }
}
