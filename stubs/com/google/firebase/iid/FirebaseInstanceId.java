// Stand-in for Firebase Instance ID, whose token comes from Google Play services and Firebase's servers,
// which can't be had here: it hands out this install's token, made once at random.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike the library, which gives null until a token is ready.
     */
    public String getToken() {
        return token;
    }
}
