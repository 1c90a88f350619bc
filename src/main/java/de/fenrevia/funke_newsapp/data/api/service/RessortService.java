package de.fenrevia.funke_newsapp.data.api.service;

import de.fenrevia.funke_newsapp.data.api.model.ressort.ApiRessort;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * This interface represents a network service to get all ressort components from server by using retrofit annotations
 */
public interface RessortService {
    /**
     * The full URL is passed per call, so the base URL of the Retrofit instance is ignored when it
     * is absolute.
     */
    @GET
    Single<ApiRessort> getRessort(@Url String url);
}
