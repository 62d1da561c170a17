/*
 * Adds nothing to FileProvider; being a separate class lets it be declared apart from other
 * providers.
 */
package com.brinono.ssbs.swegamification.news;

import android.support.v4.content.FileProvider;

public class NewsFileProvider extends FileProvider {
}
