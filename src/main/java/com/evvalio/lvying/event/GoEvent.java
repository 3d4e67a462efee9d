/*
 * Event holding a Class object as targetClass, set at construction.
 */
package com.evvalio.lvying.event;

public class GoEvent {

    public Class targetClass;

    public GoEvent(Class targetClass) {
        this.targetClass = targetClass;
    }

}
