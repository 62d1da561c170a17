/*
 * Base fragment for pager pages that keeps a string page tag across recreation. getArgs builds the
 * arguments bundle. onCreate reads the tag from the arguments on first creation and from the saved
 * state afterwards, and onSaveInstanceState writes it back under the same key. The Page set
 * through setPage is not saved, so after recreation it is null until set again.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class PagerPageFragment extends Fragment {

    private static final String KEY_TAG_PAGE = "tag_page";
    private String mPageTag;
    private Page page;

    public static Bundle getArgs(String key) {
        Bundle result = new Bundle();
        result.putString(KEY_TAG_PAGE, key);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved value is used instead of the arguments, which keeps any tag
        // changed through setPageTag.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                mPageTag = args.getString(KEY_TAG_PAGE);
            }
        } else {
            mPageTag = savedInstanceState.getString(KEY_TAG_PAGE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TAG_PAGE, mPageTag);
    }

    protected String getPageTag() {
        return mPageTag;
    }

    protected void setPageTag(String pageTag) {
        mPageTag = pageTag;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}
