package co.belririx.tick;

/**
 * Main screen of the field staff (role MEM).
 */
public class MainActivityEmployee extends MainActivity {

    public MainActivityEmployee() {
        super(new String[]{"Punch In", "Invoice", "Payout Slip", "More"},
                PunchIn.class, SubmitInvoice.class, PayoutSlip.class, More.class);
    }
}
