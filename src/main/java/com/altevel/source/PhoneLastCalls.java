/*
 * Serializable record of one past call, holding when it happened and its duration as text. Both
 * field types are serializable, so instances can go through Java serialization as a whole.
 */
package com.altevel.source;

import java.io.Serializable;
import java.util.Date;

public class PhoneLastCalls implements Serializable {
    private Date callDateTime;
    /**
     * Duration is free text; no format or unit is set here.
     */
    private String callDuration;

    public PhoneLastCalls(Date callDateTime, String callDuration) {
        this.callDateTime = callDateTime;
        this.callDuration = callDuration;
    }

    public Date getCallDateTime() {
        return callDateTime;
    }

    public void setCallDateTime(Date callDateTime) {
        this.callDateTime = callDateTime;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }
}
