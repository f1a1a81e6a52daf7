/*
 * Builds a Firebase dynamic link to a payment path for the app's Android package, then asks
 * Firebase to shorten it in the background. createShortLink hands the short URL to its callback
 * only on success; on failure the stack trace is printed and the callback is never called.
 */
package com.welvodor.utils

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLink
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase

object DynamicLinkHelper {

	//creating a short link
	fun createShortLink(returnData: (String) -> Unit) {


		val dynamicLink = Firebase.dynamicLinks.dynamicLink {
			link = Uri.Builder()
				.scheme("https")
				.authority("com.welvodor")
				.appendPath("params")
				.appendQueryParameter("payment", "payment")
				.build()
			domainUriPrefix = "https://applinks.example"
			// The empty block sets only the package name, with no other Android options.
			androidParameters("com.welvodor") {

			}

		}

		// This returns before the short link exists; returnData is called later from the Task's
		// success listener.
		buildShortLink(dynamicLink,returnData)
		dynamicLink.uri

	}

	//building a short link
	private fun buildShortLink(dynamicLink: DynamicLink, returnData: (String) -> Unit) {

		Firebase.dynamicLinks.shortLinkAsync {
			// The long link is parsed again from the string form of the built link's uri.
			longLink = Uri.parse(dynamicLink.uri.toString())

		}.addOnSuccessListener {
			onShortLinkReady(returnData, it)
		}.addOnFailureListener {
			onShortLinkFailed(it)
		}
	}


	//on short link builder success
	private fun onShortLinkReady(returnData: (String) -> Unit, shortLink: ShortDynamicLink) {
		returnData.invoke(shortLink.shortLink.toString())
	}

	//in case of short link builder failure
	private fun onShortLinkFailed(e: Exception) {
		e.printStackTrace()
	}


}
