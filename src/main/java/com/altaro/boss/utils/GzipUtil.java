package com.altaro.boss.utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

/**
 * encode is the encoding of the request values (URL-safe, UTF-8); isGzipped and unzip read a
 * gzip-compressed reply body.
 */
public class GzipUtil {

    /** The value encoded for a URL query (UTF-8 percent-encoding); null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** True when the reply says its body is gzip-compressed (Content-Encoding: gzip). */
    public static boolean isGzipped(HttpResponse response) {
        if (response == null) {
            return false;
        }
        Header[] headers = response.getHeaders("Content-Encoding");
        if (headers != null) {
            for (Header header : headers) {
                if (header.getValue() != null && header.getValue().toLowerCase().contains("gzip")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The decompressed bytes; the input itself when it is not valid gzip data. */
    public static byte[] unzip(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream input = null;
        try {
            input = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } catch (IOException e) {
            return data;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
