/*
 * Lets the host Activity show a no-content state when WebPageFragment finds no index.html.
 */
package com.brinono.ssbs.swegamification.ui.content;

public interface WebPageFragmentListener {
    void showNoContentAvailable();
}
