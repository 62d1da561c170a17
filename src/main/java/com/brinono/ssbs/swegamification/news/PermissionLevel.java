package com.brinono.ssbs.swegamification.news;

/**
 * Numeric levels match the ids stored in the data.
 */
public enum PermissionLevel {
    ADMIN(0),
    FULL_ACCESS(1),
    VIEW_ONLY(2),
    ACCESS_DENIED(3),
    FILL_ONLY(4);

    private int mLevel;

    PermissionLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Unknown ids fall back to FULL_ACCESS rather than failing; an id of 7, for example, yields
     * FULL_ACCESS.
     */
    public static PermissionLevel fromId(long id) {
        for (PermissionLevel permissionLevel : PermissionLevel.values()) {
            if (permissionLevel.getLevel() == id) {
                return permissionLevel;
            }
        }
        return FULL_ACCESS;
    }

}
