/*
 * Retrofit callback for the launch statistics call. Retrofit calls onResponse for any HTTP reply,
 * error codes included, so only a network or conversion failure reaches onFailure. In both cases
 * one line is logged under sendStatisticalData.
 */
package com.melnovo.random_seat

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The statistics sent at launch need no answer, so the outcome is only logged.
 */
class SendStatisticalDataCallback : Callback<List<internet_connect.sendStatisticalDataClass>> {
    override fun onResponse(call: Call<List<internet_connect.sendStatisticalDataClass>>,
                            response: Response<List<internet_connect.sendStatisticalDataClass>>) {
        Log.i("sendStatisticalData", "response ${response.code()}")
    }

    override fun onFailure(call: Call<List<internet_connect.sendStatisticalDataClass>>, t: Throwable) {
        Log.i("sendStatisticalData", "failure $t")
    }
}
