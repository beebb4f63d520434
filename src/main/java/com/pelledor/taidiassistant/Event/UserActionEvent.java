/*
 * Immutable record of an operation name, a service name and an integer flag, exposed through
 * getters.
 */
package com.pelledor.taidiassistant.Event;

public class UserActionEvent {
    private String operation;
    private String service;
    private int actionFlag;

    public UserActionEvent(String operation, String service, int actionFlag){
        this.operation = operation;
        this.service = service;
        this.actionFlag = actionFlag;
    }

    /**
     * actionFlag is never assigned here, so it keeps the int default of 0, and getActionFlag
     * returns 0 for events built this way.
     */
    public UserActionEvent(String operation, String service){
        this.operation = operation;
        this.service = service;
    }

    public int getActionFlag(){
        return actionFlag;
    }

    public String getOperation(){
        return operation;
    }

    public String getService(){
        return service;
    }
}
