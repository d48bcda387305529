/*
 * Holds the SDK user fields that are passed to Unity. toJson turns them into a JSON string for the
 * login and authentication callbacks.
 */
package com.ValroVan.PeachValley;

import org.json.JSONObject;

public class ChonchonUser {
    public String uid;
    public String token;
    public String userName;
    public String birthday;
    public boolean isAuthenticated;

    /**
     * Leaves every field at its default: null strings and false.
     */
    public ChonchonUser(){

    }

    public ChonchonUser(String userId, String userToken, String name, String userBirthday, boolean isAuth)
    {
        uid = userId;
        token = userToken;
        userName = name;
        birthday = userBirthday;
        isAuthenticated = isAuth;
    }

    public String toJson(){
        String jsonStr = null;
        try {
            JSONObject jb = new JSONObject();
            // org.json's put drops a key whose value is null, so missing fields are left out of
            // the JSON rather than written as null.
            jb.put("uid", uid);
            jb.put("token", token);
            jb.put("userName", userName);
            jb.put("birthday", birthday);
            jb.put("isAuthenticated", isAuthenticated);
            jsonStr = jb.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonStr;
    }
}
