/*
 * Stand-in for Google Sign-In's account (play-services-auth): the account chosen in the picker.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    /** The extra of the picker's result Intent that carries the chosen account's id token. */
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
