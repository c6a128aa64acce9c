package com.zaldetra.ctm.cmsap.jco_layer;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks one SessionReference per thread and maps each session ID to its owning thread in
 * activeSessions. Scope types are kept as a stack on the reference.
 */
public class SimpleSessionRefProvider implements SessionReferenceProvider {

    /**
     * The private class uses Thread local to make sure that once one thread
     * enters an SAP empty context, the reference doesn't stay there. this should
     * prevent problem on events when operation sequence is broken. This class
     * also prevents number of thread to utilize the same session.
     */

    static final String CLIENT_TYPE = "%%CLIENT";
    static final String SERVER_TYPE = "%%SERVER";
    final Map<String, Thread> activeSessions = Collections
	    .synchronizedMap(new HashMap<String, Thread>());

    private class ThreadLocalSessionReference extends ThreadLocal<Object> {

	/**
	 * Setting a new session reference up. In case null of a session
	 * reference should be set, the current session ref. is removed and the
	 * thread scope goes back to non existent state. Every removal or
	 * addition of a session from/to the thread also results in adding or
	 * removing the added/removed session to activeSessions hash table.
	 */
	public void set(SessionReference value) {
	    // Any previous reference is unregistered before the new one is stored, so activeSessions
	    // keeps at most one ID per thread through this setter. Passing null clears the thread.
	    SessionReference curSession = (SessionReference) get();
	    if (curSession != null) {
		activeSessions.remove(curSession.getID());
	    }
	    if (value != null) {
		activeSessions.put(value.getID(), Thread.currentThread());
	    }
	    super.set(value);
	}

	@Override
	public void set(Object val) {
	    set((SessionReference) val);
	}
    }

