/*
 * Joins path ids into one comma-separated string through toString.
 */
package com.ixdador.android.data.models;

import com.ixdador.android.utils.StringUtils;

import java.util.ArrayList;

public class PathIdList extends ArrayList<String> {
    private static final String SEPARATOR=",";

    @Override
    public String toString() {
        String retVal;
        switch (size()) {
            case 0:
                retVal="";
                break;

            case 1:
                retVal=get(0);
                StringBuilder sb=new StringBuilder();
                sb.append(retVal).append(SEPARATOR).append(retVal);
                retVal=sb.toString();
                break;

            default:
                retVal=StringUtils.separateItemsAsStringsWith(SEPARATOR, this).toString();
                break;
        }

        return retVal;
    }
}
