package com.draroria.sdk.network;

import com.draroria.sdk.data.InitMessage;
import com.draroria.sdk.data.Room;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The SDK's REST server on Config.restHost.
 */
public interface RestService {
    /**
     * Checks the service id and key; the reply carries the peer token, ICE servers and sigurl.
     */
    @POST("rest/init")
    Call<InitMessage> init(@Body InitMessage initMessage);

    /**
     * The call channels of a service with their status.
     */
    @GET("rest/calls/{serviceId}")
    Call<List<Room>> getCalls(@Path("serviceId") String serviceId);

    /**
     * The cast channels of a service with their status.
     */
    @GET("rest/casts/{serviceId}")
    Call<List<Room>> getRooms(@Path("serviceId") String serviceId);
}
