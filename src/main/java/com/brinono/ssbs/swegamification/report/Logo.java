package com.brinono.ssbs.swegamification.report;

//Model for logo image
public class Logo {
    /**
     * Both fields are public and unset by default, so either may be null.
     */
    public String key;
    public String logoUrl;
}
