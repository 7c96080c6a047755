/*
 * Gson-mapped holder whose single field is filled from the JSON key otpNo.
 */
package in.co.gallenix.moryatools.parcable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpModel {
    @SerializedName("otpNo")
    @Expose
    private String otpNo;

    public String getOtpNo() {
        return otpNo;
    }

    public void setOtpNo(String otpNo) {
        this.otpNo = otpNo;
    }
}
