/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, a sign-in service):
 * email/password accounts, custom-token sign-in, ID tokens and auth-state listeners, all kept in
 * this process. Only the members the app calls, and for a server stand-in the two Admin SDK jobs:
 * the uid an ID token was issued to, and custom tokens carrying claims.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Accounts by email; a custom token is the uid of an account or one createCustomToken issued. */
    static final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** ID tokens issued, to their uid; custom tokens issued, to {uid, claims}. */
    static final Map<String, String> idTokens = new HashMap<>();
    private static final Map<String, Object[]> customTokens = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** A run or test starting the app afresh, as a new process would: no accounts, no one signed in, no listeners. */
    public static void reset() {
        synchronized (accounts) {
            accounts.clear();
            idTokens.clear();
            customTokens.clear();
        }
        synchronized (INSTANCE) {
            INSTANCE.listeners.clear();
            INSTANCE.currentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        // This stub calls it at once on the caller's thread, while Firebase posts this first call
        // to the main thread.
        listener.onAuthStateChanged(this);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (accounts) {
            user = accounts.get(email);
        }
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "No user with this email"));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "Wrong password"));
        }
        return signIn(user);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (accounts) {
            if (accounts.containsKey(email)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "Email in use"));
            }
            user = new FirebaseUser(email, password);
            accounts.put(email, user);
        }
        return signIn(user);
    }

    /** The uid an ID token was issued to, or null (the Admin SDK's verifyIdToken). */
    public static String uidOfIdToken(String idToken) {
        synchronized (accounts) {
            return idTokens.get(idToken);
        }
    }

    /** A custom token for uid whose sign-in gives ID tokens with these claims (the Admin SDK's createCustomToken). */
    public static String createCustomToken(String uid, Map<String, Object> claims) {
        String token = "custom-" + java.util.UUID.randomUUID();
        synchronized (accounts) {
            customTokens.put(token, new Object[]{uid, new HashMap<>(claims)});
        }
        return token;
    }

    @SuppressWarnings("unchecked")
    public Task<AuthResult> signInWithCustomToken(String token) {
        synchronized (accounts) {
            Object[] custom = customTokens.get(token);
            String uid = custom != null ? (String) custom[0] : token;
            for (FirebaseUser user : accounts.values()) {
                if (user.getUid().equals(uid)) {
                    if (custom != null) {
                        user.claims.clear();
                        user.claims.putAll((Map<String, Object>) custom[1]);
                    }
                    return signIn(user);
                }
            }
        }
        // An unknown uid fails in this stub, while Firebase creates a new account for a valid
        // custom token's uid.
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN", "Unknown custom token"));
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        // The task is already complete in this stub, while Firebase Authentication completes it
        // later, after a round trip to its servers.
        return Tasks.forResult(new AuthResult(user));
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy) {
            l.onAuthStateChanged(this);
        }
    }
}
