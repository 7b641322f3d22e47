/*
 * Builds one shared Volley request queue on first use and returns that same queue on every later
 * call. The queue runs over an OkHttp client that accepts modern TLS, compatible TLS and cleartext
 * connections.
 */
package com.dalnoria.funpet.net

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.xiaohulu.wallet_android.net.OkHttpStack
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

object HubRequestQueue {

    /**
     * Null until the first getRequestQueue call creates and starts the queue.
     */
    private var mRequestQueue: RequestQueue? = null

    fun getRequestQueue(ctx: Context): RequestQueue {
        if (mRequestQueue == null) {
            val client = OkHttpClient.Builder()
                    .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                    .build()

            mRequestQueue = Volley.newRequestQueue(ctx, OkHttpStack(client))
            mRequestQueue!!.start()
        }
        return mRequestQueue!!
    }

}
