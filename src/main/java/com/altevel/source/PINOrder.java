/*
 * Data holder for an order of PINs. It keeps the order's id, date, type, count, credit, data
 * charge and status as strings, along with the PINs it produced and the User who submitted it. It
 * also carries five optional settings that PIN has too. It has no logic beyond getters and
 * setters.
 */
package com.altevel.source;

import java.util.List;

public class PINOrder {
    private String orderId ;
    private String orderDate ;
    private String pinType ;
    /**
     * pinCount and pinCredit are text, not numbers, so any arithmetic needs parsing by the caller.
     * Nothing here checks that pinCount equals the size of pinlist.
     */
    private String pinCount ;
    private String pinCredit ;
    private String dataCharge;
    private String status ;
    /**
     * portalOrderId also appears on PIN; this class does not keep the two in step.
     */
    private String portalOrderId;
    /**
     * Each PIN in this list can point back here through PIN.getOrder, so the two types may form a
     * cycle.
     */
    private List<PIN> pinlist;
    private User submiter;
    /**
     * These five fields share their names with PIN's; nothing here copies values between an order
     * and its PINs.
     */
    private String reload;
    private String validity;
    private String validFrom;
    private String limitValue;
    private String limitUnit;



    /**
     * Unlike PIN, every field, reload through limitUnit included, is set by the constructor; the
     * pinlist reference is stored as given.
     */
    public PINOrder(String orderId, String orderDate, String pinType, String pinCount, String pinCredit, String dataCharge, String status, String portalOrderId, List<PIN> pinlist, User submiter, String reload, String validity, String validFrom, String limitValue, String limitUnit) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.pinType = pinType;
        this.pinCount = pinCount;
        this.pinCredit = pinCredit;
        this.dataCharge = dataCharge;
        this.status = status;
        this.portalOrderId = portalOrderId;
        this.pinlist = pinlist;
        this.submiter = submiter;
        this.reload = reload;
        this.validity = validity;
        this.validFrom = validFrom;
        this.limitValue = limitValue;
        this.limitUnit = limitUnit;
    }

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

    public String getDataCharge() {
        return dataCharge;
    }

    public void setDataCharge(String dataCharge) {
        this.dataCharge = dataCharge;
    }

    public String getPortalOrderId() {
        return portalOrderId;
    }

    public void setPortalOrderId(String portalOrderId) {
        this.portalOrderId = portalOrderId;
    }

    public User getSubmiter() {
        return submiter;
    }

    public void setSubmiter(User submiter) {
        this.submiter = submiter;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this order.
     */
    public List<PIN> getPinlist() {
        return pinlist;
    }

    public void setPinlist(List<PIN> pinlist) {
        this.pinlist = pinlist;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getPinType() {
        return pinType;
    }

    public void setPinType(String pinType) {
        this.pinType = pinType;
    }

    public String getPinCount() {
        return pinCount;
    }

    public void setPinCount(String pinCount) {
        this.pinCount = pinCount;
    }

    public String getPinCredit() {
        return pinCredit;
    }

    public void setPinCredit(String pinCredit) {
        this.pinCredit = pinCredit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
