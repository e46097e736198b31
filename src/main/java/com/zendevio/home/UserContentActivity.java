/*
 * Lets a reader put together a submission of text, images and one audio or video file, then hands
 * it on for upload. Content that is picked or captured arrives in onActivityResult and is first
 * copied into the cache directory, so every path kept here names a local file. Image state lives
 * in two parallel lists that the pager adapter shares: the adapter removes paths itself, and this
 * activity keeps the uri list aligned with it. The single media slot is a type/path pair that only
 * setMedia changes, and both lists and the pair survive recreation through the saved-state Bundle.
 * post checks the title, adds location and version, and opens the credential dialog.
 */
package com.zendevio.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.model.UserContentData;
import com.zendevio.util.adapters.CameraPreviewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Compose screen opened from the article page: title, text, an optional YouTube link, images from
 * the gallery or the camera (shown in a CameraPreviewAdapter pager, each with a delete icon) and
 * one audio or recorded video. Post gathers everything into a UserContentData and shows
 * UserCredentialFragment, which checks the reader's details and uploads.
 */
public class UserContentActivity extends AppCompatActivity implements ImageOnclickInterface {

    /**
     * Media type codes stored in UserContentData. setMedia labels any type other than the video
     * code as audio.
     */
    public static final String MEDIA_TYPE_AUDIO = "2";
    public static final String MEDIA_TYPE_VIDEO = "3";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart; they only need to differ from each other.
     */
    private static final int REQUEST_PICK_IMAGE = 101;
    private static final int REQUEST_TAKE_PHOTO = 102;
    private static final int REQUEST_RECORD_VIDEO = 103;
    private static final int REQUEST_PICK_AUDIO = 104;
    private static final int REQUEST_VIDEO_PERMISSIONS = 105;
    /**
     * The permissions recordVideo checks before it starts the recorder. Only those still missing
     * are requested, under REQUEST_VIDEO_PERMISSIONS.
     */
    private static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private EditText mTitleEditText, mDescriptionEditText, mYoutubeEditText;
    private ViewPager mImagePager;
    private TextView mImageCountTextView, mMediaTextView;
    private Button mPlayVideoButton, mRemoveMediaButton;
    private CameraPreviewAdapter mAdapter;
    /** Paths of the chosen images; the adapter changes this same list. */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    /** Where each image came from, at the same index as its path. */
    private ArrayList<Uri> mImageUris = new ArrayList<>();
    /**
     * The one media attachment. mMediaType is MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO or null, and
     * mMediaFile is its local path or null; setMedia sets both together.
     */
    private String mMediaType;
    private String mMediaFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitleEditText = findViewById(R.id.edt_content_title);
        mDescriptionEditText = findViewById(R.id.edt_content_description);
        mYoutubeEditText = findViewById(R.id.edt_youtube_url);
        mImagePager = findViewById(R.id.imagePreviewPager);
        mImageCountTextView = findViewById(R.id.txt_image_count);
        mMediaTextView = findViewById(R.id.txt_media_name);
        mPlayVideoButton = findViewById(R.id.btn_play_video);
        mRemoveMediaButton = findViewById(R.id.btn_remove_media);

        // On recreation the lists are replaced before the adapter is built, so the adapter
        // receives the restored lists and not the empty ones from the field initialisers.
        if (savedInstanceState != null) {
            mImagePaths = savedInstanceState.getStringArrayList("imagePaths");
            mImageUris = savedInstanceState.getParcelableArrayList("imageUris");
            mMediaType = savedInstanceState.getString("mediaType");
            mMediaFile = savedInstanceState.getString("mediaFile");
        }
        // Built only after any restore, so it gets the lists the activity keeps using. Registering
        // this activity lets the adapter report deletions through onDeleteImage.
        mAdapter = new CameraPreviewAdapter(this, mImagePaths, mImageUris);
        mAdapter.setImageOnclickInterface(this);
        mImagePager.setAdapter(mAdapter);

