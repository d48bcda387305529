package com.garnorio.ccsdk;

/**
 * A logged-in user as the SDK hands it to the game.
 */
public class SdkUser {
    public String uid;
    public String token;
    public String userName;
    protected String birthday;
    protected boolean authenticated;

    public String getBirthday() {
        return birthday;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
