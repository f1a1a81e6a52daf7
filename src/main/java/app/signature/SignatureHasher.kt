/*
 * Builds a text fingerprint of the app's signing certificates by SHA-1 hashing each one and
 * Base64-encoding the hashes, joined by colons, or returns an empty string if the lookup or
 * algorithm fails.
 */
package app.signature

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHasher {
    @SuppressLint("PackageManagerGetSignatures")
    @JvmStatic
    fun getAppSignatures(ctx: Context): String {
        try {
            val pkgInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = pkgInfo.signatures
            var appHash = StringBuilder()
            val md = MessageDigest.getInstance("SHA1")
            for (signature in signatures) {
                md.update(signature.toByteArray())
                // digest() also resets md, so each signature is hashed on its own. Flag 0 is
                // Base64.DEFAULT, which adds a trailing newline to each encoded hash.
                appHash.append(Base64.encodeToString(md.digest(), 0))
                appHash.append(":")
            }
            if (appHash.isNotEmpty()) {
                // Drops the final ":" added after the last hash.
                appHash.setLength(appHash.length - 1)
            }

            return appHash.toString()
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        // Both caught exceptions end up here.
        return ""
    }
}
