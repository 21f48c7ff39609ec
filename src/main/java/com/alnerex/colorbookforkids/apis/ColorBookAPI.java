/*
 * Declares the Retrofit endpoints: one fetches the category list from /colorbooks, and one streams
 * an unbuffered download from any full URL, which overrides the base URL.
 */
package com.alnerex.colorbookforkids.apis;

import com.alnerex.colorbookforkids.models.ColorBookCategory;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ColorBookAPI {

    @GET("/colorbooks")
    Call<List<ColorBookCategory>> getAllColorBooks();

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

}
