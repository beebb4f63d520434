/*
 * Reuses one lazily created instance. getInstance overwrites the static hasMore flag and new-item
 * count before returning it, so an older reference reports the values from the latest call.
 */
package com.pelledor.taidiassistant.Event;

public class RefreshMsgListEvent {
    private static RefreshMsgListEvent sInstance;
    private static boolean hasMore;
    private static int newItemCount;

    private RefreshMsgListEvent(){
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getNewItemCount() {
        return newItemCount;
    }

    /**
     * The values are stored before the null check, so even the first call returns an instance that
     * already carries them.
     */
    public static RefreshMsgListEvent getInstance(boolean hasMore,int newItemCount){
        RefreshMsgListEvent.hasMore = hasMore;
        RefreshMsgListEvent.newItemCount = newItemCount;
        if (sInstance == null){
            sInstance = new RefreshMsgListEvent();
        }
        return sInstance;
    }
}
