package com.garnorio.ccsdk;

/**
 * The user that the server returns for a login sync (ProtocolUser).
 */
public class UserInfo extends SdkUser {
    public String displayName;
    public String phone;
    public String partnerUserId;
}
