/*
 * Robolectric tests that log in as the field-staff account and drive four tabs of the employee
 * screen: punch-in, invoice, payout slip and payslip download. Each test opens a tab, waits for
 * the server's rows to arrive and then asserts on the views, often relaunching the screen to show
 * that a submission persisted on the server. The static helpers unwrap a list's
 * HeaderViewListAdapter, so row indexes count only data rows and ignore the footer that holds a
 * submit button. pickLastMonth and shownMonth are shared by both payslip tests: the first selects
 * the previous month in the picker dialog, and the second recognises a ten-row slip.
 */
package co.belririx.tick;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 19 of the field staff (MEM). */
public class FieldStaffTest extends AppTest {

    /**
     * This account is employee MEM001, the code that appears below in the invoice number and the
     * PDF file name.
     */
    private MainActivityEmployee logInAsFieldStaff() {
        return logIn("9000000011", "field1", MainActivityEmployee.class);
    }

    /** The rows of a list, without its header and footer. */
    static ListAdapter rows(ListView list) {
        // With headers or footers added, getAdapter returns a wrapper whose count includes them,
        // so the inner adapter is taken to get data rows only.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static boolean hasRows(ListView list, int count) {
        // The adapter is checked for null first, so the condition can be polled before the
        // server's answer has bound any rows.
        return list.getAdapter() != null && rows(list) != null && rows(list).getCount() == count;
    }

    static CheckBox checkBox(ListView list, int row) {
        // Passing a null convertView inflates a fresh row, so the box shows the adapter's current
        // state for that row rather than a recycled view's.
        return (CheckBox) rows(list).getView(row, null, list).findViewById(R.id.chbContent);
    }

