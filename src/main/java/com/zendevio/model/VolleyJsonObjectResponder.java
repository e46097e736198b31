package com.zendevio.model;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of a Volley request sent through VolleyRequester.
 */
public interface VolleyJsonObjectResponder {

    void onJsonObjectResponseSuccess(JSONObject response);

    void onJsonObjectResponseFailure(VolleyError error);
}
