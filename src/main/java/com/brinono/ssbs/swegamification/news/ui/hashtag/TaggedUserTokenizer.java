package com.brinono.ssbs.swegamification.news.ui.hashtag;

/**
 * Tokenizer for @user mentions only.
 */
public class TaggedUserTokenizer extends UserTagHashTagTokenizer {

    @Override
    protected boolean isStartChar(char c) {
        return c == '@';
    }
}
