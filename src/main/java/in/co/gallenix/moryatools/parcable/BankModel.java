/*
 * Holds one bank account as five text values: bank name, account number, IFSC code, branch and
 * holder. The setters store whatever they are given, null included, with no checks.
 */
package in.co.gallenix.moryatools.parcable;

/**
 * One bank account the shop takes payments on.
 */
public class BankModel {
    private String bankName;
    /**
     * Kept as text, not a number, so leading zeros and numbers too long for a long survive
     * unchanged.
     */
    private String bankAccountNO;
    private String bankIFSC;
    private String bankBranch;
    private String bankHolder;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountNO() {
        return bankAccountNO;
    }

    public void setBankAccountNO(String bankAccountNO) {
        this.bankAccountNO = bankAccountNO;
    }

    public String getBankIFSC() {
        return bankIFSC;
    }

    public void setBankIFSC(String bankIFSC) {
        this.bankIFSC = bankIFSC;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getBankHolder() {
        return bankHolder;
    }

    public void setBankHolder(String bankHolder) {
        this.bankHolder = bankHolder;
    }
}
