package com.brinono.ssbs.swegamification.news.model;

import com.google.firebase.database.PropertyName;

/**
 * Text template from the lookups, inserted into a post message; an empty value marks the
 * placeholder entry of the template spinner.
 */
public class PostTemplate {

    @PropertyName("value")
    public String value;
}
