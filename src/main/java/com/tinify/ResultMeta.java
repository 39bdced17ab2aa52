/*
 * Reads image metadata from response headers, returning null for any missing header and parsing
 * the width and height values to integers.
 */
package com.tinify;

import com.squareup.okhttp.Headers;

public class ResultMeta {
    protected final Headers meta;

    public ResultMeta(Headers meta) {
        this.meta = meta;
    }

    public final Integer width() {
        // OkHttp header lookup ignores case; a non-numeric value throws NumberFormatException.
        String width = meta.get("image-width");
        return width == null ? null : Integer.parseInt(width);
    }

    public final Integer height() {
        String height = meta.get("image-height");
        return height == null ? null : Integer.parseInt(height);
    }

    public final String location() {
        // Gives the raw location header, or null when it is absent.
        return meta.get("location");
    }
}
