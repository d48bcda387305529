/*
 * Holds a role's fields, set one by one, and serializes them into one JSON object with eight keys
 * named after the fields.
 */
package com.garnorio.ccpay.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's role in the game. toString gives it as JSON, the form in which it goes with an
 * order (ProtocolOrder.setGameAttrs).
 */
public class PlayUserInfo {
    private int dataType;
    private int serverID;
    private String serverName;
    private String roleID;
    private long roleLevel;
    private int roleGender;
    private String roleName;
    private String vip;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(long roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset strings are left out of the JSON,
     * while unset numbers appear as 0.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("dataType", dataType).put("serverID", serverID).put("serverName", serverName)
                    .put("roleID", roleID).put("roleLevel", roleLevel).put("roleGender", roleGender)
                    .put("roleName", roleName).put("vip", vip).toString();
        } catch (JSONException e) {
            // Used only if building the JSON throws. The default identity string is then returned
            // instead of JSON.
            return super.toString();
        }
    }
}
