/*
 * Holds a dealer's profile as ten text fields: contact details, GST number, address and a photo
 * link. Nothing is checked or normalised, so a maintainer should expect null in any field the
 * service left out.
 */
package in.co.gallenix.moryatools.parcable;

/**
 * A dealer's profile as the service returns it.
 */
public class UserModel {
    private String name;
    private String emailId;
    private String mobileNumber;
    private String whatsNo;
    /**
     * Stored as typed, with no format check. Any check on GST format has to happen before setGSTNo
     * is called.
     */
    private String gstNo;
    private String address1;
    private String address2;
    private String city;
    private String state;
    /**
     * A link to the profile photo, stored as text. An empty or null value means there is no photo
     * link.
     */
    private String imgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getWhatsNo() {
        return whatsNo;
    }

    public void setWhatsNo(String whatsNo) {
        this.whatsNo = whatsNo;
    }

    /**
     * Returns the gstNo field; only the accessor names are capitalised differently.
     */
    public String getGSTNo() {
        return gstNo;
    }

    /**
     * Replaces the value outright. Nothing here keeps the old one.
     */
    public void setGSTNo(String gstNo) {
        this.gstNo = gstNo;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
