package com.brinono.ssbs.swegamification.utils;

public class StringUtils {

    /**
     * "a" gives "/a"; a path that already starts with "/" is kept. Null counts as empty.
     */
    public static String addLeadingSlash(String path) {
        if (path == null) {
            return "/";
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    /**
     * "a" gives "a/"; a path that already ends with "/" is kept. Null counts as empty.
     */
    public static String addTrailingSlash(String path) {
        if (path == null) {
            return "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * Escapes the text so it can be put between quotes in a JavaScript string literal.
     */
    public static String escapeJavaScript(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }
}
