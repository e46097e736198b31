package com.zendevio.util;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Multipart upload of a reader's content, on the upload base of ServiceGenerator. The image parts
 * (image_file1..N) and the media part (media_file) carry their own names; a null mediaFile is left
 * out of the request.
 */
public interface UploadFileService {

    @Multipart
    @POST("user_content.php")
    Call<String> upload(@Part("name") RequestBody userName,
                        @Part("email") RequestBody userEmail,
                        @Part("mobile") RequestBody userMobile,
                        @Part("title") RequestBody articleTitle,
                        @Part("description") RequestBody description,
                        @Part List<MultipartBody.Part> images,
                        @Part("media_type") RequestBody mediaType,
                        @Part MultipartBody.Part mediaFile,
                        @Part("geo_tag") RequestBody geoTag,
                        @Part("device_id") RequestBody deviceId,
                        @Part("version") RequestBody versionName,
                        @Part("platform") RequestBody platformName,
                        @Part("youtube_url") RequestBody youtubeUrl);
}
