/*
 * One page of results: a total count, an offset string and the rows of type T.
 */
package com.evvalio.lvying.bean;

import java.util.List;

public class BasePageInfo<T> {
    public int total;
    public String offset;
    public List<T> rows;

}
