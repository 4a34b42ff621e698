/*
 * Stand-in for the GaltaLix sign-in/pay SDK's configuration, which is not part of this project.
 */
package com.galtalix;

public class FCConfigInfo {
    private String appId;
    private String appKey;
    private int screenOrientation;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
