package in.co.gallenix.moryatools.parcable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of getOTPNo: success is 1 when an OTP was sent, data holds it.
 */
public class OtpModelRes {
    @SerializedName("success")
    @Expose
    private int success;

    @SerializedName("data")
    @Expose
    private List<OtpModel> data;

    public int getSuccess() {
        return success;
    }

    public List<OtpModel> getData() {
        return data;
    }
}
