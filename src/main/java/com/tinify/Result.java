/*
 * Pairs downloaded bytes with their response headers, adding size and media-type lookups to the
 * image metadata from ResultMeta and a way to write the bytes to disk.
 */
package com.tinify;

import com.squareup.okhttp.Headers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Result extends ResultMeta {
    private final byte[] data;

    public Result(Headers meta, byte[] data) {
        super(meta);
        this.data = data;
    }

    public void toFile(String path) throws IOException {
        // Files.write with no options creates the file or truncates an existing one.
        Files.write(Paths.get(path), toBuffer());
    }

    public final byte[] toBuffer() {
        // The stored array itself is returned, so changes to it show in later calls.
        return data;
    }

    public final Integer size() {
        String contentLength = meta.get("content-length");
        // A missing header gives null; a non-numeric value throws NumberFormatException.
        return contentLength == null ? null : Integer.parseInt(contentLength);
    }

    public final String mediaType() {
        return meta.get("content-type");
    }
}
