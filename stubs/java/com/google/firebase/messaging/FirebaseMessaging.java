// Stand-in for the unserved Firebase Cloud Messaging: there is no push service, so no device token
// is ever issued and the token task fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Always fails with SERVICE_NOT_AVAILABLE: no push service answers. */
    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
