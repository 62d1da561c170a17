/*
 * Id-value pair read from the database fields id and value, with a toString that shows both.
 */
package com.brinono.ssbs.swegamification.news.model;

import com.google.firebase.database.PropertyName;

public class OrgLevel {

    @PropertyName("id")
    public String id;

    @PropertyName("value")
    public String value;

    @Override
    public String toString() {
        return "OrgLevel{" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
