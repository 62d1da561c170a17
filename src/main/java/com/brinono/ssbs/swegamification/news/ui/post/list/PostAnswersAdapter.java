/*
 * Binds a questionnaire's answers to rows that show vote share, percentage, the user's own choice
 * and vote count. Hashtags and @-mentions in each answer become clickable spans. Taps on a row,
 * its text, its votes or a span go to one optional OnQuestionnaireClickListener. When voting is
 * enabled, a row or text tap refreshes every row after the listener runs. The listener receives
 * the adapter's own answers list, so changes it makes appear on that refresh.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostAnswersAdapter extends RecyclerView.Adapter<PostAnswerViewHolder> {

    @NonNull
    private final List<Answer> answers;
    /**
     * Fixed at construction and passed to every onAnswerClick call.
     */
    private boolean isVotingEnable;

    @Nullable
    private OnQuestionnaireClickListener mOnQuestionnaireClickListener;


    public PostAnswersAdapter(List<Answer> answers, boolean isVotingEnable) {
        this.isVotingEnable = isVotingEnable;
        this.answers = answers;
    }

    public void setOnQuestionnaireClickListener(@Nullable OnQuestionnaireClickListener onQuestionnaireClickListener) {
        mOnQuestionnaireClickListener = onQuestionnaireClickListener;
    }

    @Override
    @NonNull
    public PostAnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent so the row's XML layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_answer, parent, false);

        return new PostAnswerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PostAnswerViewHolder holder, final int position) {
        if (answers == null) return;

        // position is the bound one and is captured by the click listeners below.
        Answer answer = answers.get(position);

        bindAnswer(holder, answer);

        // The row and its text share this behavior: notify the listener, then redraw all rows if
        // voting is enabled.
        holder.answerClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnQuestionnaireClickListener != null) {
                    mOnQuestionnaireClickListener.onAnswerClick(position, answers, isVotingEnable);
                }
                // Runs after the listener so changes it made to the shared answers are drawn.
                if (isVotingEnable){
                    notifyDataSetChanged();
                }
            }
        });
        holder.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnQuestionnaireClickListener != null) {
                    mOnQuestionnaireClickListener.onAnswerClick(position, answers, isVotingEnable);
                }
                if (isVotingEnable){
                    notifyDataSetChanged();
                }
            }
        });
        // Vote-count taps never refresh the list, whatever the voting flag.
        holder.votes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnQuestionnaireClickListener != null) {
                    mOnQuestionnaireClickListener.onVotesClick(position, answers);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    /**
     * Progress gets the rounded percent; the label keeps one decimal. For example, 66.64 shows
     * progress 67 and the text 66.6, with the default locale's decimal separator.
     */
    private void bindAnswer(PostAnswerViewHolder holder, Answer answer) {
        holder.pb.setProgress(Math.round(answer.percent));
        bindAnswerDescription(answer, holder);
        holder.answerPercent.setText(String.format("%.1f", answer.percent));
        // INVISIBLE rather than GONE, so rows keep the same layout whether or not the answer is
        // the user's choice.
        holder.answerCheckbox.setVisibility(answer.isMyChoice? View.VISIBLE: View.INVISIBLE);
        holder.votes.setText(Integer.toString(answer.voteCount));
        // Any count above zero gets the votesBtn color; zero gets votesBtnGray.
        if (answer.voteCount > 0) {
            holder.setVotesColorActive(holder.itemView.getContext().getResources().getColor(R.color.votesBtn));
        } else {
            holder.setVotesColorActive(holder.itemView.getContext().getResources().getColor(R.color.votesBtnGray));
        }

    }


    /**
     * Builds one SpannableString from the description. Both passes below add spans to it, so
     * indexes stay aligned with answer.description.
     */
    private void bindAnswerDescription(final Answer answer, PostAnswerViewHolder holder) {
        SpannableString description = new SpannableString(answer.description);

        makeHashTagsSpannable(answer, holder, description);
        makeTaggedUsersSpannable(answer, holder, description);

        holder.description.setText(description);
        // LinkMovementMethod routes taps to the ClickableSpans; without it, the spans would not
        // react.
        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Adds a ClickableSpan over every case-insensitive occurrence of "#" plus each tag value.
     * Pattern.quote makes characters in the value match literally. Hashtag spans add no color of
     * their own and rely on ClickableSpan's default link styling.
     */
    private void makeHashTagsSpannable(final Answer answer, PostAnswerViewHolder holder, SpannableString spannableString) {
        final List<NewsTag> newsTags = answer.newsTags;
        // Lowercased tag values in newsTags order. The loop below reads this list with the same
        // index.
        final List<String> hashTags = new ArrayList<>();


        if (newsTags != null && !newsTags.isEmpty()) {
            for (final NewsTag newsTag : newsTags) {
                hashTags.add(newsTag.value.toLowerCase());

                Pattern myPattern = Pattern.compile(Pattern.quote("#" + newsTag.value), Pattern.CASE_INSENSITIVE);
                Matcher myMatcher = myPattern.matcher(spannableString);

                while (myMatcher.find()) {
                    final int start = myMatcher.start();
                    final int end = myMatcher.end();

                    // The span's range comes from the match. For example, in "Vote #Lunch now"
                    // with value "lunch", start 5 and end 11 cover "#Lunch".
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View v) {
                            NewsTag currentTag = null;
                            // Reads from answer.description with the match indexes; these are
                            // valid because the spannable copies that text.
                            String tag = answer.description.substring(start, end);

                            // Strips the leading "#" and compares ignoring case. With several
                            // equal values, the last one wins; with none, the listener receives
                            // null.
                            for (int i = 0; i < newsTags.size(); i++) {
                                String currentHashTag = hashTags.get(i);
                                String substring = tag.substring(1, tag.length());
                                if (currentHashTag.equalsIgnoreCase(substring)) {
                                    currentTag = newsTags.get(i);
                                }
                            }
                            if (mOnQuestionnaireClickListener != null) {
                                mOnQuestionnaireClickListener.onAnswerHashTagClick(currentTag);
                            }
                        }
                    }, myMatcher.start(), myMatcher.end(), 0);

                    // bindAnswerDescription sets the final text again after both passes.
                    holder.description.setText(spannableString);

                }
            }
        }

    }

    /**
     * Same scheme as the hashtag pass, with "@" plus each tagged user's value. Each match gets a
     * ClickableSpan and an explicit blue ForegroundColorSpan.
     */
    private void makeTaggedUsersSpannable(final Answer answer, PostAnswerViewHolder holder, SpannableString spannableString) {
        final List<TaggedUser> taggedUsers = answer.taggedUsers;
        // Lowercased user values, indexed in step with taggedUsers.
        final List<String> taggedUsersValue = new ArrayList<>();


        if (taggedUsers != null && !taggedUsers.isEmpty()) {
            for (final TaggedUser taggedUser : taggedUsers) {
                taggedUsersValue.add(taggedUser.value.toLowerCase());

                Pattern myPattern = Pattern.compile(Pattern.quote("@" + taggedUser.value), Pattern.CASE_INSENSITIVE);
                Matcher myMatcher = myPattern.matcher(spannableString);


                while (myMatcher.find()) {
                    final int start = myMatcher.start();
                    final int end = myMatcher.end();

                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View v) {
                            TaggedUser currentUser = null;
                            // Uses the match's start and end from answer.description; dropping the
                            // "@" leaves the value to compare.
                            String value = answer.description.substring(start, end);
                            // Last equal value wins; no match passes null to
                            // onAnswerTaggedUserClick.
                            for (int i = 0; i < taggedUsers.size(); i++) {
                                String currentString = taggedUsersValue.get(i);
                                String userValue = value.substring(1, value.length());
                                if (currentString.equalsIgnoreCase(userValue)) {
                                    currentUser = taggedUsers.get(i);
                                }
                            }
                            if (mOnQuestionnaireClickListener != null) {
                                mOnQuestionnaireClickListener.onAnswerTaggedUserClick(currentUser);
                            }
                        }
                    }, myMatcher.start(), myMatcher.end(), 0);


                    // Applied over the same range as the clickable span, so mentions draw blue.
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, 0);

                    holder.description.setText(spannableString);
                }
            }
        }

    }


    /**
     * Implemented by the post list's owner; answer callbacks pass the adapter's position and list.
     */
    public interface OnQuestionnaireClickListener {
        /**
         * isVotingEnable tells the handler whether the tap counts as a vote; the adapter redraws
         * afterwards only when it is true.
         */
        void onAnswerClick(int position, List<Answer> answers, boolean isVotingEnable);

        void onAnswerHashTagClick(NewsTag newsTag);

        void onAnswerTaggedUserClick(TaggedUser taggedUser);

        void onVotesClick(int position, List<Answer> answers);
    }


}
