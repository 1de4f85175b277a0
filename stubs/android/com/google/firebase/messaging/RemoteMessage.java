// Stand-in for the push service's RemoteMessage (Firebase Cloud Messaging), which cannot be had
// here: a message built from a Bundle of string values, which getData returns as its data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        // Reserved keys such as from stay in the data here; the real getData leaves them out.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String)
                mData.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
