package com.alrirex.android;

import android.content.Context;

import unnamed.ClientOptions;
import unnamed.PositioningService;

public class AlriRexFactory {
    private static PositioningService instance = null;

    private AlriRexFactory() {
    }

    /**
     * Keeps one shared PositioningService, created on first call even if initialization fails.
     * Every call re-initializes it with the given keys, and a non-null error becomes an exception.
     */
    public static synchronized AlriRex createAlriRex(Context context, AlriRexListener listener, String apiKey, String secretKey) throws AlriRexException {
        String error;
        if (instance == null) {
            instance = new PositioningService();
            error = instance.initialize(context, listener, new ClientOptions(apiKey, secretKey));
            if (error != null) {
                throw new AlriRexException(error);
            }
            return instance;
        }
        error = instance.initialize(context, listener, new ClientOptions(apiKey, secretKey));
        if (error != null) {
            throw new AlriRexException(error);
        }
        return instance;
    }
}
