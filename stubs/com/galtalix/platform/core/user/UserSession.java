/*
 * Stand-in for the platform core's session: the platform tag and channel of the settings, and the
 * signed-in user. The core is not part of this project.
 */
package com.galtalix.platform.core.user;

public class UserSession {
    private static final UserSession instance = new UserSession();

    private String userId;
    private String platformTag;
    private int channelId;

    public static UserSession instance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAofeiPlatform_Tag() {
        return platformTag;
    }

    public int getAofeiChannelId() {
        return channelId;
    }

    public void setPlatform(String platformTag, int channelId) {
        this.platformTag = platformTag;
        this.channelId = channelId;
    }
}
