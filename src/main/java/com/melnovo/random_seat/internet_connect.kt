/*
 * Builds one Retrofit client for the data-collection endpoints under a server root that can be
 * overridden by a system property. Callers pass a service interface to create to get a proxy, then
 * run the returned Call. Query parameters are taken from method arguments, and Gson turns JSON
 * responses into lists.
 */
package com.melnovo.random_seat

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object internet_connect {
    /**
     * The server's root, from the random_seat.server system property where one is set.
     */
    val server_root: String = System.getProperty("random_seat.server", "https://app.seatdraw.example")
    /**
     * Ends with a slash so that relative paths such as data_collection.php resolve under this
     * folder; Retrofit rejects a base URL without one.
     */
    private val BASE_URL_DATA_COLLECTION = "$server_root/android_random_seat_app/data_collection/"

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL_DATA_COLLECTION)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    class sendStatisticalDataClass
    interface sendStatisticalData{//发送统计数据

        @GET("data_collection.php")
        fun getAppData(@Query("code") code:String,@Query("phone_time")time:String,@Query("download_platform")download_platform:String,@Query("version")version:Int):Call<List<sendStatisticalDataClass>>

    }

    /**
     * For each element of the response array, Gson fills return_results from the JSON field of the
     * same name.
     */
    class feedback_class(var return_results:String)
    interface feedback_server{

        @GET("user_center_feedback.php")
        fun getAppData(@Query("AndroidID")AndroidID:String,@Query("feedback")feedback:String,@Query("version")version:Int):Call<List<feedback_class>>

    }
}
