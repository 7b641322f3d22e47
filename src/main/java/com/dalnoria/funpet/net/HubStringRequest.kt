/*
 * Sends a Volley string request whose body is the JSON form of a parameter map. Its headers carry
 * device, session, token and platform fields, plus any headers the caller passes in. Both success
 * bodies and error bodies are gzip-decompressed to UTF-8 text before Volley hands them to the
 * listeners. The retry policy sets a 10-second timeout and rethrows the first error, so a request
 * is never retried.
 */
package com.dalnoria.funpet.net

import android.content.Context
import android.util.ArrayMap
import com.alibaba.fastjson.JSON
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.blankj.utilcode.util.DeviceUtils
import com.dalnoria.funpet.App
import com.dalnoria.funpet.utils.Logs
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream

/**
 * Header和请求体
 *
 */
class HubStringRequest(private val context: Context, private val httpMethod: Int, private val mUrl: String, private val headMap: Map<String, String>?, private val bodyParams: Map<String, Any>?, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(httpMethod, mUrl, listener, errorListener) {
    private val TAG = ".HubRequestQueue"

    init {
        setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 10000
            }

            override fun getCurrentRetryCount(): Int {
                return 0
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Rethrowing ends the attempt at once, and Volley then delivers this error to
                // errorListener.
                throw error
            }
        })
        // This is for logging only; the parameters travel in the JSON body, e.g. the log shows
        // url?{a=1}.
        Logs.loge(TAG, mUrl + if (bodyParams != null) "?$bodyParams" else "")
    }

    override fun getBody(): ByteArray {
        Logs.loge(TAG, "body : " + JSON.toJSONString(bodyParams))
        // Kotlin's toByteArray encodes as UTF-8, which matches the charset declared in
        // getBodyContentType.
        return JSON.toJSONString(bodyParams).toByteArray()
    }

    override fun getHeaders(): Map<String, String> {
        val headers = ArrayMap<String, String>()
        headers["DeviceId"] = DeviceUtils.getUniqueDeviceId()
        headers["Accept-Encoding"] = "gzip"
        headers["SessionId"] = App.instance.uuid
        headers["Token"] = App.instance.token
        headers["Platform"] = "2"

        // 合并调用方传入的header
        headMap?.let {
            // Caller headers are merged after the defaults, so a headMap entry with the same key,
            // such as Token, replaces the default value.
            for ((key, value) in headMap) {
                headers[key] = value
            }
        }
        // Token is dropped only from the log line; the returned map still contains it.
        Logs.loge(TAG, "header : ${headers.filterKeys { it != "Token" }}")

        return headers
    }

    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        val bytes = response.data
        // uncompress returns an empty string for a body that is not gzip or is empty, so an
        // uncompressed response arrives as empty text.
        val string = if (bytes != null) uncompress(bytes) else ""
        return Response.success(string, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            val bytes = volleyError.networkResponse.data
            val string = uncompress(bytes)
            // Rebuilds the error with the decompressed text as its body bytes, keeping the status
            // code, headers, notModified flag and timing, so error handlers reading
            // networkResponse.data see plain text.
            return super.parseNetworkError(VolleyError(NetworkResponse(volleyError.networkResponse.statusCode, string.toByteArray(),
                    volleyError.networkResponse.headers, volleyError.networkResponse.notModified, volleyError.networkTimeMs)))
        }
        return super.parseNetworkError(volleyError)
    }

    /**
     * GZIP解压
     */
    private fun uncompress(bytes: ByteArray): String {
        // Reads one byte at a time until -1; any failure while reading discards the partial output
        // and returns an empty string.
        val out = ByteArrayOutputStream()
        val ins = bytes.inputStream()
        val gzip: GZIPInputStream
        try {
            gzip = GZIPInputStream(ins)
        } catch (e: Exception) {
            ins.close()
            return ""
        }
        try {
            gzip.use {
                var c = it.read()
                while (c != -1) {
                    out.write(c)
                    c = it.read()
                }
            }
        } catch (e: Exception) {
            return ""
        }
        return String(out.toByteArray(), StandardCharsets.UTF_8)
    }
}
