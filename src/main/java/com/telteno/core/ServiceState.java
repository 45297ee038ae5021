/*
 * Lists the subscription service states; ServerInfo maps native integers onto them by declaration
 * order.
 */
package com.telteno.core;

public enum ServiceState {
    Expired,
    Valid,
    Trial,
    Subscribed,
    Resigned,
    Undefined
}
