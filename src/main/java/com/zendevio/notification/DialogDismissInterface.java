/*
 * Callbacks a dialog uses to reach its host: one closes it, the other opens the home screen.
 */
package com.zendevio.notification;

public interface DialogDismissInterface {
    void dialogDismiss();
    void goToNews();
}
