/*
 * Note-creation property keys that Crm checks for a Boolean true value.
 */
package com.jalbetor.io.capability;

public enum OperationNotePropertiesType {
    isPrivate, hasTitle
}
