package com.altevel;

import android.content.Context;

import webservice.WebServiceStandIn;

/**
 * Starts the web service stand-in of stubs/server once per test run, at the host and port of the
 * app's own setting (R.string.domain_app), and gives it back with its seed data restored.
 */
public final class StandInServer {
    private static WebServiceStandIn server;

    private StandInServer() {
    }

    public static synchronized WebServiceStandIn fresh(Context context) {
        if (server == null) {
            String[] hostPort = context.getString(R.string.domain_app).split(":");
            server = WebServiceStandIn.start(hostPort[0], Integer.parseInt(hostPort[1]));
        } else {
            server.reset();
        }
        return server;
    }
}
