// Stand-in for Google Cloud Messaging and its push server: register gives a new registration ID
// for the sender.
package com.google.android.gms.gcm;

import android.content.Context;
import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        // Made locally, not by GCM.
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
