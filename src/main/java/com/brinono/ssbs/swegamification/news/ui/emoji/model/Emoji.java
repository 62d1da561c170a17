package com.brinono.ssbs.swegamification.news.ui.emoji.model;

/**
 * One emoji of the news page settings: its code point and the path of its icon.
 */
public class Emoji {

    public final int unicode;

    public final String icoPath;

    public Emoji(int unicode, String icoPath) {
        this.unicode = unicode;
        this.icoPath = icoPath;
    }
}
