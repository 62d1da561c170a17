/*
 * Supplies the database URL, application id, API key and storage URL as strings.
 */
package com.brinono.ssbs.swegamification.news.config;

public interface DbConfig {

    String getDatabaseUrl();

    String getApplicationId();

    String getApiKey();

    String getStorageUrl();
}
