/*
 * Builds a second Retrofit client that fetches a JSON list of update records from the update
 * folder, using the same server root as internet_connect.
 */
package com.melnovo.random_seat

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

object internet_connect_update {
    /**
     * Reading internet_connect.server_root initializes that object first, so both clients use the
     * same root.
     */
    private val BASE_URL_UPDATA_MASSAGE = "${internet_connect.server_root}/android_random_seat_app/updata_massage/"

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL_UPDATA_MASSAGE)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    class requestUpgradeClass(val newVersion:String,val url:String,val updateContent:String,val pop_up_reminder:String,val major_update:String,val force_update:String,val package_size:String)
    interface requestUpgradeServer{//用于在服务器上查询是否有更新并获取更新地址和详细

        @GET("updataMassage.json")
        fun getAppData():Call<List<requestUpgradeClass>>

    }

}
