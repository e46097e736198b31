/*
 * Collects a contributor's name, email and mobile number in a dialog, validates them, then uploads
 * a UserContentData that was supplied earlier as a multipart request through Retrofit. The caller
 * passes the content with setUserContentData and the title with setDialogTitle before the view is
 * created, and onCreateView prefills the three fields from shared preferences. Pressing Post
 * checks the name, then the email, then the mobile number, then the terms box. Only when all pass
 * does it show a non-cancelable progress dialog and call requestData. requestData copies the
 * fields into the content object, sends analytics events, saves the credentials and queues the
 * upload. The response callback hides the progress dialog and either reports failure or thanks the
 * user and returns to HomeActivity.
 */
package com.zendevio.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.model.UserContentData;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.UploadFileService;
import com.zendevio.util.ui.ServiceGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;

public class UserCredentialFragment extends DialogFragment {

    private EditText mUsernameEditText;
    private EditText mEmailEditText;
    private EditText mMobileEditText;
    private Button mPostButton;
    private Button mCancelButton;
    private ProgressDialog progressDialog;
    /**
     * Content to upload. requestData dereferences it, so it must be set through setUserContentData
     * before Post is pressed.
     */
    private UserContentData mData;
    /**
     * Kept from onCreateView because the upload callbacks still use it after the dialog has been
     * dismissed.
     */
    private Context mContext;
    private ProgressBar mProgressBar;
    private TextView terms_and_condition;
    private Sharedpreference myPreference;
    /**
     * Read only once, when onCreateView sets the dialog title, so setDialogTitle has to be called
     * before the view is created.
     */
    private String mDialogBoxTitle;
    private CheckBox i_agree;
    private String image_key;
    private int imageCount;

