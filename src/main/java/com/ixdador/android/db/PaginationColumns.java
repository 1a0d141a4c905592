/*
 * Column names for pagination rows, which DataProvider keys by path.
 */
package com.ixdador.android.db;

public class PaginationColumns {
    public static final String PATH = "path";
    public static final String DATA = "page_data";
    public static final String SORTING_ORDER = "sorting_order";
}
