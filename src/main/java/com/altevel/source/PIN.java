/*
 * Data holder for one PIN record: its dates as strings, usage and credit as doubles, status and
 * type strings, and links to its PINOrder, its User and its active PINSessions. It has no logic;
 * every field is read and written through a plain getter and setter.
 */
package com.altevel.source;

import java.util.List;

public class PIN {
    private String pin ;
    /**
     * Dates are kept as text with no format enforced here, so any parsing or comparison happens in
     * calling code.
     */
    private String dateCreated ;
    private String expiryDate ;
    private String dateFirstUsed ;
    private String dateLastUsed;
    /**
     * Nothing here computes remaining from initialCredit and the used amounts; each of the four
     * doubles is set independently.
     */
    private double dataUsed ;
    private double voiceUsed ;
    private double initialCredit  ;
    private double remaining  ;
    private String type ;
    /**
     * volumeLimit is a string, unlike the numeric usage fields above.
     */
    private String volumeLimit ;
    private String active ;
    private String username ;
    private String portalOrderId;
    /**
     * activeDB and typeDB are separate from active and type and are never derived from them here.
     */
    private String activeDB;
    private String typeDB;
    /**
     * order and PINOrder.pinlist can point at each other, so walking from a PIN to its order and
     * back reaches the same PIN again.
     */
    private PINOrder order;
    /**
     * The owning User is held by reference; PINOrder keeps its own submiter User separately.
     */
    private User user;
    private List<PINSessions> listActivePINSessions;
    /**
     * These five fields are not in the constructor; they stay null until their setters are called.
     */
    private String reload;
    private String validity;
    private String validFrom;
    private String limitValue;
    private String limitUnit;


    /**
     * Stores every argument as given, including the session list reference, so later changes to
     * that list show through getListActivePINSessions.
     */
    public PIN(String pin, String dateCreated, String expiryDate, String dateFirstUsed, String dateLastUsed, double dataUsed, double voiceUsed, double initialCredit, double remaining, String type, String volumeLimit, String active, String username, String portalOrderId, String activeDB, String typeDB, PINOrder order, User user, List<PINSessions> listActivePINSessions) {
        this.pin = pin;
        this.dateCreated = dateCreated;
        this.expiryDate = expiryDate;
        this.dateFirstUsed = dateFirstUsed;
        this.dateLastUsed = dateLastUsed;
        this.dataUsed = dataUsed;
        this.voiceUsed = voiceUsed;
        this.initialCredit = initialCredit;
        this.remaining = remaining;
        this.type = type;
        this.volumeLimit = volumeLimit;
        this.active = active;
        this.username = username;
        this.portalOrderId = portalOrderId;
        this.activeDB = activeDB;
        this.typeDB = typeDB;
        this.order = order;
        this.user = user;
        this.listActivePINSessions = listActivePINSessions;
    }

    public String getPortalOrderId() {
        return portalOrderId;
    }

    public void setPortalOrderId(String portalOrderId) {
        this.portalOrderId = portalOrderId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PINOrder getOrder() {
        return order;
    }

    public void setOrder(PINOrder order) {
        this.order = order;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getDateFirstUsed() {
        return dateFirstUsed;
    }

    public void setDateFirstUsed(String dateFirstUsed) {
        this.dateFirstUsed = dateFirstUsed;
    }

    public String getDateLastUsed() {
        return dateLastUsed;
    }

    public void setDateLastUsed(String dateLastUsed) {
        this.dateLastUsed = dateLastUsed;
    }

    public double getDataUsed() {
        return dataUsed;
    }

    public void setDataUsed(double dataUsed) {
        this.dataUsed = dataUsed;
    }

    public double getVoiceUsed() {
        return voiceUsed;
    }

    public void setVoiceUsed(double voiceUsed) {
        this.voiceUsed = voiceUsed;
    }

    public double getInitialCredit() {
        return initialCredit;
    }

    public void setInitialCredit(double initialCredit) {
        this.initialCredit = initialCredit;
    }

    /**
     * Returned exactly as stored; no check here keeps it at or above zero.
     */
    public double getRemaining() {
        return remaining;
    }

    public void setRemaining(double remaining) {
        this.remaining = remaining;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVolumeLimit() {
        return volumeLimit;
    }

    public void setVolumeLimit(String volumeLimit) {
        this.volumeLimit = volumeLimit;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getActiveDB() {
        return activeDB;
    }

    public void setActiveDB(String activeDB) {
        this.activeDB = activeDB;
    }

    public String getTypeDB() {
        return typeDB;
    }

    public void setTypeDB(String typeDB) {
        this.typeDB = typeDB;
    }

    /**
     * Returns the stored list itself, not a copy; it is null if null was passed in.
     */
    public List<PINSessions> getListActivePINSessions() {
        return listActivePINSessions;
    }

    public void setListActivePINSessions(List<PINSessions> listActivePINSessions) {
        this.listActivePINSessions = listActivePINSessions;
    }

    /**
     * Null unless setReload was called, since the constructor does not set it.
     */
    public String getReload() {
        return reload;
    }

    public void setReload(String reload) {
        this.reload = reload;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getLimitValue() {
        return limitValue;
    }

    public void setLimitValue(String limitValue) {
        this.limitValue = limitValue;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }
}
