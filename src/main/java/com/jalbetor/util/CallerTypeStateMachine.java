/*
 * Maps each combination of three flags (local contact, social, global) to one State by joining the
 * flags into a string key. The constructor registers all eight combinations, so readState returns
 * a state for any flag triple unless a later addState call replaces one.
 */
package com.jalbetor.util;

import java.util.HashMap;
import java.util.Map;

public class CallerTypeStateMachine {
    /**
     * Keys are the strings built by getConditionsStr, for example "truefalsetrue" for a local
     * contact with global but no social data.
     */
    private Map<String, State> states = new HashMap<>();

    public enum State {
        Contact_Social_Global,Contact_Social,Contact_Global,Contact, // Caller is a local contact
        NonContact_Social_Global,NonContact_Social,NonContact_Global,Unknown  // Caller is not a local contact
    }

    public CallerTypeStateMachine() {
        addState(State.Contact_Social_Global, true,true,true);
        addState(State.Contact_Social, true,true,false);
        addState(State.Contact_Global, true,false,true);
        addState(State.Contact, true,false,false);

        addState(State.NonContact_Social_Global, false,true,true);
        addState(State.NonContact_Social, false,true,false);
        addState(State.NonContact_Global, false,false,true);
        addState(State.Unknown, false,false,false);
    }

    /**
     * Appends each flag's text in argument order, so (true, false, true) becomes "truefalsetrue".
     * Swapping the order of arguments would produce a different key.
     */
    private String getConditionsStr(boolean ... conditions) {
        StringBuilder conditionsStr = new StringBuilder();
        for(boolean c : conditions) {
            conditionsStr.append(c);
        }

        return conditionsStr.toString();
    }

    /**
     * A second call with the same three flags overwrites the state stored by the first one.
     */
    public void addState(State state, boolean local, boolean social, boolean global) {
        states.put(getConditionsStr(local, social, global), state);
    }

    public State readState(boolean local, boolean social, boolean global) {
        return states.get(getConditionsStr(local, social, global));
    }
}
