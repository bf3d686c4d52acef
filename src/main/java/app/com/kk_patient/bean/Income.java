/*
 * Plain data holder for an income summary: five double amounts and one boolean flag, each with a
 * getter and setter, and no checks or derived values between them.
 */
package app.com.kk_patient.bean;

public class Income {
    /**
     * Amounts are doubles, so sums of them can carry binary rounding error, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double afterTax;
    private boolean aide;
    private double cash;
    private double cashed;
    private double income;
    private double totalCash;

    public double getAfterTax() {
        return afterTax;
    }

    public void setAfterTax(double afterTax) {
        this.afterTax = afterTax;
    }

    public boolean isAide() {
        return aide;
    }

    public void setAide(boolean aide) {
        this.aide = aide;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public double getCashed() {
        return cashed;
    }

    public void setCashed(double cashed) {
        this.cashed = cashed;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(double totalCash) {
        this.totalCash = totalCash;
    }
}
