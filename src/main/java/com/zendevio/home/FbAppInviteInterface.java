/*
 * Callback contract passing an activity result's request code, result code and data.
 */
package com.zendevio.home;

import android.content.Intent;

public interface FbAppInviteInterface {
    void onFbAppInviteInterface(int requestCode, int resultCode, Intent data);

}
