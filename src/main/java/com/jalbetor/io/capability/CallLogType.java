/*
 * Lists the two call-log kinds, incoming and outgoing.
 */
package com.jalbetor.io.capability;

import java.io.Serializable;

public enum CallLogType  implements Serializable {
    incoming, outgoing
}
