/*
 * Declares a Retrofit service that fetches files under /config/bootstrap/ asynchronously and hands
 * each parsed result to the given Callback; all three methods share one path template and differ
 * only in the result type.
 */
package com.jalbetor.io;

import com.jalbetor.io.internal.APISources;
import com.jalbetor.io.internal.APIVersions;
import com.jalbetor.io.model.ABTest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface AmazonS3RestInterface {

    @GET("/config/bootstrap/{fileName}")
    public void getDocumentSources(
            @Path("fileName") String fileName,
            Callback<APISources> cb);

    /**
     * fileName must name a file whose body parses into APIVersions.
     */
    @GET("/config/bootstrap/{fileName}")
    public void getDocumentVersions(
            @Path("fileName") String fileName,
            Callback<APIVersions> cb
    );

    @GET("/config/bootstrap/{fileName}")
    public void getABTests(
            @Path("fileName") String fileName,
            Callback<List<ABTest>> cb
    );

}
