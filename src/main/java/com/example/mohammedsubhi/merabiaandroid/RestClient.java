package com.example.mohammedsubhi.merabiaandroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the server and returns the text of its answer; on POST the body goes as
 * JSON. A failed connection returns the error's text, which callers fail to parse as JSON.
 */
public class RestClient {
    private String url;
    private String body;

    public RestClient(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String execute(String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // The body is sent only with POST and is ignored for other methods even when set.
            if (method.equals("POST") && body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Codes from 400 up are read from the error stream, so the server's error text comes
            // back like any other answer, with no status.
            InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            // All bytes are collected before decoding once, so a UTF-8 character split across two
            // 4096-byte reads stays whole.
            return response.toString("UTF-8");
        } catch (IOException e) {
            return e.toString();
        }
    }
}
