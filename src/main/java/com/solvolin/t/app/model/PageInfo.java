/*
 * Paging counters, with no logic: row range, page count, page size, current page and an alarm
 * count.
 */
package com.solvolin.t.app.model;

public class PageInfo {
    public int pageStartRow;
    public int pageEndRow;
    public int totalPage;
    public int pageSize;
    public int currentPage;
    public int alarmCount;
}
