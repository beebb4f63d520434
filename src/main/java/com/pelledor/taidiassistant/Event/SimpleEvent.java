/*
 * Immutable event that carries only a description string, set once in the constructor.
 */
package com.pelledor.taidiassistant.Event;

public class SimpleEvent {
    private String mDescription;

    public SimpleEvent(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