        findViewById(R.id.btn_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("image/*", REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output uri is given, so the camera returns only a small bitmap in the "data"
                // extra, which onActivityResult saves as a JPEG.
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // Starting the intent with no camera app installed would throw, so the user gets a
                // toast instead.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                } else {
                    Toast.makeText(UserContentActivity.this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btn_record_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordVideo();
            }
        });
        findViewById(R.id.btn_add_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("audio/*", REQUEST_PICK_AUDIO);
            }
        });
        mPlayVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserContentActivity.this, VideoPreviewActivity.class);
                // Passes the recorded video's path under the recorder's own extra key.
                intent.putExtra(CustomVideoActivity.VIDEO_FILE_URI, mMediaFile);
                startActivity(intent);
            }
        });
        mRemoveMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing through setMedia resets the type, the path, the label and both buttons
                // together.
                setMedia(null, null);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        // Draws the image count, pager, media label and buttons from the possibly restored state;
        // setMedia also stores the same values again.
        updateImages();
        setMedia(mMediaType, mMediaFile);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both image lists and the media pair so that recreation keeps the attachments;
        // onCreate reads them back under the same keys.
        outState.putStringArrayList("imagePaths", mImagePaths);
        outState.putParcelableArrayList("imageUris", mImageUris);
        outState.putString("mediaType", mMediaType);
        outState.putString("mediaFile", mMediaFile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen and discards what was composed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter has already taken the path at this position out of the list.
     */
    @Override
    public void onDeleteImage(int position) {
        // The bounds check keeps a position outside the uri list from throwing. The count and
        // pager visibility are refreshed either way.
        if (position >= 0 && position < mImageUris.size()) {
            mImageUris.remove(position);
        }
        updateImages();
    }

    private void pick(String type, int requestCode) {
        // CATEGORY_OPENABLE asks only for content that can be opened as a stream, which
        // copyToCache needs. A null chooser title gives the system's default title.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    private void recordVideo() {
        // Collects the permissions not yet granted. For example, with only CAMERA granted,
        // RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are requested and recording waits for the
        // result.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : VIDEO_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            startActivityForResult(new Intent(this, CustomVideoActivity.class), REQUEST_RECORD_VIDEO);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_VIDEO_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any refused permission ends with a toast. An empty result array neither toasts nor
        // retries. When all are granted, recordVideo runs again, finds nothing missing and starts
        // the recorder.
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (grantResults.length > 0) {
                recordVideo();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an intent are dropped. Each branch below also
        // needs its own payload before anything changes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A picked image is copied to the cache. The cache path goes to the adapter and the
        // content uri goes to mImageUris.
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            File file = copyToCache(data.getData(), "image");
            if (file != null) {
                addImage(file.getPath(), data.getData());
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // The camera bitmap is written to a cache JPEG, and its file uri stands as the source
            // uri so that both lists keep the same length.
            File file = saveToCache((Bitmap) data.getExtras().get("data"));
            if (file != null) {
                addImage(file.getPath(), Uri.fromFile(file));
            }
        } else if (requestCode == REQUEST_PICK_AUDIO && data.getData() != null) {
            // Picked audio replaces any media already attached, including a recorded video.
            File file = copyToCache(data.getData(), "audio");
            if (file != null) {
                setMedia(MEDIA_TYPE_AUDIO, file.getPath());
            }
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            // The recorder hands back a file path, not a uri. An empty or missing path leaves the
            // current media as it is.
            String path = data.getStringExtra(CustomVideoActivity.VIDEO_FILE_URI);
            if (!TextUtils.isEmpty(path)) {
                setMedia(MEDIA_TYPE_VIDEO, path);
            }
        }
    }

    private void addImage(String path, Uri uri) {
        // The uri goes in first: the adapter logs it while it builds the new page.
        mImageUris.add(uri);
        // The last page index is read from mImagePaths after changeDataSet. For example, a third
        // image gives size 3 and page 2.
        mAdapter.changeDataSet(path);
        mImagePager.setCurrentItem(mImagePaths.size() - 1);
        updateImages();
    }

    private void updateImages() {
        // The pager is hidden when there are no images. The plural resource gets the count twice,
        // once to pick the quantity form and once as the format argument, so a count of 1 gives
        // the singular text.
        mImagePager.setVisibility(mImagePaths.isEmpty() ? View.GONE : View.VISIBLE);
        mImageCountTextView.setText(getResources().getQuantityString(R.plurals.user_content_image_count,
                mImagePaths.size(), mImagePaths.size()));
    }

    /**
     * A null path shows the no-media text and hides the remove button. The play button appears
     * only for MEDIA_TYPE_VIDEO, so audio never offers playback.
     */
    private void setMedia(String type, String path) {
        mMediaType = type;
        mMediaFile = path;
        if (path == null) {
            mMediaTextView.setText(R.string.user_content_no_media);
        } else {
            // The label shows only the file name; a video at .../cache/clip.mp4 gives the video
            // string with "clip.mp4".
            mMediaTextView.setText(getString(MEDIA_TYPE_VIDEO.equals(type) ? R.string.user_content_video
                    : R.string.user_content_audio, new File(path).getName()));
        }
        mPlayVideoButton.setVisibility(MEDIA_TYPE_VIDEO.equals(type) ? View.VISIBLE : View.GONE);
        mRemoveMediaButton.setVisibility(path == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies picked content into the app's cache so the upload can read it as a plain file.
     */
    private File copyToCache(Uri uri, String prefix) {
        // The resolver's MIME type picks the extension. "audio/mpeg" maps to "mp3", giving
        // audio_<millis>.mp3, and an unknown or missing type gives a name with no extension.
        String type = getContentResolver().getType(uri);
        String extension = type == null ? null
                : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(getCacheDir(), prefix + "_" + System.currentTimeMillis()
                + (extension == null ? "" : "." + extension));
        // Both streams are closed automatically. Any failure shows a toast and returns null, which
        // callers treat as nothing added.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks and stops once read reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            Toast.makeText(this, R.string.user_content_file_error, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private File saveToCache(Bitmap bitmap) {
        // Photos are named by the current time in milliseconds, so successive captures get
        // different files.
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            Toast.makeText(this, R.string.user_content_file_error, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void post() {
        // A blank or whitespace-only title stops the post with an inline error and moves focus to
        // the field; nothing else is validated here.
        String title = mTitleEditText.getText().toString().trim();
        if (title.isEmpty()) {
            mTitleEditText.setError(getString(R.string.user_content_title_missing));
            mTitleEditText.requestFocus();
            return;
        }
        UserContentData data = new UserContentData();
        data.setArticleTitle(title);
        data.setDescription(mDescriptionEditText.getText().toString().trim());
        String youtubeUrl = mYoutubeEditText.getText().toString().trim();
        // An empty link field is sent as null rather than an empty string, and an empty image list
        // is sent the same way.
        data.setYoutubeUrl(youtubeUrl.isEmpty() ? null : youtubeUrl);
        // The paths are copied, so deleting images on this screen later does not change the data
        // already handed to the dialog.
        data.setImageFile(mImagePaths.isEmpty() ? null : new ArrayList<>(mImagePaths));
        data.setMediaType(mMediaType);
        data.setMediaFile(mMediaFile);
        // Location is optional: without fine location permission or any known fix, the coordinates
        // stay unset.
        Location location = getLastLocation();
        if (location != null) {
            data.setLatitude(location.getLatitude());
            data.setLongitude(location.getLongitude());
        }
        data.setAppVersion(getVersionName());
        data.setPlatform("android");

        // The dialog takes over from here: it receives the built data, checks the credentials and
        // uploads.
        UserCredentialFragment credentialFragment = new UserCredentialFragment();
        credentialFragment.setDialogTitle(getString(R.string.user_credentials_title));
        credentialFragment.setUserContentData(data);
        credentialFragment.show(getSupportFragmentManager(), "UserCredentialFragment");
    }

    private Location getLastLocation() {
        // Reads only cached fixes and never asks for a new one. It returns null without fine
        // location permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Among the enabled providers, keeps the fix with the latest timestamp. For example, a fix
        // with time 2000 beats one with time 1500, and providers with no fix are skipped.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Uses the installed package's version name, falling back to NewsApp.tfn_Versionname when the
     * package cannot be looked up.
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return NewsApp.tfn_Versionname;
        }
    }
}
