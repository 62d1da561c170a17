package com.brinono.ssbs.swegamification.news.ui.hashtag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Message field with #tag and @user completion. A chosen suggestion becomes a chip (a TagSpan)
 * and is kept as a used tag until its text is deleted; setNewsTags and setTaggedUsers supply the
 * tags of a message being edited. Emoji are plain characters of the text.
 */
public class EmojiMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    private Tokenizer mTokenizer;
    /**
     * The text before the latest edit; an edit that makes it shorter can break chips and remove
     * tags.
     */
    private String mLastString = "";
    private ArrayList<String> mNewsTags = new ArrayList<>();
    private ArrayList<String> mTaggedUsers = new ArrayList<>();

    public EmojiMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(mTagWatcher);
    }

    @Override
    public void setTokenizer(Tokenizer tokenizer) {
        super.setTokenizer(tokenizer);
        mTokenizer = tokenizer;
    }

    /**
     * The character ('#' or '@') that starts the token at the cursor, or the character before the
     * cursor when there is no token; 0 at the start of the text.
     */
    public char getStartChar() {
        int cursor = getSelectionEnd();
        if (mTokenizer == null || cursor < 0) {
            return 0;
        }
        int start = mTokenizer.findTokenStart(getText(), cursor);
        return start > 0 ? getText().charAt(start - 1) : 0;
    }

    /**
     * The "#value" tags chosen or supplied for the message that are still in its text.
     */
    public ArrayList<String> getListOfUsedHashTags() {
        return mNewsTags;
    }

    public void setLastString(String lastString) {
        mLastString = lastString != null ? lastString : "";
    }

    public void setNewsTags(ArrayList<String> newsTags) {
        mNewsTags = newsTags;
    }

    public void setTaggedUsers(List<String> taggedUsers) {
        mTaggedUsers = new ArrayList<>(taggedUsers);
    }

    /**
     * A chip-styled TextView with the tag text, in this field's text size.
     */
    public TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        textView.setTextColor(getCurrentTextColor());
        int padding = (int) (getTextSize() / 4);
        textView.setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.LTGRAY);
        background.setCornerRadius(getTextSize() / 2);
        textView.setBackground(background);
        return textView;
    }

    /**
     * Draws the laid-out view into a bitmap; the caller sets the drawable's bounds.
     */
    public Drawable convertViewToDrawable(TextView view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Puts the span on this field's text from start to end, building the new text in ssb; the
     * cursor stays where it was.
     */
    public void addTagSpan(SpannableStringBuilder ssb, TagSpan tagSpan, int start, int end) {
        int selection = getSelectionEnd();
        ssb.append(getText());
        ssb.setSpan(tagSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ssb);
        setSelection(Math.min(selection, getText().length()));
    }

    /**
     * The chosen suggestion replaces the token, and together with its start character it becomes
     * a chip and a used tag.
     */
    @Override
    protected void replaceText(CharSequence text) {
        int start = mTokenizer.findTokenStart(getText(), getSelectionEnd());
        char startChar = start > 0 ? getText().charAt(start - 1) : 0;
        super.replaceText(text);
        if (startChar != '#' && startChar != '@') {
            return;
        }
        String tag = startChar + text.toString();
        if (startChar == '#') {
            mNewsTags.add(tag);
        } else {
            mTaggedUsers.add(tag);
        }
        Drawable drawable = convertViewToDrawable(createTextView(tag));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        addTagSpan(new SpannableStringBuilder(), new TagSpan(drawable, tag), start - 1, start + text.length());
    }

    private TextWatcher mTagWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.length() < mLastString.length()) {
                // A chip whose text was partly deleted is dropped, leaving the rest as plain text.
                for (TagSpan span : s.getSpans(0, s.length(), TagSpan.class)) {
                    String covered = s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
                    if (!covered.equals(span.getSource())) {
                        s.removeSpan(span);
                    }
                }
                removeDeletedTags(mNewsTags, text);
                removeDeletedTags(mTaggedUsers, text);
            }
            mLastString = text;
        }
    };

    private static void removeDeletedTags(ArrayList<String> tags, String text) {
        Iterator<String> iterator = tags.iterator();
        while (iterator.hasNext()) {
            if (!text.toLowerCase().contains(iterator.next().toLowerCase())) {
                iterator.remove();
            }
        }
    }
}
