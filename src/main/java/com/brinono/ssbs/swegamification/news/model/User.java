/*
 * Plain data holder for a user record that Firebase maps by the annotated property names.
 * CommentManagerImpl reads one from users/<userId> and embeds it as the "author" of each pending
 * comment entry it writes.
 */
package com.brinono.ssbs.swegamification.news.model;

import com.google.firebase.database.PropertyName;

public class User {
    @PropertyName("avatarUrl")
    public String avatarUrl;
    @PropertyName("fullName")
    public String fullName;
    @PropertyName("nickName")
    public String nickName;
    @PropertyName("isModerator")
    public boolean isModerator;
    @PropertyName("isInactive")
    public boolean isInactive;

    @Override
    public String toString() {
        return "User{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", fullName='" + fullName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isModerator=" + isModerator +
                ", isInactive=" + isInactive +
                '}';
    }
}
