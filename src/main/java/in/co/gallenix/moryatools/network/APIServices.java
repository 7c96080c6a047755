/*
 * Retrofit endpoint that posts a mobile number, form-encoded, to getOTPNo and parses the reply as
 * OtpModelRes.
 */
package in.co.gallenix.moryatools.network;

import in.co.gallenix.moryatools.parcable.OtpModelRes;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIServices {

    @FormUrlEncoded
    @POST("getOTPNo")
    public Call<OtpModelRes> getOtp(@Field("mobileno") String mobileno);
}
