/*
 * Shows the bubble as an image decoded from a file path given at construction.
 */
package com.brinono.ssbs.swegamification.bubble.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.brinono.ssbs.swegamification.R;

public class BubbleIconViewImpl extends BubbleView {

  private final String filePath;

  public BubbleIconViewImpl(String filePath) {
    this.filePath = filePath;
  }

  public View getView(Context context) {
    ImageView imageView = new ImageView(context);
    imageView.setId(R.id.bubble_default_icon);
    // createFromPath yields null when the file cannot be read or decoded, which leaves the
    // ImageView empty instead of throwing.
    imageView.setImageDrawable(Drawable.createFromPath(filePath));

    return imageView;
  }

  @Override
  public void onDestroy() {

  }
}
