/*
 * Caches one question row's remove button and its emoji-capable autocomplete text field. The
 * lookups happen once, when the holder is built from the row view, so later code reads the fields
 * instead of searching the view tree.
 */
package com.brinono.ssbs.swegamification.news.ui.post.add;

import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.ui.hashtag.EmojiMultiAutoCompleteTextView;

/**
 * Not a RecyclerView.ViewHolder subclass; it only holds the two child views.
 */
public class AnswersViewHolder  {

    public ImageView removeQuestionBtn;

    public EmojiMultiAutoCompleteTextView questionText;


    public AnswersViewHolder(View itemView) {
        removeQuestionBtn = (ImageView) itemView.findViewById(R.id.remove_question_btn);
        questionText = (EmojiMultiAutoCompleteTextView) itemView.findViewById(R.id.question_text);
    }
}
