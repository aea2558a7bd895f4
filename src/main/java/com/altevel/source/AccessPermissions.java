/*
 * Pairs a user group with a module and an integer permission value. CheckPermission looks up that
 * value for a module id in a list of such records.
 */
package com.altevel.source;

import java.util.List;

public class AccessPermissions {

    private String permissionId;
    private String userGroupId;
    private Module module;
    private int permisssionValue;

    public AccessPermissions(String permissionId, String userGroupId, Module module, int permisssionValue) {
        this.permissionId = permissionId;
        this.userGroupId = userGroupId;
        this.module = module;
        this.permisssionValue = permisssionValue;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public int getPermisssionValue() {
        return permisssionValue;
    }

    public void setPermisssionValue(int permisssionValue) {
        this.permisssionValue = permisssionValue;
    }

    /**
     * Returns the value of the first non-null entry whose module id equals moduleId, or 0 if none
     * matches or the list is empty. For example, entries for modules 3 and 5 with values 2 and 7
     * give 7 for moduleId 5 and 0 for 4. Each non-null entry needs a non-null module.
     */
    public static int CheckPermission(int moduleId, List<AccessPermissions> list){
        int permissionVal = 0;
        for (int i = 0; i< list.size(); i++){
            if (list.get(i) != null){
                if (list.get(i).getModule().getModuleId() == moduleId) {
                    permissionVal = list.get(i).getPermisssionValue();
                    break;
                }
            }
        }
        return permissionVal;
    }
}
