/*
 * Carries one product's catalogue data together with the state of its cart line. Every value is
 * text except quantity, so a caller must parse prices, GST, discount and stock before doing any
 * arithmetic. The cart line is quantity plus three amounts (gross, discount, payable), and each of
 * these is set separately. No setter here works out any other field.
 */
package in.co.gallenix.moryatools.parcable;

/**
 * One product as the lists, the details screen and the cart hold it; prices and amounts are text.
 */
public class Products_Parcable {
    /**
     * The product's key as text. A caller holding several products can tell them apart by it.
     */
    private String productid;
    private String productname;
    private String categoryid;
    private String categoryname;
    /**
     * A percentage held as text, such as "18". The field is named gst, but its accessors are named
     * getGST and setGST.
     */
    private String gst;
    /**
     * Four separate prices, one for each kind of buyer. The code that reads this object picks
     * which one applies. No field here records that choice.
     */
    private String dealerprice;
    private String customerprice;
    private String superstockiesprice;
    private String wholesalerprice;
    /**
     * A price held as text. Parse it before multiplying it by quantity.
     */
    private String rate;
    /**
     * Held as text exactly as received. This object does not record whether the value is a
     * percentage or a fixed sum per unit; the code that reads it decides.
     */
    private String discount;
    private String shortdescription;
    private String description;
    private String imagepath;
    private String sku;
    /**
     * Stock on hand as text (the name is spelled as it stands). A requested quantity can only be
     * compared with it after parsing.
     */
    private String quantites_available;
    private String isstock;
    private String video1;
    private String video2;
    private String video3;
    private String video4;
    private String videoName;
    private String videoName2;
    private String videoName3;
    private String videoName4;
    /**
     * The one numeric field. It counts the units on this cart line, and setQuantity stores zero or
     * negative values as given.
     */
    private int quantity;
    /**
     * The line's gross amount before discount, held as text.
     */
    private String amount;
    /**
     * The discount on the whole line. For example, 4 units at 200 with 10% off gives "80.0".
     */
    private String discountAmount;
    /**
     * What is left to pay after the discount: 800 minus 80 gives "720.0". It is not recomputed
     * when quantity or discount change, so the caller must set it again.
     */
    private String totalAmount;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getGST() {
        return gst;
    }

    public void setGST(String gst) {
        this.gst = gst;
    }

    public String getDealerprice() {
        return dealerprice;
    }

    public void setDealerprice(String dealerprice) {
        this.dealerprice = dealerprice;
    }

    public String getCustomerprice() {
        return customerprice;
    }

    public void setCustomerprice(String customerprice) {
        this.customerprice = customerprice;
    }

    public String getSuperstockiesprice() {
        return superstockiesprice;
    }

    public void setSuperstockiesprice(String superstockiesprice) {
        this.superstockiesprice = superstockiesprice;
    }

    public String getWholesalerprice() {
        return wholesalerprice;
    }

    public void setWholesalerprice(String wholesalerprice) {
        this.wholesalerprice = wholesalerprice;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setShortdescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Returns null until the setter has run. Parsing that null throws.
     */
    public String getQuantites_available() {
        return quantites_available;
    }

    public void setQuantites_available(String quantites_available) {
        this.quantites_available = quantites_available;
    }

    public void setIsstock(String isstock) {
        this.isstock = isstock;
    }

    public void setVideo1(String video1) {
        this.video1 = video1;
    }

    public void setVideo2(String video2) {
        this.video2 = video2;
    }

    public void setVideo3(String video3) {
        this.video3 = video3;
    }

    public void setVideo4(String video4) {
        this.video4 = video4;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoName2(String videoName2) {
        this.videoName2 = videoName2;
    }

    public void setVideoName3(String videoName3) {
        this.videoName3 = videoName3;
    }

    public void setVideoName4(String videoName4) {
        this.videoName4 = videoName4;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * There is no check against quantites_available, so the caller must keep quantity within
     * stock.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
