package de.fenrevia.funke_newsapp.data.api.service;

import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * This interface represents a network service to get search answer from server by using retrofit annotations
 */
public interface SearchService {
    /**
     * Returns a Call rather than a Single, so the caller decides between execute and enqueue.
     */
    @GET
    Call<List<RessortComponentTeaser>> searchFor(@Url String url);
}
