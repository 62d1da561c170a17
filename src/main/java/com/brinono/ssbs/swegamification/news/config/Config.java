/*
 * Groups app identity, database settings, resource settings and an auth API link.
 */
package com.brinono.ssbs.swegamification.news.config;

public interface Config {

    String getIdentity();
    DbConfig getDbConfig();
    ResourceConfig getResourceConfig();
    String getAuthAPILink();

}
