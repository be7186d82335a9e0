package pnb.com.pariwar;

/**
 * One row of an IT register or salary list, shown by ITDadapter: amount in the first label
 * and name in the second.
 */
public class ITDed {

    private String amount;

    private String name;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
