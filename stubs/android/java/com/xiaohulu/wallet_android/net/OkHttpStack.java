// Local replacement of the app's missing OkHttpStack: a Volley BaseHttpStack that runs requests through OkHttp.
package com.xiaohulu.wallet_android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends each Volley request (any method, PATCH included) with its headers and body over the given
 * OkHttpClient, using the request's timeout, and hands back status, headers and body stream.
 */
public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) builder.header(h.getKey(), h.getValue());
        for (Map.Entry<String, String> h : additionalHeaders.entrySet()) builder.header(h.getKey(), h.getValue());
        setMethodAndBody(builder, request);

        Response response = callClient.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) headers.add(new Header(okHeaders.name(i), okHeaders.value(i)));

        ResponseBody body = response.body();
        int code = response.code();
        boolean hasBody = request.getMethod() != Request.Method.HEAD && !(100 <= code && code < 200)
                && code != 204 && code != 304;
        if (body == null || !hasBody) {
            if (body != null) body.close();
            return new HttpResponse(code, headers);
        }
        return new HttpResponse(code, headers, (int) body.contentLength(), body.byteStream());
    }

    @SuppressWarnings("deprecation")
    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getPostBody();
                if (postBody != null) builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                else builder.get();
                break;
            }
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE: {
                byte[] body = request.getBody();
                if (body != null) builder.delete(RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
                else builder.delete();
                break;
            }
            case Request.Method.POST:
                builder.post(body(request));
                break;
            case Request.Method.PUT:
                builder.put(body(request));
                break;
            case Request.Method.PATCH:
                builder.patch(body(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /** The request body, or an empty one: OkHttp needs a body for POST, PUT and PATCH. */
    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }
}
