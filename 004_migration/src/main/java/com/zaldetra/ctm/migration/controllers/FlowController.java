/*
 * Defines a migration flow: checkInputParams validates an argument map, and controlFlow runs the
 * flow with that map.
 */
package com.zaldetra.ctm.migration.controllers;

import java.io.IOException;
import java.util.Map;

public interface FlowController {
    public void controlFlow(Map<String, String> args) throws IOException;

    public boolean checkInputParams(Map<String, String> args);
}
