/*
 * Caches the views of one questionnaire answer: a progress bar for the vote share, the answer
 * text, percentage, a checkmark and a vote count. The vote count gets a rounded GradientDrawable
 * background. setVotesColorActive recolors its outline and text together.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.ui.emoji.helper.EmojiconTextView;

public class PostAnswerViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar pb;
    public EmojiconTextView description;
    public LinearLayout pbRight;
    public ImageView answerCheckbox;
    public TextView answerPercent;
    public TextView votes;
    public View answerClickLayout;

    public GradientDrawable gd;


    public PostAnswerViewHolder(View itemView) {
        super(itemView);
        // Same id as pb, so the click target is the progress bar view itself.
        answerClickLayout = itemView.findViewById(R.id.pb);
        pb = (ProgressBar) itemView.findViewById(R.id.pb);
        description = (EmojiconTextView) itemView.findViewById(R.id.test_answer);
        pbRight = (LinearLayout) itemView.findViewById(R.id.pb_right);
        answerCheckbox = (ImageView) itemView.findViewById(R.id.answer_checkbox);
        answerPercent = (TextView) itemView.findViewById(R.id.answer_percent);
        votes = (TextView) itemView.findViewById(R.id.votes);

        // A drawable for each holder, so recoloring one row's outline leaves other rows as they
        // are.
        gd = new GradientDrawable();
        gd.setCornerRadius(30f);

        // The 30 radius rounds the corners of the vote count's background.
        votes.setBackgroundDrawable(gd);
    }

    /**
     * The stroke is 1 pixel wide. PostAnswersAdapter calls this on every bind, so a recycled row
     * always takes the current color.
     */
    public void setVotesColorActive(int color) {
        votes.setTextColor(color);
        gd.setStroke(1, color);
    }
}
