package com.altevel.source;

/**
 * Application module that access permissions refer to.
 */
public class Module {
    private int moduleId;

    public int getModuleId() {
        return moduleId;
    }
}
