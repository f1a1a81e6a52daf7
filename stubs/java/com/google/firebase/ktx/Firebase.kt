// Stand-in for Firebase's Kotlin extensions (firebase-common-ktx, not served at the Firebase versions used): the
// entry point that the ktx extension properties hang on.
package com.google.firebase.ktx

object Firebase
