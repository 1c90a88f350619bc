package de.fenrevia.funke_newsapp.data.api.service

import de.fenrevia.funke_newsapp.data.api.model.structure.ApiStructure
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface StructureService {

    /**
     * The URL is passed in whole per call, so no path is fixed here and any base URL on the
     * Retrofit instance is overridden by an absolute one.
     */
    @GET
    suspend fun getStructure(@Url url: String): Structure

    /**
     * The same request as an Rx Single of the API model, for the StructureCloud pipeline.
     */
    @GET
    fun fetchStructure(@Url url: String): Single<ApiStructure>
}
