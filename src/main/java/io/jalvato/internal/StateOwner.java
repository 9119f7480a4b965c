/*
 * Tracks the current and previous value of an enum state and runs callbacks when a state is
 * entered. observe registers callbacks kept for every later entry into that state. once registers
 * callbacks cleared after their first run, or runs them at once if the state is already current.
 * setState updates both fields, then runs the matching callbacks.
 */
package io.jalvato.internal;

import android.support.annotation.NonNull;

import io.jalvato.internal.log.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StateOwner<S extends Enum> {

    protected volatile S currentState;
    protected volatile S previousState;

    private Map<S, List<Callback>> observers = new HashMap<>();
    private Map<S, List<Callback>> oneTimeCallbacks = new HashMap<>();

    /**
     * Adds a callback to run when certain state occurs.
     */
    public void observe(S state, Callback listener) {
        List<Callback> callbacks = observers.get(state);
        if (callbacks == null) {
            callbacks = new LinkedList<>();
            observers.put(state, callbacks);
        }
        callbacks.add(listener);
    }

    /**
     * Adds a callback to run when certain state occurs but it runs only once.
     */
    public synchronized void once(S state, Callback callback) {
        // A match runs the callback right away, so it is never queued and never runs twice.
        if (currentState == state) {
            callback.call();
        } else {
            List<Callback> callbacks = oneTimeCallbacks.get(state);
            if (callbacks == null) {
                callbacks = new LinkedList<>();
                oneTimeCallbacks.put(state, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /**
     * Sets current state.
     */
    public synchronized void setState(S state) {
        previousState = currentState;
        currentState = state;

        // Callbacks run on the calling thread while the lock is held: observers first, then
        // one-time callbacks in the order they were added.
        if (observers.containsKey(state)) {
            List<Callback> callbacks = observers.get(state);
            for (Callback callback : callbacks) callback.call();
        }


        if (oneTimeCallbacks.containsKey(state)) {
            List<Callback> callbacks = oneTimeCallbacks.get(state);
            for (Callback callback : callbacks) callback.call();
            // Removing the list after the loop is what limits these callbacks to a single run.
            oneTimeCallbacks.remove(state);
        }

        // On the first setState previousState is null, so nothing is logged.
        if (previousState != null)
            Logger.i("%s state : %s -> %s", getClass().getSimpleName(),
                previousState.name(), currentState.name());
    }

    @NonNull
    public S getState() {
        return currentState;
    }

    public S getPreviousState() {
        return previousState;
    }

    /**
     * Callback to use with observe(S, Callback) and once(S, Callback) methods.
     */
    public interface Callback {
        public void call();
    }
}
