package com.draroria.sdk.network

import android.content.Context
import com.draroria.sdk.util.Logger
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's HTTP side: a Retrofit client of the REST server and the log sender, one per process,
 * set up again by every client's init.
 */
class Api private constructor(restHost: String, private val logUrl: String) {
	@JvmField
	val api: RestService

	private val client = OkHttpClient()

	init {
		val baseUrl = if (restHost.endsWith("/")) restHost else "$restHost/"
		api = Retrofit.Builder()
			.baseUrl(baseUrl)
			.client(client)
			.addConverterFactory(GsonConverterFactory.create())
			.build()
			.create(RestService::class.java)
	}

	/**
	 * Posts one log entry to logUrl/type ("log", "health" or "quality"); failures are only logged.
	 */
	private fun post(type: String, log: JsonObject) {
		val request = Request.Builder()
			.url("$logUrl/$type")
			.post(log.toString().toRequestBody("application/json".toMediaType()))
			.build()
		client.newCall(request).enqueue(object : Callback {
			override fun onFailure(call: Call, e: IOException) {
				Logger.w(TAG, "sendLog($type) failed: ${e.message}")
			}

			override fun onResponse(call: Call, response: Response) {
				response.close()
			}
		})
	}

	companion object {
		const val TAG = "Api"

		@Volatile
		private var instance: Api? = null

		fun init(context: Context, restHost: String, logUrl: String) {
			instance = Api(restHost, logUrl)
		}

		fun getInstance(): Api {
			return instance ?: throw IllegalStateException("Api.init has not been called")
		}

		fun sendLog(type: String, log: JsonObject) {
			instance?.post(type, log)
		}
	}
}
