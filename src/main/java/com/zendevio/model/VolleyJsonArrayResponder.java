package com.zendevio.model;

import com.android.volley.VolleyError;

import org.json.JSONArray;

/**
 * Result of a Volley request sent through VolleyRequester.
 */
public interface VolleyJsonArrayResponder {

    void onJsonArrayResponseSuccess(JSONArray response);

    void onJsonArrayResponseFailure(VolleyError error);
}
