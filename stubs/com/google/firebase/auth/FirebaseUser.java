/* Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth). */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final String email;
    final String password;
    /** The ID token's custom claims, e.g. "tspIds"; a run or test sets them. */
    public final Map<String, Object> claims = new HashMap<>();

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Each call issues a fresh token carrying the current claims. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // This stub ignores forceRefresh, while Firebase returns a cached token unless it is
        // expiring or a refresh is forced.
        String token = UUID.randomUUID().toString();
        synchronized (FirebaseAuth.accounts) {
            FirebaseAuth.idTokens.put(token, uid);
        }
        return Tasks.forResult(new GetTokenResult(token, new HashMap<>(claims)));
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (email.equals(credential.email) && password.equals(credential.password)) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "Wrong password"));
    }
}
