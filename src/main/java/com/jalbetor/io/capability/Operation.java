package com.jalbetor.io.capability;

import java.util.Map;

/**
 * One operation allowed on a CRM entity, as the capabilities JSON gives it, e.g.
 * {"operation":"create","properties":{"direction":["incoming","outgoing"]}}. Each property holds
 * the array of values allowed for it.
 */
public class Operation {

    private OperationType operation;
    private Map<String, Object[]> properties;

    public OperationType getOperation() {
        return operation;
    }

    public Map<String, Object[]> getProperties() {
        return properties;
    }
}
