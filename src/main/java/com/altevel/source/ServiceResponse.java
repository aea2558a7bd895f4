package com.altevel.source;

/**
 * Error body of the web service, {"message": ...}.
 */
public class ServiceResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
