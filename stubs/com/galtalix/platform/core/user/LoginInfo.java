/*
 * Stand-in for the platform core's verified login; the core is not part of this project.
 */
package com.galtalix.platform.core.user;

public class LoginInfo {
    private final String userId;
    private final String userName;

    public LoginInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