    @Test
    public void punchInSendsTheCheckedBeatsAndTheyComeBackChecked() {
        PunchIn punchIn = tab(logInAsFieldStaff(), 0, PunchIn.class);
        final ListView list = punchIn.punchin_lv;
        // Today's three beats must be bound before any row view can be built.
        waitFor("today's beats", () -> hasRows(list, 3));
        assertFalse(checkBox(list, 0).isChecked());

        // With no beat checked the submit is refused locally with a toast.
        punchIn.submit_btn.performClick();
        assertEquals("Select location", lastToast());
        // The footer around the button is no list item: a key or accessibility click on it
        // would name a beat past the last one.
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));

        // The row is freshly inflated, so the submit that follows only succeeds if the box's
        // listener carries this check into the adapter's data.
        checkBox(list, 0).setChecked(true);
        punchIn.submit_btn.performClick();
        waitFor("the punch", () -> "Success..!".equals(lastToast()));
        // After a successful punch the footer holding the submit button is hidden.
        assertEquals(View.GONE, punchIn.footer_submit_view.getVisibility());

        // A fresh launch reloads from the server: only beat 0 comes back checked, and with no
        // footer the punch cannot be sent twice.
        final PunchIn again = tab(launch(MainActivityEmployee.class), 0, PunchIn.class);
        waitFor("today's beats", () -> hasRows(again.punchin_lv, 3));
        assertTrue(checkBox(again.punchin_lv, 0).isChecked());
        assertFalse(checkBox(again.punchin_lv, 1).isChecked());
        assertEquals(0, again.punchin_lv.getFooterViewsCount());
    }

    @Test
    public void invoiceOfTheMonthIsSubmittedOnce() throws Exception {
        MainActivityEmployee main = logInAsFieldStaff();
        final SubmitInvoice invoice = tab(main, 1, SubmitInvoice.class);
        // Tab 1 is the invoice page, whose single row is the amount.
        waitFor("the invoice", () -> hasRows(invoice.salary_lv, 1));
        // The pages beside it have their answers in first: an answer that fills a page holds
        // the ones after it back until the next frame, and below the clock stands still.
        for (final Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof PunchIn) {
                waitFor("today's beats", () -> hasRows(((PunchIn) page).punchin_lv, 3));
            } else if (page instanceof PayoutSlip) {
                waitFor("no payslip yet", () -> ((PayoutSlip) page).no_data_tv.getVisibility() == View.VISIBLE);
            }
        }
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; in the third month MONTH is 2 and %02d makes
        // the number end in 03.
        assertEquals(String.format("INV-MEM001-%04d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
                text(invoice.getView(), R.id.invoice_no_tv));
        View amount = rows(invoice.salary_lv).getView(0, null, invoice.salary_lv);
        assertEquals("Invoice Amount", text(amount, R.id.salary_name_tv));
        // The amount is shown with grouping and two decimals.
        assertEquals("13,500.00", text(amount, R.id.salary_amount_tv));
        assertEquals("S U B M I T", invoice.submit_btn.getText().toString());

        // The answer lands while the tap's 50 ms fade is still running: frames do not move the
        // clock on, and idling alone lets no time pass.
        ShadowChoreographer.setPaused(true);
        // The click starts the request and the 50 ms fade described above.
        invoice.submit_btn.performClick();
        // The wait is a hand-made 15 s wall-clock loop that only idles the looper, so the
        // animation clock does not advance; the 20 ms sleeps let real time pass for the answer to
        // arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!invoice.submitted_status && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("the submit", invoice.submitted_status);
        // Moving the looper clock 100 ms runs the 50 ms fade to its end before frames resume, so
        // any end-of-fade update has applied before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowChoreographer.setPaused(false);
        assertEquals("S U B M I T T E D", invoice.submit_btn.getText().toString());

        // A relaunch reads the state back from the server, and the button then refuses a second
        // submission for the month.
        final SubmitInvoice again = tab(launch(MainActivityEmployee.class), 1, SubmitInvoice.class);
        waitFor("the submitted state", () -> "ALREADY SUBMITTED".equals(again.submit_btn.getText().toString()));
    }

    @Test
    public void payoutSlipShowsASubmittedMonthAndNoDataForAPendingOne() {
        // Tab 2 is the payout slip, which opens on the current month, still pending.
        final PayoutSlip slip = tab(logInAsFieldStaff(), 2, PayoutSlip.class);
        final View screen = slip.getView();
        waitFor("no data for this month", () -> screen.findViewById(R.id.no_data_label).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, slip.salary_lv.getVisibility());

        // Last month has been submitted, so it has a slip.
        pickLastMonth(slip);
        waitFor("last month's slip", () -> shownMonth(slip));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data_label).getVisibility());
        StringBuilder shown = new StringBuilder();
        // Ten rows, the count shownMonth has already waited for.
        for (int row = 0; row < 10; row++) {
            shown.append(allText(rows(slip.salary_lv).getView(row, null, slip.salary_lv)).replace("\t", ""));
        }
        // The sums check out: 12,000 + 1,500 = 13,500; 1,440 + 200 = 1,640 deducted; 13,500 −
        // 1,640 = 11,860.
        assertEquals("Earnings\n\nBasic\n12,000.00\nTravel Allowance\n1,500.00\nSub Total\n13,500.00\n"
                + "Deductions\n\nProvident Fund\n-1,440.00\nProfessional Tax\n-200.00\nSub Total\n-1,640.00\n"
                + "Total\n\nGrand Total\n11,860.00\n", shown.toString());
    }

    @Test
    public void payslipDownloadsAsAPdfAndANotificationOpensIt() throws Exception {
        // The PDF is written under external storage, so the write permission must be granted
        // before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final PayoutSlip slip = tab(logInAsFieldStaff(), 2, PayoutSlip.class);
        pickLastMonth(slip);
        waitFor("last month's slip", () -> shownMonth(slip));

        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Unlike the invoice number, the month here has no padding, so the third month gives
        // "_3.pdf".
        final File pdf = new File(Environment.getExternalStorageDirectory(), "TICK/payslip_MEM001_"
                + last.get(Calendar.YEAR) + "_" + (last.get(Calendar.MONTH) + 1) + ".pdf");
        // The tap does not wait for the stand-in, which is slow to answer the existence check.
        final CountDownLatch held = new CountDownLatch(1);
        // This thread holds the server's monitor for 3 s; the latch guarantees the lock is taken
        // before the click happens.
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }
        }).start();
        held.await();
        long tap = System.nanoTime();
        slip.download_btn.performClick();
        // 1.5 s is half the 3 s hold, so a click that blocked until the server was released would
        // fail this check.
        assertTrue("the tap waited for the stand-in", System.nanoTime() - tap < 1500_000_000L);
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted once the download has finished, so the file exists after this
        // wait.
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        // ISO-8859-1 maps each byte to one char, so the file's first four bytes can be compared
        // with the PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // The download posts its notification under id 1.
        android.app.Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("TICK - Payslip", shadowOf(shown).getContentTitle().toString());
        // Tapping the notification opens the file as a PDF.
        assertEquals("application/pdf", shadowOf(shown.contentIntent).getSavedIntent().getType());
    }

    /** A submitted month's slip on screen: ten rows, visible. */
    private static boolean shownMonth(PayoutSlip slip) {
        // Visibility is checked as well, because the list stays hidden while a month has no data.
        return slip.salary_lv.getVisibility() == View.VISIBLE && hasRows(slip.salary_lv, 10);
    }

    private static void pickLastMonth(PayoutSlip slip) {
        // Calendar.add rolls January back to December of the previous year, so the year is taken
        // from the same object.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        slip.getView().findViewById(R.id.calender_icon).performClick();
        // The month picker takes the zero-based Calendar.MONTH, and the year picker takes the
        // year's offset from 2017, as set on the next two lines.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(last.get(Calendar.MONTH));
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(last.get(Calendar.YEAR) - 2017);
        // OK applies the picked month and loads its slip.
        picker.findViewById(R.id.ok_btn).performClick();
    }
}
