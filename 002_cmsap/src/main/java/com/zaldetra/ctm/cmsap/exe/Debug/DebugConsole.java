/*
 * Runs the console flavour of the debugger. Debugger first writes the current request or response
 * XML, pretty-printed, to a file in the working directory, then calls waitToApproveByKeyboard,
 * which blocks the worker thread in a stdin menu loop. While it waits, the user can edit that file
 * and choose Update to load it back into Debugger._request or Debugger._response before letting
 * the application continue. The file names and the stdin reader are static and shared by every
 * call.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.jco_layer.XmlUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugConsole {

    /**
     * Relative names, so the files land in the process working directory; writer and reader use
     * the same field, so an edit made between flush and Update reaches the same file.
     */
    private static String _requestFile = "request";
    private static String _responseFile = "response";
    /**
     * Created once for the process: a BufferedReader may read ahead, so a new reader per call
     * could swallow typed input that an earlier reader had already buffered.
     */
    private static BufferedReader _consoleReader = new BufferedReader(new InputStreamReader(System.in));

    /**
     * The request flag picks the file and the Debugger field the loop works on. Answers are
     * compared case-sensitively, so typing "U" matches neither "u" nor "r" and only reprints the
     * menu, without reading the file.
     */
    public static void waitToApproveByKeyboard(boolean request) {

        try {
            // The answer starts as "r", so the first pass prints the file and the menu before any
            // input is read. Only "s", "n" (also at the end of the input) or an IOException leave
            // the loop.
            for(String answer = "r";; ) {
                if ("s".equals(answer)) {
                    // Switching to NO_DEBUG makes later Debugger calls skip the console, so no
                    // more prompts appear.
                    Debugger.setMode(Debugger.Mode.NO_DEBUG);
                    System.out.println("You stop the debugging mode.");
                    System.out.println("The application continuing...");

                    return;
                } else if ("n".equals(answer)) {
                    System.out.println("The application continuing...");
                    return;
                } else {
                    System.out.println();
                    System.out.println("== Debugging mode ==");
                    System.out.println();
                    if ("u".equals(answer)) {
                        if (request) {
                            System.out.println("You update the current request.");
                            // The field gets the file text with its line breaks dropped; if the
                            // read fails part-way, it gets whatever was read before the failure,
                            // possibly an empty string.
                            Debugger._request = requestToConsole();
                        } else {
                            System.out.println("You update the current response.");
                            Debugger._response = responseToConsole();
                        }
                    } else if ("r".equals(answer)) {
                        if (request) {
                            // Refresh only echoes the file; the returned text is discarded and the
                            // Debugger fields stay unchanged.
                            requestToConsole();
                        } else {
                            responseToConsole();
                        }
                    }
                    System.out.println("Please choose one of the following:");
                    System.out.println();

                    if (request) {
                        System.out.println("(R)fresh the screen from file " + _requestFile);
                        System.out.println("(U)pdate current Request from file " + _requestFile);
                    } else {
                        System.out.println("(R)fresh the screen from file " + _responseFile);
                        System.out.println("(U)pdate current Response from file " + _responseFile);
                    }
                    System.out.println("(N)ext Request (Response by Request by Response)");
                    System.out.println("(S)top debugging");
                    System.out.print("Your choose? ");

                    answer = _consoleReader.readLine();
                    // A null from readLine means stdin is at its end, for example when it is
                    // closed or redirected; treating that as Next lets the application go on
                    // instead of looping forever.
                    if (answer == null) {
                        answer = "n";
                    }
                }
            }
        }
        catch (IOException e) {
            // An IOException while waiting ends the wait, and the caller goes on with whatever
            // value Debugger holds.
            Tracer.error("", e);
        }
    }

    /**
     * FileWriter truncates any previous content. Any exception, including one from formatting, is
     * logged and not rethrown, so a debugging problem never stops the request itself.
     */
    public static void flushRequestFile() {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(_requestFile));
            try {
                writer.write(XmlUtils.formatXml(Debugger._request));
            }
            finally {
                writer.close();
            }
        }
        catch (Exception e) {
            Tracer.error("Failure writing request to file " + _requestFile, e);
        }
    }

    public static void flushResponseFile() {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(_responseFile));
            try {
                writer.write(XmlUtils.formatXml(Debugger._response));
            }
            finally {
                writer.close();
            }
        }
        catch (Exception e) {
            Tracer.error("Failure writing response to file " + _responseFile, e);
        }
    }

    /**
     * Reads the file line by line, echoing each line and joining them without separators: the
     * lines "<a>" and "</a>" give "<a></a>". A read error is logged, and the text collected so far
     * is returned.
     */
    private static String requestToConsole() {
        StringBuilder stringBuild = new StringBuilder();
        try {
            System.out.println("The current Request is:");
            BufferedReader reader = new BufferedReader(new FileReader(_requestFile));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuild.append(line);
                    System.out.println(line);
                }
                System.out.println();
            }
            finally {
                reader.close();
            }
        }
        catch (Exception e) {
            Tracer.error("Failure reading request file " + _requestFile, e);
        }

        return stringBuild.substring(0);
    }

    /**
     * Mirror of requestToConsole for the response file, with the same joining and error handling.
     */
    private static String responseToConsole() {
        StringBuilder stringBuild = new StringBuilder();
        try {
            System.out.println("The current Response is:");
            BufferedReader buf = new BufferedReader(new FileReader(_responseFile));
            try {
                String line;
                while ((line = buf.readLine()) != null) {
                    stringBuild.append(line);
                    System.out.println(line);
                }
                System.out.println();
            }
            finally {
                buf.close();
            }
        }
        catch (Exception e) {
            Tracer.error("Failure reading response file " + _responseFile, e);
        }

        return stringBuild.substring(0);
    }
}
