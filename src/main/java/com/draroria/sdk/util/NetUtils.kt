/*
 * Reports the device's connectivity: whether the active network is Wi-Fi, whether it has validated
 * internet, and a short code for the network kind. On API 23 and above both checks read the active
 * network's NetworkCapabilities and need INTERNET plus VALIDATED. Older devices fall back to the
 * deprecated NetworkInfo, which checks only the type or the connected flag. getNetworkTypeForInit
 * builds on isWifi and, when that is false, classifies the cellular radio type from
 * TelephonyManager.
 */
package com.draroria.sdk.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

object NetUtils {
	const val TAG: String = "NetUtils"
	@JvmStatic
	fun isWifi(context: Context): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		var isWifi = false
		// On M and above, Wi-Fi counts only when the network is validated, so Wi-Fi without
		// working internet returns false; the older branch ignores validation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
			if (capabilities != null) {
				if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
						&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
						&& capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					isWifi = true
				}
			}
		} else {
			//noinspection deprecation
			val networkInfo = connectivityManager.activeNetworkInfo
			//noinspection deprecation
			isWifi = networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
		}

		return isWifi
	}

	@JvmStatic
	fun isNetworkAvailable(context: Context): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		var isNetworkAvailable = false
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
			if (capabilities != null) {
				if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
						&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
					isNetworkAvailable = true
				}
			}
		} else {
			//noinspection deprecation
			val networkInfo = connectivityManager.activeNetworkInfo
			//noinspection deprecation
			isNetworkAvailable = networkInfo != null && networkInfo.isConnected
		}

		return isNetworkAvailable
	}

	@JvmStatic
	fun getNetworkTypeForInit(context: Context): String {
		val typeNetworkData = "no"
		var typeNetwork = "no"
		var isWifi = false
		// Any RuntimeException from isWifi makes the method return "no" and skip the cellular
		// check.
		try {
			isWifi = isWifi(context)
		} catch (e: RuntimeException) {
			Logger.e(TAG, e.message)
			return typeNetworkData
		}

		if (isWifi) {
			typeNetwork = "wf"
		} else {
			// For example, HSPAP maps to "3g" and LTE to "4g". Any type not listed, such as NR or
			// unknown, gives "no", the same code as no network.
			val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			val networkType = tm.networkType
			when (networkType) {
				TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> typeNetwork = "2g"
				TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> typeNetwork = "3g"
				TelephonyManager.NETWORK_TYPE_LTE -> typeNetwork = "4g"
				else -> typeNetwork = "no"
			}
		}

		return typeNetwork
	}
}
