/*
 * Shows a feedback dialog where the user enters a name, an email and a comment, sends them as
 * query parameters of a GET request and reports the outcome with a toast. onCreateView builds the
 * form and wires the close and send buttons. sendfeedback checks the fields, records an analytics
 * event through triggerEvents and starts a SendFeedback task. That task makes the request in the
 * background, and its onPostExecute reads the JSON reply on the main thread. The preference helper
 * must be created in onCreate before onCreateView or triggerEvents read the device id from it.
 */
package com.zendevio.settings;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackFragment extends DialogFragment {
    View view;
    EditText name;
    EditText emailid;
    EditText comment;
    Button send;
    /**
     * These hold the last values read from the form; they are reset to empty each time the view is
     * created and overwritten on every send attempt.
     */
    String namestr = "";
    String emailstr = "";
    String commentstr = "";
    /**
     * Created in onCreate, it supplies the device id for every analytics map, so it must exist
     * before onCreateView runs.
     */
    private Sharedpreference myPreference;

    /**
     * Takes no arguments, so the form always starts empty.
     */
    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsAppUtil.logMessage("Infor", "Oncreate");
        myPreference = new Sharedpreference(getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
        NewsAppUtil.logMessage("Log", "On Start");
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
        // size is applied only when a dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Stretches the dialog to the full screen width while its height follows the form.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title has to be removed before the dialog's content view is set, and DialogFragment
        // sets it after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.feedback_layout, container, false);
        name = view.findViewById(R.id.nameEdit);
        emailid = view.findViewById(R.id.emailEdit);
        comment = view.findViewById(R.id.commentEdit);
        send = view.findViewById(R.id.sendfeedback);

        namestr = "";
        emailstr = "";
        commentstr = "";
        View close_setting = view.findViewById(R.id.close_setting);
        close_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing the dialog sends the close event with empty name, email and comment
                // values.
                triggerEvents(CommonUtills.EVENT_FEEDBACK_CLOSE, "", "",
                        "");
                dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                sendfeedback();
            }
        });


        // Records one screen view each time the form's view is created.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(CommonUtills.EVENT_DEVICE_ID,
                myPreference.getDeviceId());
        eventParams.put(CommonUtills.EVENT_APP_VERSION,
                NewsApp.tfn_Versionname);
        eventParams.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());

       CommonUtills.webEngageInAppScreenTracking(
                        CommonUtills.SCREEN_FEEDBACK, eventParams);

        return view;
    }


    public void sendfeedback() {
        // A new task is made on each call because an AsyncTask instance can be executed only once.
        SendFeedback senfeed = new SendFeedback();
        namestr = name.getText().toString();
        emailstr = emailid.getText().toString();
        commentstr = comment.getText().toString();
        // A field counts as empty when it is blank or still holds its placeholder word; for
        // example a name of exactly "Name" is rejected, while "Name " with a trailing space
        // passes.
        if (namestr.equals("") || emailstr.equals("") || commentstr.equals("")
                || namestr.equals("Name") || emailstr.equals("Email")
                || commentstr.equals("Comment")) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please fill all the fields", Toast.LENGTH_LONG).show();
        } else {

            // The send event is logged before the request starts, so it is recorded whether or not
            // the submission later succeeds.
            triggerEvents(CommonUtills.EVENT_FEEDBACK_SEND, namestr, emailstr, commentstr);
            ContentValues data = new ContentValues();
            data.put("name", namestr);
            data.put("email", emailstr);
            data.put("comment", commentstr);

            // Runs the request off the main thread; the dialog stays open until onPostExecute gets
            // a parseable status.
            senfeed.execute(data);


        }


    }

    /**
     * Sends the same device, version, date and form values to two analytics channels, first as a
     * map and then as a Bundle, and the Bundle leaves out the email. Any exception is caught and
     * printed, so an analytics failure does not stop the close or send that called this method.
     */
    private void triggerEvents(String event, String name, String email,
                               String comment) {
        try {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put(CommonUtills.EVENT_DEVICE_ID,
                    myPreference.getDeviceId());
            eventParams.put(CommonUtills.EVENT_APP_VERSION,
                    NewsApp.tfn_Versionname);
            eventParams.put(CommonUtills.EVENT_DATE,
                    CommonUtills.getCurrentDate());
            eventParams.put(CommonUtills.EVENT_NAME, name);
            eventParams.put(CommonUtills.EVENT_EMAIL, email);
            eventParams.put(CommonUtills.EVENT_COMMENT, comment);
            CommonUtills.sendWebEngageEvents(event,
                    eventParams);

            Bundle eventParamsfire = new Bundle();
            eventParamsfire.putString(CommonUtills.EVENT_DEVICE_ID,
                    myPreference.getDeviceId());
            eventParamsfire.putString(CommonUtills.EVENT_APP_VERSION,
                    NewsApp.tfn_Versionname);
            eventParamsfire.putString(CommonUtills.EVENT_DATE,
                    CommonUtills.getCurrentDate());
            eventParamsfire.putString(CommonUtills.EVENT_NAME, name);
            eventParamsfire.putString(CommonUtills.EVENT_COMMENT, comment);
            NewsAppUtil.getInstance(getActivity()).
                    sendFirebaseEvent(event, eventParamsfire);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public class SendFeedback extends AsyncTask<ContentValues, Void, String> {

        @Override
        protected String doInBackground(ContentValues... args) {
            try {
                // Only the first ContentValues is read; sendfeedback passes exactly one.
                ContentValues post = args[0];
                String nameval = post.get("name").toString();
                String emailval = post.get("email").toString();
                String commentval = (String) post.get("comment");
                // Each value is URL-encoded as UTF-8 so that spaces and symbols survive in the
                // query; for example "good app!" becomes "good+app%21".
                String enccomment = URLEncoder
                        .encode(commentval, "UTF-8");

                // The parameters are joined with '&', so they extend the query string that the
                // base URL already carries.
                String baseurl = NewsAppUtil.getInstance(getActivity()).getBaseUrl() + "&module=feedback";

                String url = baseurl + "&name=" + URLEncoder.encode(nameval, "UTF-8") + "&email="
                        + URLEncoder.encode(emailval, "UTF-8") + "&comments=" + enccomment;

                URL url1 = new URL(url);

                HttpURLConnection httpUrlConnection = (HttpURLConnection) url1
                        .openConnection();
                // getInputStream performs the request, and an HTTP error status or a network
                // failure throws here and ends in the "Error" result.
                InputStream feedInputStream = httpUrlConnection.getInputStream();
                BufferedReader feedbufferedReader = new BufferedReader(new InputStreamReader(
                        feedInputStream));
                int c1 = 0;
                String bufferString = new String();
                // Reads one character at a time until the end of the stream, building the whole
                // reply as one string.
                while ((c1 = feedbufferedReader.read()) != -1) {
                    bufferString += (char) c1;
                }
                NewsAppUtil.logMessage("ReceivedResponse", bufferString);
                return bufferString;
            } catch (MalformedURLException e) {
                // The error toast is shown on the main thread by onPostExecute
                return "Error";
            } catch (Exception e) {
                // "Error" is not valid JSON, so onPostExecute falls into its catch block.
                return "Error";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            // The answer may come after the dialog has been closed, when getActivity() is null;
            // the dialog's view still reaches the application.
            Context appContext = view.getContext().getApplicationContext();
            try {
                JSONObject json = new JSONObject(result);
                // A reply without an "rstatus" key throws here and is handled like a failed
                // request.
                String status = json.getString("rstatus");
                NewsAppUtil.logMessage("ReceivedResponse", "rstatus  =" + status);
                // Both "Success" and an empty status count as success; any other value, such as
                // "Failed", shows the error toast.
                if (status.equals("Success") || status.equals("")) {
                    Toast.makeText(appContext,
                            "Your feedback has been submitted successfully", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(appContext,
                            "Error while submitting feedback", Toast.LENGTH_LONG)
                            .show();
                }
                // The dialog is dismissed after either toast, so after a failure reported by the
                // server the user has to reopen the form to retry.
                dismiss();
            } catch (Exception e) {
                // On a parse failure the dialog is not dismissed, which keeps the typed text for
                // another attempt.
                Toast.makeText(appContext,
                        "Error while submitting feedback",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
