package app.com.kk_patient.bean;

/**
 * Holds order counts and balance figures with Chinese identifiers, which Java allows, so accessor
 * names embed them too, such as get余额. Counts are ints and two amounts are doubles, while 已提现 is
 * stored as an int.
 */
public class OrderStatistic {
    private int 全部订单;
    private int 未付款;
    private int 已付款;
    private int 取消;

    private double 余额;
    private double 收入金额;  // 可提现
    /**
     * Being an int, this field holds only whole numbers.
     */
    private int 已提现;

    public int get全部订单() {
        return 全部订单;
    }

    public void set全部订单(int 全部订单) {
        this.全部订单 = 全部订单;
    }

    public int get未付款() {
        return 未付款;
    }

    public void set未付款(int 未付款) {
        this.未付款 = 未付款;
    }

    public int get已付款() {
        return 已付款;
    }

    public void set已付款(int 已付款) {
        this.已付款 = 已付款;
    }

    public int get取消() {
        return 取消;
    }

    public void set取消(int 取消) {
        this.取消 = 取消;
    }

    public double get余额() {
        return 余额;
    }

    public void set余额(double 余额) {
        this.余额 = 余额;
    }

    public double get收入金额() {
        return 收入金额;
    }

    public void set收入金额(double 收入金额) {
        this.收入金额 = 收入金额;
    }

    public int get已提现() {
        return 已提现;
    }

    public void set已提现(int 已提现) {
        this.已提现 = 已提现;
    }
}
