/*
 * Looks up the views shared by post rows in the feed. These are the avatar, author, date, emoji
 * description, edit button, moderator and priority icons, an attachment strip, and a questionnaire
 * block with its answers list. PendingPostViewHolder extends this class, so its rows get these
 * same lookups from this constructor before adding their own.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.ui.emoji.helper.EmojiconTextView;

public class BasePostViewHolder extends RecyclerView.ViewHolder {

    public ImageView avatar;
    public TextView author;
    public TextView date;
    public ImageView editPostBtn;
    public EmojiconTextView description;
    public ImageView moderatorIcon;
    /**
     * Bound to R.id.hot_news_icon, whose name differs from the field's.
     */
    public ImageView priorityNewsIcon;
    /**
     * A RecyclerView nested inside the row, needing its own adapter, as answersList does.
     */
    public RecyclerView attachmentList;
    /**
     * Container for a post's questionnaire, separate from the answersList inside it.
     */
    public LinearLayout questionnairePost;
    public RecyclerView answersList;


    public BasePostViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        author = (TextView) itemView.findViewById(R.id.author);
        date = (TextView) itemView.findViewById(R.id.date);
        description = (EmojiconTextView) itemView.findViewById(R.id.description);
        editPostBtn = (ImageView) itemView.findViewById(R.id.edit_post_btn);
        moderatorIcon = (ImageView) itemView.findViewById(R.id.moderator_icon);
        priorityNewsIcon = (ImageView) itemView.findViewById(R.id.hot_news_icon);
        attachmentList = (RecyclerView) itemView.findViewById(R.id.attachment_list);
        questionnairePost = (LinearLayout) itemView.findViewById(R.id.questionnaire_post);
        answersList = (RecyclerView) itemView.findViewById(R.id.answers_list);
    }
}
