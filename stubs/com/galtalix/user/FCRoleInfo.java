/*
 * Stand-in for the GaltaLix sign-in/pay SDK's role, which is not part of this project.
 */
package com.galtalix.user;

public class FCRoleInfo {
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return roleId + "," + roleName + "," + roleLevel + "," + serverId + "," + serverName;
    }
}
