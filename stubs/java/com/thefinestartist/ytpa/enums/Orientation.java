// Stand-in for the ytpa library, which no registry serves: screen orientation choice for the
// player screen, passed as an intent extra.
package com.thefinestartist.ytpa.enums;

public enum Orientation {
    AUTO,
    ONLY_PORTRAIT,
    ONLY_LANDSCAPE
}
