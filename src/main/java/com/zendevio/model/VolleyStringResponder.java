package com.zendevio.model;

import com.android.volley.VolleyError;

/**
 * Result of a Volley request sent through VolleyRequester.
 */
public interface VolleyStringResponder {

    void onStringResponseSuccess(String response);

    void onStringResponseFailure(VolleyError error);
}
