/*
 * Applies debug arguments, then prints the JCo library validation result to standard output.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.jco_layer.JCoHelper;

public class SAPjco {
    public static void main(String[] args) {
        Configuration.initDebug(args);
        System.out.println(JCoHelper.validateJCOLibrary());
    }
}
