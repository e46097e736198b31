/*
 * Wraps one Volley RequestQueue that is created on first use and shared through getInstance. Each
 * send method builds a GET or POST request and adds listeners that log the outcome and forward it
 * to the caller's responder. It then tags the request and queues it through addToRequestQueue. The
 * tags let cancelPendingRequests drop matching requests. Volley delivers the callbacks on the main
 * thread.
 */
package com.zendevio.util.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zendevio.model.VolleyJsonArrayResponder;
import com.zendevio.model.VolleyJsonObjectResponder;
import com.zendevio.model.VolleyStringResponder;
import com.zendevio.util.NewsAppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyRequester {

    /**
     * Used both as the log tag and as the default request tag; it equals "VolleyRequester".
     */
    private final String TAG = VolleyRequester.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private static VolleyRequester mInstance;
    private Context mContext;


    /**
     * Keeps the given context as is, unlike getInstance, which stores the application context.
     */
    public VolleyRequester(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's application context is kept; later contexts are ignored. The public
     * constructor can still create separate instances with their own queues.
     */
    public static synchronized VolleyRequester getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequester(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Created lazily on first use; Volley.newRequestQueue also starts the queue's dispatcher
     * threads.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both fall back to TAG.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Always tags with TAG, so cancelPendingRequests(TAG) removes these requests along with the
     * empty-tag ones.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued; Volley compares tags by reference identity, not
     * equals.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    // send a volley string response get request
    public void sendVolleyStringGetRequest(String tag, String apiUrl, final VolleyStringResponder volleyStringResponder){


        // A plain GET for a string response, using Volley's default retry policy.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        volleyStringResponder.onStringResponseSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                volleyStringResponder.onStringResponseFailure(error);
            }
        });

        addToRequestQueue(stringRequest, tag);

    }

    // send a volley json object response get request
    public void sendVolleyJsonObjectRequest(String requestTag, String apiUrl, final VolleyJsonObjectResponder volleyJsonObjectResponder){
        // A GET with a null body and a 30000 ms initial timeout; with Volley's defaults (one
        // retry, multiplier 1) the retry waits 60000 ms, so a call can take about 90 s before
        // failing.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, apiUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the entire response body before handing it to the responder.
                        NewsAppUtil.logMessage(TAG, response.toString());
                        volleyJsonObjectResponder.onJsonObjectResponseSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage may be null, in which case the log reads "Error: null"; the responder
                // still receives the full error.
                NewsAppUtil.logError(TAG, "Error: " + error.getMessage());
                volleyJsonObjectResponder.onJsonObjectResponseFailure(error);
            }
        });

        // Adding request to volley request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(jsonObjReq, requestTag);

    }

    // send a volley json array response get request
    public void sendVolleyJsonArrayRequest(String requestTag, String apiUrl, final VolleyJsonArrayResponder volleyJsonArrayResponder){
        // This request keeps the default retry policy.
        addToRequestQueue(new JsonArrayRequest(Request.Method.GET, apiUrl,
                null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                NewsAppUtil.logMessage(TAG, response.toString());
                volleyJsonArrayResponder.onJsonArrayResponseSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NewsAppUtil.logError(TAG, "Error: " + error.getMessage());
                volleyJsonArrayResponder.onJsonArrayResponseFailure(error);
            }
        }), requestTag);
    }

    // send a volley json object response post request
    public void sendVolleyJsonObjectPostRequest(String requestTag, String apiUrl, final VolleyJsonObjectResponder volleyJsonObjectResponder){
        // POST with a null body, so no JSON payload is sent, and the default retry policy applies.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, apiUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        NewsAppUtil.logMessage(TAG, response.toString());
                        volleyJsonObjectResponder.onJsonObjectResponseSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NewsAppUtil.logError(TAG, "Error: " + error.getMessage());
                volleyJsonObjectResponder.onJsonObjectResponseFailure(error);
            }
        });
        // Logs the request object's toString before it is queued.
        NewsAppUtil.logMessage(TAG, jsonObjReq.toString());
        // Adding request to volley request queue
        addToRequestQueue(jsonObjReq, requestTag);

    }
}
