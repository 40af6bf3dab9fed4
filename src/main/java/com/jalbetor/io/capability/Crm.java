/*
 * Maps each CRM entity to the operations it supports and answers nested lookups: the entity must
 * be a key, the operation must appear in its array, and a property value must be among the values
 * listed under that operation's properties. The three named helpers fix the entity, operation and
 * property, then delegate to the property check.
 */
package com.jalbetor.io.capability;

import java.util.HashMap;

public class Crm extends HashMap<CrmEntitiesType, Operation[]> {

    public boolean isCRMActionSupported(CrmEntitiesType crmActionsType) {
        return this.containsKey(crmActionsType);
    }

    public boolean isCRMOperationSupported(CrmEntitiesType crmActionsType,
                                           OperationType operationType) {
        if (isCRMActionSupported(crmActionsType)) {
            Operation[] operations = this.get(crmActionsType);
            for (Operation operation : operations) {
                if (operation.getOperation().equals(operationType)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isCRMOperationPropertySupported(CrmEntitiesType crmActionsType,
                                                   OperationType operationType,
                                                   String property,
                                                   Object propertyValue) {
        if (isCRMOperationSupported(crmActionsType, operationType)) {
            Operation[] operations = this.get(crmActionsType);
            for (Operation operation : operations) {
                // Every entry of the matching operation type is searched, so when one type appears
                // more than once, each copy's properties are tried.
                if (operation.getOperation().equals(operationType)) {
                    if (operation.getProperties() != null && operation.getProperties().containsKey(property)) {
                        // Property values are read as an Object array and compared with equals, so
                        // the type must match: the String "true" does not equal Boolean true.
                        Object[] objects = (Object[]) operation.getProperties().get(property);
                        for (Object object : objects) {
                            if (object.equals(propertyValue)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the "direction" key under call creation and matches the given value, as text (the
     * JSON array holds strings), against its array.
     */
    public boolean isCRMCallLogSupported(Object propertyValue) {
        return isCRMOperationPropertySupported(CrmEntitiesType.call,
                OperationType.create,
                String.valueOf(OperationCallPropertiesType.direction),
                String.valueOf(propertyValue));
    }

    /**
     * Passes Boolean true, so only a Boolean true listed under isPrivate matches, not the text
     * "true".
     */
    public boolean isCRMPrivateNoteSupported() {
        return isCRMOperationPropertySupported(CrmEntitiesType.note,
                OperationType.create,
                String.valueOf(OperationNotePropertiesType.isPrivate),
                true);
    }

    /**
     * Same Boolean match as the private-note check, but under the hasTitle key.
     */
    public boolean isCRMHasTitleNoteSupported() {
        return isCRMOperationPropertySupported(CrmEntitiesType.note,
                OperationType.create,
                String.valueOf(OperationNotePropertiesType.hasTitle),
                true);
    }
}
