/*
 * Property key whose name Crm looks up when checking call-creation direction.
 */
package com.jalbetor.io.capability;

public enum OperationCallPropertiesType {
    direction
}
