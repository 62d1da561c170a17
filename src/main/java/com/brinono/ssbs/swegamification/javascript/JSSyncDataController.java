/*
 * Collects typed values from script code into an ordered list of key/value pairs, then hands that
 * list to a listener to download or upload it. Each add method appends one Pair, using the given
 * key or the literal "noName" when no key is passed. The list is never cleared here, so every
 * value added since construction is in it when syncData or sendSyncData runs.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.support.v4.util.Pair;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JSSyncDataController {
    private JSSyncDataListener mListener;
    /**
     * Order of insertion is kept, and duplicate keys are stored as separate entries rather than
     * replacing earlier ones.
     */
    private ArrayList<Pair<String, Object>> mData = new ArrayList<>();

    public JSSyncDataController(JSSyncDataListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list rather than a copy, so later additions from script are visible to the
     * caller.
     */
    public ArrayList<Pair<String, Object>> getData() {
        return mData;
    }

    @JavascriptInterface
    public void addByte(byte b) {
        // Keyless values all share the key "noName"; adding two ints gives two ("noName", value)
        // entries, told apart only by position.
        mData.add(new Pair<String, Object>("noName", b));
    }

    @JavascriptInterface
    public void addByteWithKey(byte b, String key) {
        mData.add(new Pair<String, Object>(key, b));
    }

    @JavascriptInterface
    public void addInt(int i) {
        mData.add(new Pair<String, Object>("noName", i));
    }

    @JavascriptInterface
    public void addIntWithKey(int i, String key) {
        mData.add(new Pair<String, Object>(key, i));
    }

    @JavascriptInterface
    public void addLong(long l) {
        mData.add(new Pair<String, Object>("noName", l));
    }

    @JavascriptInterface
    public void addLongWithKey(long l, String key) {
        mData.add(new Pair<String, Object>(key, l));
    }

    @JavascriptInterface
    public void addDouble(double d) {
        mData.add(new Pair<String, Object>("noName", d));
    }

    @JavascriptInterface
    public void addDoubleWithKey(double d, String key) {
        mData.add(new Pair<String, Object>(key, d));
    }

    @JavascriptInterface
    public void addBool(boolean b) {
        mData.add(new Pair<String, Object>("noName", b));
    }

    @JavascriptInterface
    public void addBoolWithKey(boolean b, String key) {
        mData.add(new Pair<String, Object>(key, b));
    }

    @JavascriptInterface
    public void addString(String s) {
        mData.add(new Pair<String, Object>("noName", s));
    }

    @JavascriptInterface
    public void addStringWithKey(String s, String key) {
        mData.add(new Pair<String, Object>(key, s));
    }

    /**
     * Only a File object is created from the path; nothing checks that the file exists or can be
     * read. Scripts can check first with isFileExists.
     */
    @JavascriptInterface
    public void addFile(String path) {
        mData.add(new Pair<String, Object>("noName", new File(path)));
    }

    @JavascriptInterface
    public void addFileWithKey(String path, String key) {
        mData.add(new Pair<String, Object>(key, new File(path)));
    }

    @JavascriptInterface
    public boolean isFileExists(String path) {
        return (new File(path)).exists();
    }

    /**
     * The listener gets the same list instance, so anything it keeps sees values added afterward.
     */
    @JavascriptInterface
    public void syncData() {
        mListener.onSyncData(mData);
    }

    @JavascriptInterface
    public boolean sendSyncData() {
        return mListener.onSendSyncData(mData);
    }

    /**
     * Implemented by the connection that created this controller: one callback for a download that
     * returns nothing, and one for an upload that reports success as a boolean.
     */
    public interface JSSyncDataListener {
        void onSyncData(List<Pair<String, Object>> syncData);

        boolean onSendSyncData(List<Pair<String, Object>> syncData);
    }
}
