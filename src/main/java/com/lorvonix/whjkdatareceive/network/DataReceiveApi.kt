/*
 * Retrofit endpoints, called from coroutines, that fetch a version text file and a zip as raw
 * response bodies, the zip streamed rather than buffered.
 */
package com.lorvonix.whjkdatareceive.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming

interface DataReceiveApi {
    @GET("/download/versionDataReceive.txt")
    suspend fun getVersionInfo(): ResponseBody

    @GET("/download/DataReceive.zip")
    @Streaming
    suspend fun downloadDataReceiveZip(): ResponseBody
}
