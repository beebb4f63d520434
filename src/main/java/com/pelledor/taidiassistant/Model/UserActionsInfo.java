/*
 * Mutable entity for one row of the user-action table. Every column has a getter and a setter, so
 * a row can be loaded, changed field by field and written back. Rows are built only through the
 * full constructor, whose parameters must follow the DAO's column order.
 */
package com.pelledor.taidiassistant.Model;

/**
 * One counted user action of one day, stored by greenDAO through UserActionsInfoDao. The
 * constructor follows the column order that UserActionsInfoDao.readEntity reads.
 */
public class UserActionsInfo {
    /**
     * A boxed Long, so an entity can exist with a null key before it has one.
     */
    private Long ID;
    private String deviceID;
    /**
     * A primitive int, so it is 0 rather than null when unset, and the same holds for clickNum.
     */
    private int eventID;
    private String operation;
    private String service;
    /**
     * The action count for the row's day; updating it means changing this value on an existing row
     * rather than adding a new row.
     */
    private int clickNum;
    /**
     * Kept as text, so comparing or sorting rows by date depends on the string format that writers
     * use.
     */
    private String dateTime;
    private String location;

    public UserActionsInfo(Long ID, String deviceID, int eventID, String operation, String service,
                           int clickNum, String dateTime, String location) {
        this.ID = ID;
        this.deviceID = deviceID;
        this.eventID = eventID;
        this.operation = operation;
        this.service = service;
        this.clickNum = clickNum;
        this.dateTime = dateTime;
        this.location = location;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
