/*
 * Plain mutable holder for one order's summary values: its ids, date, quantity, tax, and amounts
 * before and after discount. Every value is a String kept exactly as set, with no parsing, checks
 * or defaults. Fields never set read back as null. Callers must parse values before any
 * arithmetic.
 */
package in.co.gallenix.moryatools.parcable;

public class Order_Parcable {

    private String ShowOrderID;
    /**
     * Kept as text, so a quantity such as "3" must be parsed before it is added or compared.
     */
    private String TotalQnty;
    private String TotalGST;
    private String OrderDate;
    private String UniqueID;
    private String orderid;
    private String totalAmount;
    private String discountamount;
    /**
     * Set on its own; changing totalAmount or discountamount does not update this value.
     */
    private String totalamountwithdiscount;

    public String getShowOrderID() {
        return ShowOrderID;
    }

    public void setShowOrderID(String showOrderID) {
        ShowOrderID = showOrderID;
    }

    public String getTotalQnty() {
        return TotalQnty;
    }

    public void setTotalQnty(String totalQnty) {
        TotalQnty = totalQnty;
    }

    public String getTotalGST() {
        return TotalGST;
    }

    public void setTotalGST(String totalGST) {
        TotalGST = totalGST;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getUniqueID() {
        return UniqueID;
    }

    public void setUniqueID(String uniqueID) {
        UniqueID = uniqueID;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(String discountamount) {
        this.discountamount = discountamount;
    }

    public String getTotalamountwithdiscount() {
        return totalamountwithdiscount;
    }

    public void setTotalamountwithdiscount(String totalamountwithdiscount) {
        this.totalamountwithdiscount = totalamountwithdiscount;
    }
}
