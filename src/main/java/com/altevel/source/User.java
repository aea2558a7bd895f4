/*
 * Holds the signed-in user's credentials and profile. The constructor sets only the username and
 * password, and the other fields stay null until Gson fills them. There are getters but no
 * setters, so the profile changes only through Gson.
 */
package com.altevel.source;

/**
 * Signed-in user. Gson fills the profile fields from the web service's User JSON.
 */
public class User {
    private String username;
    /**
     * Set by the constructor, as typed in the form.
     */
    private String password;
    private String realName;
    private String email;
    private String extension;
    /**
     * Like the other profile fields, null until the web service answer is read into this object.
     */
    private String pinOnDemand;
    private String userQuota;

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRealName() {
        return realName;
    }

    public String getEmail() {
        return email;
    }

    public String getExtension() {
        return extension;
    }

    public String getPinOnDemand() {
        return pinOnDemand;
    }

    public String getUserQuota() {
        return userQuota;
    }
}
