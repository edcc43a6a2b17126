/*
 * Stand-in for Facebook Login's LoginManager, a sign-in service that can't run here. The app
 * only logs out through it; no Facebook login is ever made, so there is nothing to clear.
 */
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logOut() {
    }
}
