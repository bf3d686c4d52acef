package app.com.kk_patient.bean;

/**
 * Wrapper holding one OrderStatistic in data, null until set.
 */
public class OrderStatisticData {
    private OrderStatistic data;

    public OrderStatistic getData() {
        return data;
    }

    public void setData(OrderStatistic data) {
        this.data = data;
    }
}
