package de.fenrevia.funke_newsapp.data.api.service;

import de.fenrevia.funke_newsapp.data.api.model.login.ApiLogin;
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * This interface represents a network service to log in at the server by using retrofit annotations
 */
public interface LoginService {

    /**
     * Form-encoded variant; the parameters usually come from LoginPostModel.toMap.
     */
    @POST()
    @FormUrlEncoded
    Single<ApiLogin> loginUrlEncoded(@Url String url, @FieldMap Map<String, String> parameter);

    /**
     * JSON variant; the whole model, including appId fields, is serialized as the body.
     */
    @Headers("Content-Type: application/json")
    @POST
    Single<ApiLogin> login(@Url String url, @Body LoginPostModel loginPostModel);
}