    private ThreadLocalSessionReference threadLocalSessionRef = new ThreadLocalSessionReference();
    private ConcurrentHashMap<String, SessionReference> referenceCache = new ConcurrentHashMap<String, SimpleSessionRefProvider.SessionReference>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.conn.jco.ext.SessionReferenceProvider#getCurrentSessionReference
     * (java.lang.String)
     */
    public JCoSessionReference getCurrentSessionReference(String scopeType) {
	SessionReference ref = (SessionReference) threadLocalSessionRef.get();
	// With no reference on this thread, a client session is opened first. A non-null scopeType is
	// then pushed above %%CLIENT unless it equals the top entry.
	if (ref == null) {
	    // Start client session
	    ref = startSession(CLIENT_TYPE);
	    if (scopeType != null) {
		ref.push(scopeType);
	    }
	}
	return ref;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.conn.jco.ext.SessionReferenceProvider#isSessionAlive(java.lang
     * .String)
     */
    public boolean isSessionAlive(String sessionId) {
	Thread thread = activeSessions.get(sessionId);
	// A session no longer registered in activeSessions has ended
	if (thread == null || !thread.isAlive()) {
	    activeSessions.remove(sessionId);
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Start a new session with type. When the session starts it automatically
     * gets pushed to the session stack.
     * 
     * @param type
     *            Type of session.
     * @return the current session reference object.
     */
    SessionReference startSession(String type) {
	SessionReference ref = (SessionReference) threadLocalSessionRef.get();
	if (ref == null) {
	    ref = new SessionReference(this);
	    threadLocalSessionRef.set(ref);
	}
	// push never leaves the stack empty, so the size check after it always sees at least 1.
	ref.push(type);
	if (ref.getStackSize() <= 0) {
	    throw new AssertionError();
	}
	return ref;
    }

    /**
     * End session removed the latest session on the session stack. If there is
     * no session the session reference is erased from the thread and the
     * scope's state returns back to null.
     */

    SessionReference endSession(String type) {
	SessionReference ref = (SessionReference) threadLocalSessionRef.get();
	if (ref != null) {
	    // The reference is dropped, and unregistered, once its stack is empty.
	    ref.pop(type);
	    if (ref.getStackSize() == 0) {
		threadLocalSessionRef.set(null);
	    }
	}
	return ref;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.conn.jco.ext.SessionReferenceProvider#jcoServerSessionContinued
     * (java.lang.String)
     */
    public void jcoServerSessionContinued(String sessionID) {
	SessionReference ref = referenceCache.get(sessionID);
	// An unknown sessionID yields null, which clears this thread's current reference.
	threadLocalSessionRef.set(ref);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.conn.jco.ext.SessionReferenceProvider#jcoServerSessionFinished
     * (java.lang.String)
     */
    public void jcoServerSessionFinished(String sessionID) {
	endSession(SERVER_TYPE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.conn.jco.ext.SessionReferenceProvider#jcoServerSessionPassivated
     * (java.lang.String)
     */
    public void jcoServerSessionPassivated(String sessionID) {
	SessionReference ref = (SessionReference) threadLocalSessionRef.get();
	if (ref != null) {
	    // The reference is cached under its own ID and detached from the thread. It can then be
	    // picked up again by jcoServerSessionContinued.
	    referenceCache.put(ref.getID(), ref);
	    threadLocalSessionRef.set(null);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.conn.jco.ext.SessionReferenceProvider#jcoServerSessionStarted()
     */
    public JCoSessionReference jcoServerSessionStarted() {
	return startSession(SERVER_TYPE);
    }

    /**
     * The session reference object manages the session stack. When the stack is
     * empty, the session should return to be null.
     * 
     */

    static final class SessionReference implements JCoSessionReference {

	private static long sessionCounter = 0;
	private String ID;
	private SimpleSessionRefProvider provider;
	private ArrayList<String> stack = new ArrayList<String>();

	/**
	 * Pop a session type from the top of the stack if it matches the given
	 * type. In case of an empty stack it returns -1.
	 * 
	 * @param type
	 *            type of session to pop from the stack
	 * @return the stack position of the top before popping.
	 */
	int pop(String type) {
	    int index = stack.size() - 1;
	    // A type that does not match the top entry leaves the stack unchanged but still returns a
	    // non-negative index.
	    if (index >= 0 && stack.get(index).equals(type)) {
		stack.remove(index);
	    }
	    return index;
	}

	/**
	 * Push a session type to the stack. In case that the stack is not empty
	 * and the type is equal to the one currently on the top of the stack,
	 * the same type will not be added twice.
	 * 
	 * @param type
	 *            type of session to add.
	 * @return the current stack position.
	 */
	int push(String type) {
	    int index = stack.size() - 1;
	    // Repeating the top type is a no-op. Pushing %%CLIENT twice leaves [%%CLIENT] with size 1.
	    if (index < 0 || !stack.get(index).equals(type)) {
		stack.add(type);
	    }
	    return stack.size() - 1;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder(50);
	    sb.append("Session Reference ").append(ID).append(" stack length ")
		    .append(stack.size());
	    sb.append(" [");
	    Iterator<String> iterator = stack.iterator();
	    // Entries are joined without separators, e.g. "Session Reference Thr-12-3 stack length 2
	    // [%%CLIENT%%SERVER]".
	    while (iterator.hasNext()) {
		String stackEntry = iterator.next();
		sb.append(stackEntry);
	    }
	    sb.append("]");
	    return sb.toString();
	}

	int getStackSize() {
	    return stack.size();
	}

	public void contextFinished() {
	    provider.endSession(CLIENT_TYPE);
	}

	public void contextStarted() {
	    provider.startSession(CLIENT_TYPE);
	}

	public String getID() {
	    return ID;
	}

	/**
	 * Thread id used to uniquely identify the session reference.the thread
	 * identification number is pulled from the current thread and used
	 * together with a counter that restarts at every program startup.
	 */
	SessionReference(SimpleSessionRefProvider provider) {
	    this.provider = provider;
	    long counter;
	    synchronized (this) {
		counter = ++sessionCounter;
	    }
	    // IDs look like "Thr-12-3": thread 12 created this reference, and it is the 3rd one
	    // created since startup.
	    ID = "Thr-" + Thread.currentThread().getId() + "-" + counter;
	}
    }
}
