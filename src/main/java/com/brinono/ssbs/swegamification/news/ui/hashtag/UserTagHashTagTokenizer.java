package com.brinono.ssbs.swegamification.news.ui.hashtag;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * A token is the word typed right after a '#' or '@'; completing it keeps the start character
 * and adds a space after the chosen value.
 */
public class UserTagHashTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * Without a start character before the word at the cursor there is no token, and the cursor
     * itself is returned.
     */
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !isStartChar(text.charAt(i - 1)) && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        return i > 0 && isStartChar(text.charAt(i - 1)) ? i : cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        if (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            return text;
        }
        if (text instanceof Spanned) {
            SpannableString terminated = new SpannableString(text + " ");
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, terminated, 0);
            return terminated;
        }
        return text + " ";
    }

    protected boolean isStartChar(char c) {
        return c == '#' || c == '@';
    }
}
