/*
 * Runs a wrapped command on a pool thread for an outer command. call() raises a started flag that
 * the outer command polls. It records the pool thread's ID on both commands, brackets the inner
 * call with Debugger start and end hooks, and returns the inner result.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.concurrent.Callable;

public class AsyncTaskWrapper implements Callable<Object>
{
    private BaseCMCommand	_command;
    private BaseCMCommand	_asyncTask;
    /**
     * 0 until call() begins, then 1. It is never reset.
     */
    private int _executionStarted = 0;
    
    public int get_executionStarted() {
        return _executionStarted;
    }

	@Override 
    public Object call() throws Exception
    {
        _executionStarted = 1; 
        this._command.taskThreadID = Thread.currentThread().getId();
        Tracer.info("Task thread " + this._command.taskThreadID + " execution has started");
        this._asyncTask.taskThreadID =  this._command.taskThreadID;
        Tracer.info("Task start for '" + this + "' on account '" + _command.getAccountWrapper().getName()
                 +"' for request-thread " + this._command.requestThreadID );
        Debugger.threadStart( _asyncTask );
        // If the inner call throws, the exception propagates, and Debugger.threadEnd and the end
        // trace are skipped.
        Object response = _asyncTask.call();
        Debugger.threadEnd( _asyncTask );
        Tracer.info("Task end for '" + this + "' on account '" + _command.getAccountWrapper().getName()
                 +"' for request-thread " + this._command.requestThreadID );
        return response;
    }

	public AsyncTaskWrapper( BaseCMCommand command, BaseCMCommand asyncTask )
    {
        super();
        _command = command;
        _asyncTask = asyncTask;
    }

    @Override
    public String toString()
    {
        return _asyncTask.toString();
    }

    public BaseCMCommand getTask()
    {
        return _asyncTask;
    }
}
