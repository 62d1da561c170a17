/*
 * Supplies the fallback bubble look, a plain ImageView showing the app launcher icon; it handles
 * no events and has nothing to release.
 */
package com.brinono.ssbs.swegamification.bubble.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.R;

public class BubbleDefaultViewImpl extends BubbleView {

  public View getView(Context context) {
    ImageView imageView = new ImageView(context);
    imageView.setId(R.id.bubble_default_icon);
    imageView.setImageResource(R.drawable.ic_launcher);

    return imageView;
  }

  @Override
  public void onDestroy() {

  }
}