    /**
     * Image parts of the current upload; requestData fills it afresh on each call.
     */
    List<MultipartBody.Part> imageParts = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_credentials, container);

        mContext = getActivity();
        mUsernameEditText = view.findViewById(R.id.username_editText);
        mEmailEditText = view.findViewById(R.id.email_editText);
        mMobileEditText = view.findViewById(R.id.mobileEditText);
        mProgressBar = view.findViewById(R.id.progressBar);
        terms_and_condition = view.findViewById(R.id.term_and_condition);
        i_agree = view.findViewById(R.id.agree_checkbox);

        // Created once per view and reused for every Post attempt, with a fixed message.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("News Uploading...");

        mPostButton = view.findViewById(R.id.postButton);
        mCancelButton = view.findViewById(R.id.cancelButton);
        myPreference = new Sharedpreference(getActivity());
        if(myPreference !=null){
            // Prefills the values that storeUserCredentials saved on an earlier submit, so a
            // returning user does not retype them.
            mUsernameEditText.setText(myPreference.getPrefString(CommonUtills.USER_NAME));
            mEmailEditText.setText(myPreference.getPrefString(CommonUtills.E_MAIL));
            mMobileEditText.setText(myPreference.getPrefString(CommonUtills.USER_PHONE));
        }

        //Terms and condition action performed
        terms_and_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms screen as a separate activity and leaves the checkbox state as
                // it was.
                Intent intent = new Intent(getActivity(), TermsAndCondition.class);
                startActivity(intent);
            }
        });

        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failing field, puts the error on it and focuses
                // it; the later checks do not run.
                if(!mUsernameEditText.getText().toString().trim().equals("")) {
                    if(isValidEmail(mEmailEditText.getText().toString())) {
                        String mobile_no = mMobileEditText.getText().toString();
                        // The mobile number must match the platform phone pattern and be exactly
                        // 10 characters, untrimmed. For example, "98765 43210" is 11 characters
                        // and is rejected, and so is any number with a leading or trailing space.
                        if(isValidMobile(mobile_no)&&!mobile_no.trim().equals("")&&mobile_no.length()==10) {
                            if(i_agree.isChecked()){
                                // The progress dialog is shown before the request is queued and is
                                // hidden again in each response and failure branch.
                                showProgressBar();
                                requestData(mData);
                            }else {
                                Toast.makeText(getActivity(), "Please agree to Terms and Conditions", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            mMobileEditText.setError("Please insert a valid mobile number");
                            mMobileEditText.requestFocus();
                        }
                    }else {
                        mEmailEditText.setError("Please Enter valid email");
                        mEmailEditText.requestFocus();
                    }
                }else{
                    mUsernameEditText.setError("Name field shouldn't be empty");
                    mUsernameEditText.requestFocus();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is saved or sent.
                dismiss();
            }
        });

        getDialog().setTitle(mDialogBoxTitle);

        return view;
    }


    /**
     * Made non-cancelable so that back or an outside tap cannot hide it while the upload runs.
     */
    public void showProgressBar(){
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    public void hideProgressBar(){
        progressDialog.dismiss();
    }
    public void setDialogTitle(String title) {
        mDialogBoxTitle = title;
    }

    public void setUserContentData(UserContentData data) {
        mData = data;
    }

    //multipart upload with retrofit
    public void requestData(UserContentData data) {
        // requestData writes the three typed fields into data, reports the submit event, saves the
        // credentials, then builds every part and queues the upload. The result arrives on the
        // Retrofit callback, not as a return value.
        UploadFileService service = ServiceGenerator.createService(UploadFileService.class);

        //get name,mobile,email
        String mUsernameText = mUsernameEditText.getText().toString();
        String mEmailText = mEmailEditText.getText().toString();
        String mMobileText = mMobileEditText.getText().toString();

        //set input data to their respective field
        data.setUsername(mUsernameText);
        data.setUserMail(mEmailText);
        data.setUserPhone(mMobileText);

        // Runs after the setters so that the events carry the name, email and mobile just typed.
        // It catches its own exceptions, so an analytics failure does not stop the upload.
        triggerContentPostEvents(data);

        //store user credentials to shared preference for usage
        storeUserCredentials(mUsernameText, mEmailText, mMobileText);

        String mArticleTitle = data.getArticleTitle();
        String mDescription = data.getDescription();
        String mMediaType = "";
        // A missing YouTube URL is sent as an empty text part rather than left out.
        String mYoutubeURL = (null != data.getYoutubeUrl()) ? data.getYoutubeUrl() : "";
        // Stays null when the content has no images; the loop is then skipped and an empty image
        // list is sent.
        ArrayList<String> imagePathList = null;

        //Add each image as a multipart part
        //if user didn't add image then the image file array will be null
        if (data.getImageFile() != null) {
            imagePathList = data.getImageFile();
        }
        // Emptying the list first keeps parts from an earlier failed attempt from being sent twice
        // when Post is pressed again.
        imageParts.clear();
        if (imagePathList != null) {
            int count = 0;
            for (String path : imagePathList) {
                String key;
                count++;
                // Keys are numbered from 1 in list order, so two paths give parts named
                // image_file1 and image_file2, each carrying its file's own name.
                key = "image_file" + count;
                File file = FileUtils.getFile(path);
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/*"), file);
                MultipartBody.Part multipartImageFile = MultipartBody.Part.createFormData(key, file.getName(), imageFile);
                imageParts.add(multipartImageFile);
            }
        }
        // This stays null when there is no media type or the type is neither audio nor video.
        // mMediaType is still sent as its text value.
        MultipartBody.Part multipartFile=null;
        //attach the media file if media type is not null
        if (data.getMediaType() != null) {
            mMediaType = data.getMediaType();
            if (mMediaType.equals(UserContentActivity.MEDIA_TYPE_AUDIO)) {
                RequestBody audioFile = RequestBody.create(MediaType.parse("audio/*"), new File(data.getMediaFile()));
                multipartFile = MultipartBody.Part.createFormData("media_file", new File(data.getMediaFile()).getName(), audioFile);
            } else if (mMediaType.equals(UserContentActivity.MEDIA_TYPE_VIDEO)) {
                RequestBody videofile = RequestBody.create(MediaType.parse("video/mp4"), new File(data.getMediaFile()));
                multipartFile = MultipartBody.Part.createFormData("media_file", new File(data.getMediaFile()).getName(), videofile);
            } else {
                Log.e("UserCredentialFragment", "Error");
            }
        }

        // Joins the two coordinates with a comma; for example, latitude 12.5 and longitude 77.6
        // give "12.5,77.6".
        String latitudeAndLongitudeString = data.getLatitude() + ("," + data.getLongitude());
        // The ANDROID_ID setting is read fresh for the deviceId part, while the analytics events
        // take the id from shared preferences.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appVersion = data.getAppVersion();
        String platform = data.getPlatform();

        Log.i("UserContentActivity", "Title " + mArticleTitle + "\nDescription " + mDescription + "\nMedia Type "
                + mMediaType + "\nMedia File " + multipartFile + "\nGeo tag " + latitudeAndLongitudeString
                + "\nDevice Id " + androidId + "\nApp Version " + appVersion + "\nPlatform " + platform + "\nUsername " + mUsernameEditText.getText().toString() + "\nEmail " + mEmailEditText.getText().toString() + "\nMobile " + mMobileEditText.getText().toString() + "\nYoutube url " + mYoutubeURL + "\n");

        // Each text value becomes its own text/plain part, passed to the service in the order its
        // upload method declares.
        RequestBody user_name = RequestBody.create(MediaType.parse("text/plain"), mUsernameText);
        RequestBody user_email = RequestBody.create(MediaType.parse("text/plain"), mEmailText);
        RequestBody user_mobile = RequestBody.create(MediaType.parse("text/plain"), mMobileText);
        RequestBody articleTitle = RequestBody.create(MediaType.parse("text/plain"), mArticleTitle);
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), mDescription);
        RequestBody mediaType = RequestBody.create(MediaType.parse("text/plain"), mMediaType);
        RequestBody geoTag = RequestBody.create(MediaType.parse("text/plain"), latitudeAndLongitudeString);
        RequestBody deviceId = RequestBody.create(MediaType.parse("text/plain"), androidId);
        RequestBody versionName = RequestBody.create(MediaType.parse("text/plain"), appVersion);
        RequestBody platformName = RequestBody.create(MediaType.parse("text/plain"), platform);
        RequestBody youtubeUrl = RequestBody.create(MediaType.parse("text/plain"), mYoutubeURL);

        //Retrofit call
        Call call = service.upload(user_name, user_email, user_mobile, articleTitle, description, imageParts, mediaType, multipartFile, geoTag, deviceId, versionName, platformName, youtubeUrl);
        // call.request() builds the request without sending it, so this logs it before enqueue.
        Log.e("Upload Usercontent", " : " + call.request());
        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so they can touch views and dialogs.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final retrofit2.Response<String> response) {
                Log.e("Response message : ", "" + response.message());
                Log.e("response.body() ", "" + response.body());

                // An error status (4xx or 5xx), or a reason phrase of exactly "Error", counts as
                // failure: the dialog stays open with its details for another try.
                if (!response.isSuccessful() || response.message().equals("Error")) {
                    showUploadFailureToast();
                    hideProgressBar();
                }else {
                        // The progress dialog is hidden before dismiss. The thank-you dialog is
                        // built on mContext because this fragment's own dialog is already gone.
                        hideProgressBar();
                        dismiss();
                        new AlertDialog.Builder(mContext).setTitle(R.string.thanks)
                                .setMessage(R.string.compliment_to_user)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Clears the finished upload's parts before leaving.
                                        // CLEAR_TOP finishes any activities above an existing
                                        // HomeActivity in the task instead of stacking it on this
                                        // screen.
                                        imageParts.clear();
                                        Intent intent = new Intent(mContext,HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mContext.startActivity(intent);
                                    }
                                })
                                .show();
                        Log.i("Result", "Response " + response.message());
                    }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike the error-status branch, a transport failure such as no network also
                // closes the dialog, so the user has to reopen it to retry.
                showUploadFailureToast();
                hideProgressBar();
                dismiss();
                Log.e("onFailure", "" + t);
            }
        });
    }

    public class Response {
        String rstatus;

        public String getRstatus() {
            return rstatus;
        }

        public void setRstatus(String rstatus) {
            this.rstatus = rstatus;
        }
    }

    /**
     * Saved right after the fields are copied and before the server answers, so the prefill
     * reflects the last attempt even when the upload fails.
     */
    private void storeUserCredentials(String mUsernameText, String mEmailText, String mMobileText) {
    myPreference.setPrefString(CommonUtills.USER_NAME,mUsernameText);
    myPreference.setPrefString(CommonUtills.E_MAIL,mEmailText);
    myPreference.setPrefString(CommonUtills.USER_PHONE,mMobileText);
    }

    // Define the pattern-matching method.
    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false without running the pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    private boolean isValidMobile(String phone) {
        // The platform PHONE pattern accepts many formats, so the separate length check in the
        // Post handler is what enforces ten characters.
        return Patterns.PHONE.matcher(phone).matches();
    }
    public void showUploadSuccessToast() {
        Toast.makeText(getActivity(), "Your content has been uploaded successfully", Toast.LENGTH_SHORT).show();
    }

    public void showUploadFailureToast() {
        Toast.makeText(mContext, "Server Failed.Please try again", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Sends the same ten values twice, once as a map and once as a Bundle, through the two helper
     * senders; String.valueOf turns each value into text for both. Any exception is caught and
     * printed so that the upload continues.
     */
    private void triggerContentPostEvents(UserContentData mData) {
        try {
            Map<String, Object> mUserContentMap = new HashMap<>();
            mUserContentMap.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            mUserContentMap.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            mUserContentMap.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            mUserContentMap.put(CommonUtills.EVENT_NAME, String.valueOf(mData.getUsername()));
            mUserContentMap.put(CommonUtills.EVENT_EMAIL, String.valueOf(mData.getUserMail()));
            mUserContentMap.put(CommonUtills.EVENT_MOBILE, String.valueOf(mData.getUserPhone()));
            mUserContentMap.put(CommonUtills.EVENT_CONTENT_TITLE, String.valueOf(mData.getArticleTitle()));
            mUserContentMap.put(CommonUtills.EVENT_CONTENT, String.valueOf(mData.getDescription()));
            mUserContentMap.put(CommonUtills.EVENT_LATITUDE, String.valueOf(mData.getLatitude()));
            mUserContentMap.put(CommonUtills.EVENT_LONGITUDE, String.valueOf(mData.getLongitude()));
            CommonUtills.sendWebEngageEvents(CommonUtills.EVENT_USER_CONTENT_SUBMIT, mUserContentMap);

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            bundle.putString(CommonUtills.EVENT_NAME, String.valueOf(mData.getUsername()));
            bundle.putString(CommonUtills.EVENT_EMAIL, String.valueOf(mData.getUserMail()));
            bundle.putString(CommonUtills.EVENT_MOBILE, String.valueOf(mData.getUserPhone()));
            bundle.putString(CommonUtills.EVENT_CONTENT_TITLE, String.valueOf(mData.getArticleTitle()));
            bundle.putString(CommonUtills.EVENT_CONTENT, String.valueOf(mData.getDescription()));
            bundle.putString(CommonUtills.EVENT_LATITUDE, String.valueOf(mData.getLatitude()));
            bundle.putString(CommonUtills.EVENT_LONGITUDE, String.valueOf(mData.getLongitude()));
            NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent(CommonUtills.EVENT_USER_CONTENT_SUBMIT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
