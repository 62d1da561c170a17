/*
 * Connects a toggle button to an emoji popup. Nothing opens until ShowEmojIcon has installed the
 * click listener. Each open builds a fresh GridView and PopupWindow, reads the emoji list again,
 * and keeps the window in mPopup so the next click can dismiss it. The touch interceptor and
 * isOnToggleButton work together on taps that land on the toggle while the popup is open. That
 * outside touch is consumed instead of dismissing the popup, so the button's own click closes it
 * rather than an outside dismiss followed by a click that reopens it.
 */
package com.brinono.ssbs.swegamification.news.ui.emoji.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.news.ui.emoji.model.Emoji;
import com.brinono.ssbs.swegamification.news.ui.hashtag.EmojiMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji keyboard of a message field: the toggle button opens and closes a grid of emoji at the
 * bottom of the root view, and a tapped emoji replaces the field's selection. The emoji are those
 * of the news page settings (ResourceConfig.EMOJI_LIST) or, without them, the first smileys of the
 * Unicode emoticons block.
 */
public class EmojiIconActions {

    private static final int FIRST_DEFAULT_EMOJI = 0x1F600;
    private static final int DEFAULT_EMOJI_COUNT = 56;
    private static final int COLUMN_COUNT = 8;
    private static final int POPUP_HEIGHT_DP = 250;

    private Context mContext;
    private View mRootView;
    private EmojiMultiAutoCompleteTextView mEditText;
    private ImageView mToggleButton;
    private PopupWindow mPopup;

    public EmojiIconActions(Context context, View rootView, EmojiMultiAutoCompleteTextView editText, ImageView toggleButton) {
        mContext = context;
        mRootView = rootView;
        mEditText = editText;
        mToggleButton = toggleButton;
    }

    public void ShowEmojIcon() {
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                } else {
                    showPopup();
                }
            }
        });
    }

    private void showPopup() {
        GridView grid = new GridView(mContext);
        grid.setNumColumns(COLUMN_COUNT);
        grid.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, getEmoji()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emoji = (String) parent.getItemAtPosition(position);
                // A selection end is -1 without a cursor, so both ends are clamped to 0. min and
                // max put them in order, because a backwards selection has its start after its
                // end. A selection from 7 back to 3 replaces characters 3 to 7, and an empty one
                // (start == end) inserts the emoji at the cursor.
                int start = Math.max(mEditText.getSelectionStart(), 0);
                int end = Math.max(mEditText.getSelectionEnd(), 0);
                mEditText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
            }
        });
        // Converts 250 dp to pixels for this screen. At density 2.0 the popup is 500 px tall.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_HEIGHT_DP,
                mContext.getResources().getDisplayMetrics());
        // The popup is full width and shown at the bottom of mRootView. Each open replaces the
        // window held in mPopup.
        mPopup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopup.setOutsideTouchable(true);
        mPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_OUTSIDE && isOnToggleButton(event);
            }
        });
        mPopup.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Compares the touch's raw screen coordinates with the button's box on screen, with the right
     * and bottom edges excluded. A 96 x 96 button at (40, 900) covers x from 40 to 135.
     */
    private boolean isOnToggleButton(MotionEvent event) {
        int[] location = new int[2];
        mToggleButton.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + mToggleButton.getWidth()
                && y >= location[1] && y < location[1] + mToggleButton.getHeight();
    }

    private List<String> getEmoji() {
        List<String> emoji = new ArrayList<>();
        // The settings are read only once NewsModule is initialized. Otherwise, or when EMOJI_LIST
        // is missing or has no entries, the default range below is used.
        if (NewsModule.isInitialized()) {
            ResourceConfig resourceConfig = NewsModule.getConfig().getResourceConfig();
            if (resourceConfig.contains(ResourceConfig.EMOJI_LIST)) {
                // Character.toChars gives one char for a code point up to U+FFFF and a surrogate
                // pair above it. Each grid cell therefore holds one whole emoji.
                for (Emoji item : (Emoji[]) resourceConfig.get(ResourceConfig.EMOJI_LIST)) {
                    emoji.add(new String(Character.toChars(item.unicode)));
                }
            }
        }
        if (emoji.isEmpty()) {
            // Consecutive code points from FIRST_DEFAULT_EMOJI to FIRST_DEFAULT_EMOJI + 55, one
            // per grid cell. With COLUMN_COUNT 8 that fills 7 full rows.
            for (int i = 0; i < DEFAULT_EMOJI_COUNT; i++) {
                emoji.add(new String(Character.toChars(FIRST_DEFAULT_EMOJI + i)));
            }
        }
        return emoji;
    }
}
