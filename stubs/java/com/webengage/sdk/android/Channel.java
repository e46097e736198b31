// Stand-in for the WebEngage SDK, which no registry serves: the messaging channels a user can
// opt in to or out of.
package com.webengage.sdk.android;

public enum Channel {
    PUSH,
    IN_APP,
    EMAIL,
    SMS
}
