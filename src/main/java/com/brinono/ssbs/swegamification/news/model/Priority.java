/*
 * Id-value pair read from the database fields id and value, with a toString that lists both
 * fields.
 */
package com.brinono.ssbs.swegamification.news.model;

import com.google.firebase.database.PropertyName;

public class Priority {

    @PropertyName("id")
    public String id;

    @PropertyName("value")
    public String value;

    @Override
    public String toString() {
        return "ActivityType{" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
