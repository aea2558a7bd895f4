package com.altevel.source;

/**
 * Active session of a PIN, listed by PIN.
 */
public class PINSessions {
}
