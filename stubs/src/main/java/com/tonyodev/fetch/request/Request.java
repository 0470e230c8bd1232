// Stand-in for Fetch's com.tonyodev.fetch.request.Request: what to download, where to, and the headers to send.
package com.tonyodev.fetch.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public final String url, dirPath, fileName;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public Request addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
