package com.brinono.ssbs.swegamification.report;

/**
 * Value holder for a page's type, group, key, title, order and a settings string, all set once in
 * the constructor; there are no setters.
 */
public class StaticPageSetting {

    private int type;
    private int groupId;
    private String key;
    private String title;
    private int order;
    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    private String settings;

    public StaticPageSetting(int type, int groupId, String key, String title, int order, String settings) {
        this.type = type;
        this.groupId = groupId;
        this.key = key;
        this.title = title;
        this.order = order;
        this.settings = settings;
    }

    public int getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getSettings() {
        return settings;
    }

}
