/*
 * Fetches a file from a full URL given on each call; @Streaming leaves the body unbuffered so the
 * caller reads it as a stream.
 */
package com.evvalio.lvying.net.apis;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    /**
     * 文件下载（URL 动态获取）
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
