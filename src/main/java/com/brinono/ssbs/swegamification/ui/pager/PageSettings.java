/*
 * Settings object that Page receives through its first constructor and returns from getSettings.
 */
package com.brinono.ssbs.swegamification.ui.pager;

public class PageSettings {

    void parse(String settingsStr){

    }

    public String getIco() {
        return null;
    }
}
