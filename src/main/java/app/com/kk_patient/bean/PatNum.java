package app.com.kk_patient.bean;

/**
 * Holds seven int counters for patient groups and unread messages, each with a plain getter and
 * setter. Every counter defaults to zero until set.
 */
public class PatNum {
    private int almostUneffectPt;//快过期病人
    private int existingPatients;//在治病人
    private int historyPatients;//历史病人
    /**
     * Nothing here ties mypats to the other counts; e.g. existingPatients 3 and historyPatients 5
     * need not give mypats 8, and no counter is checked for negatives.
     */
    private int mypats;//我的病人数量
    private int overduePatients;//逾期病人
    private int unpaiedPatients;//未付款病人
    private int unread;//未读消息

    public int getAlmostUneffectPt() {
        return almostUneffectPt;
    }

    public void setAlmostUneffectPt(int almostUneffectPt) {
        this.almostUneffectPt = almostUneffectPt;
    }

    public int getExistingPatients() {
        return existingPatients;
    }

    public void setExistingPatients(int existingPatients) {
        this.existingPatients = existingPatients;
    }

    public int getHistoryPatients() {
        return historyPatients;
    }

    public void setHistoryPatients(int historyPatients) {
        this.historyPatients = historyPatients;
    }

    public int getMypats() {
        return mypats;
    }

    public void setMypats(int mypats) {
        this.mypats = mypats;
    }

    public int getOverduePatients() {
        return overduePatients;
    }

    public void setOverduePatients(int overduePatients) {
        this.overduePatients = overduePatients;
    }

    public int getUnpaiedPatients() {
        return unpaiedPatients;
    }

    public void setUnpaiedPatients(int unpaiedPatients) {
        this.unpaiedPatients = unpaiedPatients;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
