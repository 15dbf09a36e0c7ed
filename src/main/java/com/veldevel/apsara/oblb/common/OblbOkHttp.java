/*
 * Sends OBLB requests synchronously through one shared OkHttpClient. Every call carries a Basic
 * Authorization header built from the user name and password. doPost and doGet only prepare the
 * request builder, and call adds the header, executes the request and returns the body as text.
 */
package com.veldevel.apsara.oblb.common;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP calls to the OBLB server with basic authentication; the body comes back as a string.
 */
public class OblbOkHttp {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static String doPost(String userName, String password, String url, String json) throws IOException {
        return call(userName, password, new Request.Builder().url(url).post(RequestBody.create(json, JSON)));
    }

    public static String doGet(String userName, String password, String url, String json) throws IOException {
        return call(userName, password, new Request.Builder().url(url).get());
    }

    private static String call(String userName, String password, Request.Builder builder) throws IOException {
        Request request = builder.header("Authorization", Credentials.basic(userName, password)).build();
        // The response is closed by try-with-resources once the body has been read. The status
        // code is not inspected, so an error answer's body is returned like any other, and null is
        // returned when there is no body.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }
}
