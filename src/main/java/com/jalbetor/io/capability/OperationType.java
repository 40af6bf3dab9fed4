/*
 * Operation kinds that Crm matches against each entity's listed operations.
 */
package com.jalbetor.io.capability;

public enum OperationType {
    create, read, delete, update
}
