package com.brinono.ssbs.swegamification;

/**
 * To make milestones explicit and clear this class used as value holder
 */

public class MileStone {
    /**
     * This constant refer to full JS gamification index supported version.
     */
    public static final int JS_INDEX_VERSION = 2;
}
