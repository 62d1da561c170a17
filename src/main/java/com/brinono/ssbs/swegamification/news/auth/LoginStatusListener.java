/*
 * Receives each LoginManager status broadcast, invoked while the manager holds its listener lock.
 */
package com.brinono.ssbs.swegamification.news.auth;

public interface LoginStatusListener {
    void onLoginStatusChange(@LoginStatus.Status int newStatus);
}
