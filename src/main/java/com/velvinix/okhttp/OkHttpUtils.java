/*
 * Builds an OkHttp Request with one of two builders and wraps it in a RequestCall, which carries
 * optional per-call timeouts and runs the request synchronously. Each execute derives a client
 * from the shared one through newBuilder. A timeout set on one call therefore never changes the
 * shared client or any other call, while the derived client still shares the shared one's
 * connection pool.
 */
package com.velvinix.okhttp;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Small fluent wrapper over one shared OkHttpClient: post() sends a form-urlencoded body, get() a
 * plain GET. Timeouts are set per call.
 */
public class OkHttpUtils {
    /**
     * Its default timeouts apply whenever a RequestCall's timeout is left at 0.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private Map<String, String> params;

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The map is kept as given and only read in build(), so entries added before build() are
         * sent. Form fields follow the map's iteration order.
         */
        public PostFormBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            FormBody.Builder body = new FormBody.Builder();
            // With no params the request is still a POST, with an empty form body.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
            }
            return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
        }
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * 0 or any negative value means "keep the client's timeout", because only values above 0
         * are applied.
         */
        private long readTimeOut;
        private long writeTimeOut;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * @param ms milliseconds
         */
        public RequestCall readTimeOut(long ms) {
            this.readTimeOut = ms;
            return this;
        }

        /**
         * @param ms milliseconds
         */
        public RequestCall writeTimeOut(long ms) {
            this.writeTimeOut = ms;
            return this;
        }

        /**
         * Runs the request on the calling thread.
         */
        public Response execute() throws IOException {
            OkHttpClient.Builder builder = client.newBuilder();
            // Example: readTimeOut(5000) gives this call a five-second read timeout, while the
            // default of 0 leaves the client's own value.
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            // The Response keeps its connection until its body is closed, so the caller must close
            // it.
            return builder.build().newCall(request).execute();
        }
    }
}
