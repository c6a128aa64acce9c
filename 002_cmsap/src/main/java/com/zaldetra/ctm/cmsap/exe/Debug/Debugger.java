/*
 * Central static switch for debugging, with three modes: off, a Swing window, or the console.
 * Command code reports each request and response through flushRequest and flushResponse, then
 * calls waitToRequestApprove or waitToResponseApprove, which may block until the user releases it
 * and return the possibly edited text. The _original fields keep the unedited copies that the
 * window's Undo restores. Thread, BAPI and account events reach the window's tables only in WINDOW
 * mode.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;

public class Debugger {
    public enum Mode {
        NO_DEBUG,
        WINDOW,
        CONSOLE
    }

    /**
     * Created lazily on the first switch to WINDOW and reused afterwards, since the frame only
     * hides on close.
     */
    public static DebugFrame _debuggerFrame = null;
    public static String _originalRequest = null;
    public static String _originalResponse = null;
    public static String _request = null;
    public static String _response = null;

    /**
     * Volatile, because the mode is changed from the event thread, the console loop or a command
     * thread, while workers read it.
     */
    private static volatile Mode _currentMode = Mode.NO_DEBUG;

    public static boolean inDebugMode() {
        // Enum compareTo compares ordinals, so != 0 is true for WINDOW and CONSOLE.
        return _currentMode.compareTo(Mode.NO_DEBUG) != 0;
    }

    public static boolean inWindowMode() {
        return _currentMode.compareTo(Mode.WINDOW) == 0;
    }

    public static boolean inConsoleMode() {
        return _currentMode.compareTo(Mode.CONSOLE) == 0;
    }

    public static void setMode(Mode mode) {
        // The frame is built and shown, blocking, before the mode changes; if building it throws,
        // the old mode stays in place.
        if (Mode.WINDOW.compareTo(mode) == 0) {
            if (_debuggerFrame == null) {
                _debuggerFrame = new DebugFrame();
            }
            _debuggerFrame.visible();
        }
        _currentMode = mode;
    }

    public static void flushRequest(String xml) {
        // Both copies are set, so Undo can return to the text exactly as received; in NO_DEBUG the
        // value is only stored.
        _request = xml;
        _originalRequest = xml;
        if (inWindowMode()) {
            RequestAndResponseTab.flushEditorRequest();
        }
        else if (inConsoleMode()) {
            DebugConsole.flushRequestFile();
        }
    }

    /**
     * Returns _request after any wait, so an edit saved in the window or loaded from the file
     * replaces the text the caller sent.
     */
    public static String waitToRequestApprove() {
        if (inWindowMode()) {
            RequestAndResponseTab.waitToApproveByButton();
        }
        else if (inConsoleMode()) {
            DebugConsole.waitToApproveByKeyboard(true);
        }
        return _request;
    }

    public static void flushResponse(String xml) {
        _response = xml;
        _originalResponse = xml;
        if (inWindowMode()) {
            RequestAndResponseTab.flushEditorResponse();
        }
        else if (inConsoleMode()) {
            DebugConsole.flushResponseFile();
        }
    }

    public static String waitToResponseApprove() {
        if (inWindowMode())
            RequestAndResponseTab.waitToApproveByButton();
        else if (inConsoleMode()) {
            DebugConsole.waitToApproveByKeyboard(false);
        }
        return _response;
    }

    public static void setBAPI(BAPIHelper.BAPIReturn BAPIRet)
    {
        if (inWindowMode())
        {
            DebugFrame.flushBapi(BAPIRet);
        }
    }

    public static void threadStart(BaseCMCommand command)
    {
        if (inWindowMode())
        {
            // Start record: the end time is 0, and the task and request thread ids identify the
            // row.
            DebugFrame.flushThread(command.taskThreadID, command.getAccountWrapper().getName(), System.currentTimeMillis(), command.toString(), 0, command.requestThreadID);
        }
    }
    public static void threadEnd(BaseCMCommand command)
    {
        if (inWindowMode())
        {
            // End record: only the task id, account name and end time carry data; the start,
            // description and request fields are blank or 0.
            DebugFrame.flushThread(command.taskThreadID, command.getAccountWrapper().getName(), 0, "", System.currentTimeMillis(), 0);
        }
    }

    public static void updateAccount(AccountWrapper wrapper)
    {
        if (inWindowMode())
        {
            DebugFrame.flushAccount(wrapper);
        }
    }

}
