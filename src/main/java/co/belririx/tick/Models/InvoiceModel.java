package co.belririx.tick.Models;

/**
 * One row of an invoice or payslip: name and amount.
 */
public class InvoiceModel {

    private String salaryName;
    private String salaryAmount;

    public String getSalaryName() {
        return salaryName;
    }

    public void setSalaryName(String salaryName) {
        this.salaryName = salaryName;
    }

    public String getSalaryAmount() {
        return salaryAmount;
    }

    public void setSalaryAmount(String salaryAmount) {
        this.salaryAmount = salaryAmount;
    }
}
