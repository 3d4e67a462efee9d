/*
 * Holds a static page size of 10 that model subclasses can read.
 */
package com.evvalio.lvying.model;

public class BaseModel {
    protected static int pageSize = 10;
}
