/*
 * Static helpers that return the child list of a Struct (parameters, collections and tables mixed)
 * and the Struct list of a StructList, plus two string constants.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators;

import com.zaldetra.ctm.cmsap.data.Struct;
import com.zaldetra.ctm.cmsap.data.StructList;

import java.util.List;

public class StructWrapper  {
    public static final String COLLECTION = "Collection" ;
    public static final String TABLE = "Table";


    public static List<Object> getAll(Struct struct)
    {
        return struct.getParameterAndCollectionAndTable();
    }

    public static List<Struct> getAll(StructList struct)
    {
        return struct.getCollection();
    }


}
