// Stand-in for Dynamic Links' Kotlin extensions (firebase-dynamic-links-ktx, not served beside Dynamic Links 18):
// the builders used, handed on to the served Dynamic Links.
package com.google.firebase.dynamiclinks.ktx

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

/** Dynamic Links' builder with the properties set in the ktx blocks. */
class LinkBuilder internal constructor(val builder: DynamicLink.Builder) {
    // Only these three properties can be set in a block; the library's blocks receive
    // DynamicLink.Builder itself, with all of its setters.
    var link: Uri? = null
        set(value) {
            field = value
            builder.setLink(value!!)
        }
    var domainUriPrefix: String? = null
        set(value) {
            field = value
            builder.setDomainUriPrefix(value!!)
        }
    var longLink: Uri? = null
        set(value) {
            field = value
            builder.setLongLink(value!!)
        }
}

fun FirebaseDynamicLinks.dynamicLink(init: LinkBuilder.() -> Unit): DynamicLink =
    LinkBuilder(createDynamicLink()).apply(init).builder.buildDynamicLink()

fun FirebaseDynamicLinks.shortLinkAsync(init: LinkBuilder.() -> Unit): Task<ShortDynamicLink> =
    LinkBuilder(createDynamicLink()).apply(init).builder.buildShortDynamicLink()

fun LinkBuilder.androidParameters(packageName: String, init: DynamicLink.AndroidParameters.Builder.() -> Unit) {
    builder.setAndroidParameters(DynamicLink.AndroidParameters.Builder(packageName).apply(init).build())
}
