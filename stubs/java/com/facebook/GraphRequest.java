// Stand-in for the Facebook SDK's Graph API request (the SDK is not on the class path: see FacebookSdk.java):
// it holds what the request would send; nothing here sends it.
package com.facebook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Empty here; the SDK's declares onCompleted, which receives the response.
     */
    public interface Callback {
    }

    /** A file or content Uri sent with its MIME type. */
    public static final class ParcelableResourceWithMimeType<R extends Parcelable> implements Parcelable {
        /**
         * No CREATOR is declared, so unlike the SDK's class this one cannot be read back from a
         * Parcel.
         */
        private final R resource;
        private final String mimeType;

        public ParcelableResourceWithMimeType(R resource, String mimeType) {
            this.resource = resource;
            this.mimeType = mimeType;
        }

        @Override
        public int describeContents() {
            return resource.describeContents();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mimeType);
            out.writeParcelable(resource, flags);
        }
    }
}
