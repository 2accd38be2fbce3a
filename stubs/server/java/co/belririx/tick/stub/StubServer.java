/*
 * STAND-IN for the TICK backend server, which can't be had. Written from the app's callers: it
 * keeps employees, agencies, beats, punches, notifications, pay components and invoice states in
 * memory (seeded from stub-seed.json), computes every answer from them, and keeps the changes
 * while it runs. The SMS gateway is stood in for by the log: each OTP it "sends" is printed and
 * kept in outbox. It listens on loopback only.
 *
 * Settings (system properties): stub.port (default 8080, 0 picks a free port) and
 * stub.min_version (default 1.0). Start: mvn -q test-compile exec:java
 */
package co.belririx.tick.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PAYSLIP = Pattern.compile("/payslips/([^/]+)/payslip_\\1_(\\d{4})_(\\d{1,2})\\.pdf");
    private static final int DEFAULT_RANGE_DAYS = 30;

    private final HttpServer server;
    private final String minVersion;
    private final SecureRandom random = new SecureRandom();
    /** The SMS gateway's stand-in: every text "sent", as "mobile: text". */
    public final List<String> outbox = new ArrayList<>();

    private Map<String, JSONObject> employees;
    private Map<String, JSONObject> agencies;
    private Map<String, String> beatNames;
    private Map<String, List<String>> assignedBeats;
    private List<Punch> punches;
    private List<JSONObject> notifications;
    private Map<String, JSONArray> payComponents;
    private Set<String> submittedInvoices;
    private Map<String, String> otps;
    private Set<String> confirmedOtps;

    static class Punch {
        final String empCode;
        final LocalDate date;
        final String beatId;
        String status;

        Punch(String empCode, LocalDate date, String beatId, String status) {
            this.empCode = empCode;
            this.date = date;
            this.beatId = beatId;
            this.status = status;
        }
    }

    public StubServer(int port, String minVersion) throws IOException {
        this.minVersion = minVersion;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 8080),
                System.getProperty("stub.min_version", "1.0"));
        stub.start();
        System.out.println("TICK stand-in server on " + stub.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            LocalDate today = LocalDate.now();
            employees = new LinkedHashMap<>();
            JSONArray list = seed.getJSONArray("employees");
            for (int i = 0; i < list.length(); i++) {
                employees.put(list.getJSONObject(i).getString("emp_code"), list.getJSONObject(i));
            }
            agencies = new LinkedHashMap<>();
            list = seed.getJSONArray("agencies");
            for (int i = 0; i < list.length(); i++) {
                agencies.put(list.getJSONObject(i).getString("agency_id"), list.getJSONObject(i));
            }
            beatNames = new LinkedHashMap<>();
            list = seed.getJSONArray("beats");
            for (int i = 0; i < list.length(); i++) {
                beatNames.put(list.getJSONObject(i).getString("area_id"), list.getJSONObject(i).getString("area_name"));
            }
            assignedBeats = new LinkedHashMap<>();
            JSONObject assigned = seed.getJSONObject("assigned_beats");
            for (String emp : employees.keySet()) {
                List<String> ids = new ArrayList<>();
                JSONArray beats = assigned.optJSONArray(emp);
                for (int i = 0; beats != null && i < beats.length(); i++) {
                    ids.add(beats.getString(i));
                }
                assignedBeats.put(emp, ids);
            }
            punches = new ArrayList<>();
            list = seed.getJSONArray("punches");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                punches.add(new Punch(p.getString("emp_code"), today.minusDays(p.getInt("days_ago")),
                        p.getString("beat_id"), p.getString("status")));
            }
            notifications = new ArrayList<>();
            list = seed.getJSONArray("notifications");
            for (int i = 0; i < list.length(); i++) {
                JSONObject n = list.getJSONObject(i);
                n.put("posted", LocalDateTime.of(today.minusDays(n.getInt("days_ago")), LocalTime.of(9, 30)));
                notifications.add(n);
            }
            payComponents = new LinkedHashMap<>();
            JSONObject pay = seed.getJSONObject("pay_components");
            for (Iterator<String> emps = pay.keys(); emps.hasNext(); ) {
                String emp = emps.next();
                payComponents.put(emp, pay.getJSONArray(emp));
            }
            submittedInvoices = new LinkedHashSet<>();
            list = seed.getJSONArray("submitted_invoices");
            for (int i = 0; i < list.length(); i++) {
                LocalDate month = today.minusMonths(list.getJSONObject(i).getInt("months_ago"));
                submittedInvoices.add(invoiceKey(list.getJSONObject(i).getString("emp_code"),
                        month.getMonthValue(), month.getYear()));
            }
            otps = new LinkedHashMap<>();
            confirmedOtps = new LinkedHashSet<>();
            outbox.clear();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub-seed.json", e);
        }
    }

    /** Sets an employee's termination date, or clears it with "". */
    public synchronized void setTerminationDate(String empCode, String date) throws JSONException {
        employees.get(empCode).put("termination_date", date);
    }

    /* ------------------------------ HTTP ------------------------------ */

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/payslips/")) {
                payslip(exchange, path);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            System.out.println("stub: " + path);
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), request);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private JSONObject answer(String endpoint, JSONObject req) throws JSONException {
        switch (endpoint) {
            case "VersionTest":
                return success().put("min_version", minVersion);
            case "UserLogin":
                return login(req);
            case "OTPRequest":
            case "ResendOTP":
                return sendOtp(req.optString("username"));
            case "OTPConfirm":
                return confirmOtp(req.optString("username"), req.optString("OTP"));
            case "ResetPassword":
                return resetPassword(req.optString("username"), req.optString("password"));
            case "ChangePassword":
                return changePassword(req);
            case "GetNotifications":
                return notifications(req);
            case "GetEmployeeDetails":
                return employeeDetails(success(), req.optString("sup_empcode"));
            case "EmployeeTermination":
                return terminate(req);
            case "GetAttendanceDetails":
                return attendanceDetails(req);
            case "ApproveAttendance":
                return approve(req);
            case "EditAttendance":
                return edit(req);
            case "MarkAttendance":
                return mark(req);
            case "GetBeats":
                return beats(req);
            case "PunchIn":
                return punchIn(req);
            case "GetPunchDetails":
                return punchDetails(req);
            case "ViewAttendance":
                return viewAttendance(req);
            case "InvoiceDetails":
                return invoiceDetails(req);
            case "SubmitInvoice":
                return submitInvoice(req);
            default:
                return null;
        }
    }

    private static JSONObject success() throws JSONException {
        return status("success");
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /* ------------------------------ account ------------------------------ */

    private JSONObject byLogin(String loginId) throws JSONException {
        for (JSONObject e : employees.values()) {
            if (e.getString("login_id").equals(loginId)) {
                return e;
            }
        }
        return null;
    }

    private static String accessProblem(JSONObject e) throws JSONException {
        if (e == null) {
            return "Invalid User";
        }
        return "Y".equals(e.getString("app_access")) ? null : "No App Access";
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject e = byLogin(req.optString("username"));
        String problem = accessProblem(e);
        if (problem != null) {
            return status(problem);
        }
        if (!e.getString("password").equals(req.optString("password"))) {
            return status("Invalid User");
        }
        JSONObject info = new JSONObject()
                .put("Ename", e.getString("name"))
                .put("emp_code", e.getString("emp_code"))
                .put("email", e.getString("email"))
                .put("login_id", e.getString("login_id"))
                .put("userrole", e.getString("role"))
                .put("user_id", e.getString("user_id"))
                .put("termination_date", e.getString("termination_date"));
        return success().put("UserInfo", new JSONArray().put(info));
    }

    private JSONObject sendOtp(String loginId) throws JSONException {
        JSONObject e = byLogin(loginId);
        String problem = accessProblem(e);
        if (problem != null) {
            return status(problem);
        }
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(loginId, otp);
        confirmedOtps.remove(loginId);
        String sms = loginId + ": Your TICK OTP is: " + otp;
        outbox.add(sms);
        System.out.println("stub SMS to " + sms);
        return success();
    }

    private JSONObject confirmOtp(String loginId, String otp) throws JSONException {
        if (!otp.isEmpty() && otp.equals(otps.get(loginId))) {
            otps.remove(loginId);
            confirmedOtps.add(loginId);
            return success();
        }
        return status("Invalid OTP");
    }

    private JSONObject resetPassword(String loginId, String password) throws JSONException {
        JSONObject e = byLogin(loginId);
        if (e == null) {
            return status("Invalid User");
        }
        if (!confirmedOtps.remove(loginId)) {
            return status("OTP Not Verified");
        }
        e.put("password", password);
        return success();
    }

    private JSONObject changePassword(JSONObject req) throws JSONException {
        JSONObject e = employees.get(req.optString("emp_code"));
        if (e == null) {
            return status("Invalid User");
        }
        if (!e.getString("password").equals(req.optString("old_password"))) {
            return status("Current Password is Wrong");
        }
        e.put("password", req.optString("new_password"));
        return success();
    }

    private JSONObject notifications(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        LocalDate[] range = range(req, "fromdate", "todate");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : notifications) {
            LocalDateTime posted = (LocalDateTime) n.opt("posted");
            if ((n.getString("to").equals("ALL") || n.getString("to").equals(empCode)) && within(posted.toLocalDate(), range)) {
                found.add(n);
            }
        }
        if (found.isEmpty()) {
            return status("No Notifications Found");
        }
        found.sort((a, b) -> ((LocalDateTime) b.opt("posted")).compareTo((LocalDateTime) a.opt("posted")));
        JSONArray list = new JSONArray();
        for (JSONObject n : found) {
            list.put(new JSONObject().put("posted_date", ((LocalDateTime) n.opt("posted")).format(STAMP))
                    .put("notification_title", n.getString("title")).put("notification_msg", n.getString("msg")));
        }
        return success().put("Notifications", list);
    }

    /* ------------------------------ people ------------------------------ */

    private boolean reportsTo(String empCode, String supCode) throws JSONException {
        JSONObject e = employees.get(empCode);
        while (e != null && !e.getString("supervisor").isEmpty()) {
            if (e.getString("supervisor").equals(supCode)) {
                return true;
            }
            e = employees.get(e.getString("supervisor"));
        }
        return false;
    }

    /** Terminated once the termination date is today or earlier, as the app counts it. */
    private static boolean terminated(JSONObject e) throws JSONException {
        LocalDate date = parseDate(e.getString("termination_date"));
        return date != null && !date.isAfter(LocalDate.now());
    }

    /** The field staff under a supervisor, terminated ones left out. */
    private List<JSONObject> fieldStaff(String supCode) throws JSONException {
        List<JSONObject> staff = new ArrayList<>();
        for (JSONObject e : employees.values()) {
            if (e.getString("role").equals("MEM") && reportsTo(e.getString("emp_code"), supCode) && !terminated(e)) {
                staff.add(e);
            }
        }
        return staff;
    }

    private String agencyName(String agencyId) throws JSONException {
        JSONObject a = agencies.get(agencyId);
        return a == null ? "" : a.getString("agency_name");
    }

    /** Agency, SubEmployees and TSO_List of a supervisor. */
    private JSONObject employeeDetails(JSONObject answer, String supCode) throws JSONException {
        JSONArray agencyList = new JSONArray();
        for (JSONObject a : agencies.values()) {
            String tso = a.getString("tso");
            if (tso.equals(supCode) || reportsTo(tso, supCode)) {
                agencyList.put(new JSONObject().put("agency_id", a.getString("agency_id"))
                        .put("agency_name", a.getString("agency_name")).put("emp_code", tso));
            }
        }
        JSONArray subEmployees = new JSONArray();
        for (JSONObject e : fieldStaff(supCode)) {
            subEmployees.put(new JSONObject().put("ff_empcode", e.getString("emp_code"))
                    .put("ff_name", e.getString("name"))
                    .put("agency_id", e.getString("agency_id"))
                    .put("agency_name", agencyName(e.getString("agency_id")))
                    .put("tso_id", e.getString("supervisor")));
        }
        JSONArray tsoList = new JSONArray();
        for (JSONObject e : employees.values()) {
            if (e.getString("role").equals("TSO") && reportsTo(e.getString("emp_code"), supCode)) {
                tsoList.put(new JSONObject().put("user_name", e.getString("name")).put("emp_code", e.getString("emp_code")));
            }
        }
        return answer.put("Agency", agencyList).put("SubEmployees", subEmployees).put("TSO_List", tsoList);
    }

    private JSONObject terminate(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        if (!employees.containsKey(empCode) || !reportsTo(empCode, req.optString("tso_empcode"))) {
            return status("Invalid Employee");
        }
        LocalDate date = parseDate(req.optString("termination_Date"));
        if (date == null) {
            return status("Invalid Date");
        }
        employees.get(empCode).put("termination_date", date.toString()).put("remarks", req.optString("remarks"));
        return success();
    }

    /* ------------------------------ attendance ------------------------------ */

    private static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** [from, to] asked for; an empty or unreadable date takes the default range ending today. */
    private static LocalDate[] range(JSONObject req, String fromKey, String toKey) throws JSONException {
        LocalDate to = parseDate(req.optString(toKey));
        if (to == null) {
            to = LocalDate.now();
        }
        LocalDate from = parseDate(req.optString(fromKey));
        if (from == null) {
            from = to.minusDays(DEFAULT_RANGE_DAYS);
        }
        return new LocalDate[]{from, to};
    }

    private static boolean within(LocalDate date, LocalDate[] range) {
        return !date.isBefore(range[0]) && !date.isAfter(range[1]);
    }

    private List<Punch> punchesOf(String empCode, LocalDate date) {
        List<Punch> day = new ArrayList<>();
        for (Punch p : punches) {
            if (p.empCode.equals(empCode) && p.date.equals(date)) {
                day.add(p);
            }
        }
        return day;
    }

    private String beatNamesOf(List<String> ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            names.add(beatNames.getOrDefault(id, id));
        }
        return String.join(", ", names);
    }

    /** "12, 15" as ids, or null when one of them is no beat. */
    private List<String> beatIds(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                if (!beatNames.containsKey(id.trim())) {
                    return null;
                }
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private JSONObject attendanceDetails(JSONObject req) throws JSONException {
        String supCode = req.optString("sup_empcode");
        String only = req.optString("empcode");
        LocalDate[] range = range(req, "FromDate", "ToDate");
        // pending employee-days as "yyyy-MM-dd|emp_code", newest first
        Set<String> days = new TreeSet<>(Comparator.reverseOrder());
        for (Punch p : punches) {
            if ("P".equals(p.status) && within(p.date, range) && (only.isEmpty() || only.equals(p.empCode))
                    && reportsTo(p.empCode, supCode) && !terminated(employees.get(p.empCode))) {
                days.add(p.date + "|" + p.empCode);
            }
        }
        JSONArray punchList = new JSONArray();
        JSONArray actualBeats = new JSONArray();
        Set<String> staff = new LinkedHashSet<>();
        for (String day : days) {
            LocalDate date = LocalDate.parse(day.substring(0, day.indexOf('|')));
            String empCode = day.substring(day.indexOf('|') + 1);
            JSONObject e = employees.get(empCode);
            List<String> punched = new ArrayList<>();
            for (Punch p : punchesOf(empCode, date)) {
                punched.add(p.beatId);
            }
            List<String> assigned = assignedBeats.get(empCode);
            punchList.put(new JSONObject().put("punch_date", date.toString())
                    .put("area_name", beatNamesOf(assigned))
                    .put("area_id", String.join(", ", assigned))
                    .put("user_name", e.getString("name"))
                    .put("emp_code", empCode)
                    .put("agency_name", agencyName(e.getString("agency_id")))
                    .put("tso_id", e.getString("supervisor")));
            actualBeats.put(new JSONObject().put("area_name", beatNamesOf(punched)));
            staff.add(empCode);
        }
        JSONArray assignedList = new JSONArray();
        for (String empCode : staff) {
            for (String id : assignedBeats.get(empCode)) {
                assignedList.put(new JSONObject().put("emp_code", empCode).put("area_name", beatNames.get(id)).put("area_id", id));
            }
        }
        JSONObject answer = success().put("FromDate", range[0].toString()).put("ToDate", range[1].toString())
                .put("PunchList", punchList).put("ActualBeat", actualBeats).put("AssignedBeats", assignedList);
        return employeeDetails(answer, supCode);
    }

    private JSONObject approve(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        LocalDate date = parseDate(req.optString("punch_date"));
        if (!reportsTo(empCode, req.optString("tso_empcode")) || date == null) {
            return status("Invalid Employee");
        }
        boolean approved = false;
        for (Punch p : punchesOf(empCode, date)) {
            if ("P".equals(p.status)) {
                p.status = "A";
                approved = true;
            }
        }
        return approved ? success() : status("No Pending Attendance");
    }

    private JSONObject edit(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        LocalDate date = parseDate(req.optString("punch_date"));
        List<String> ids = beatIds(req.optString("beat_id"));
        if (!reportsTo(empCode, req.optString("tso_empcode")) || date == null) {
            return status("Invalid Employee");
        }
        if (ids == null || ids.isEmpty()) {
            return status("Select Beat");
        }
        punches.removeAll(punchesOf(empCode, date));
        for (String id : ids) {
            punches.add(new Punch(empCode, date, id, "A"));
        }
        return success();
    }

    private JSONObject mark(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        LocalDate date = parseDate(req.optString("punch_date"));
        List<String> ids = beatIds(req.optString("beatid"));
        if (!reportsTo(empCode, req.optString("tso_empcode")) || date == null) {
            return status("Invalid Employee");
        }
        if (ids == null || ids.isEmpty()) {
            return status("Select Beat");
        }
        record(empCode, date, ids, "A");
        return success();
    }

    /** Adds the beats not yet recorded for that day. */
    private void record(String empCode, LocalDate date, List<String> ids, String status) {
        Set<String> recorded = new LinkedHashSet<>();
        for (Punch p : punchesOf(empCode, date)) {
            recorded.add(p.beatId);
        }
        for (String id : ids) {
            if (recorded.add(id)) {
                punches.add(new Punch(empCode, date, id, status));
            }
        }
    }

    private JSONObject beats(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        List<String> assigned = assignedBeats.get(empCode);
        if (assigned == null || assigned.isEmpty()) {
            return status("No Beats Found");
        }
        LocalDate date = parseDate(req.optString("beat_date"));
        JSONArray beats = new JSONArray();
        for (String id : assigned) {
            beats.put(new JSONObject().put("area_id", id).put("area_name", beatNames.get(id)));
        }
        JSONArray punched = new JSONArray();
        for (Punch p : date == null ? new ArrayList<Punch>() : punchesOf(empCode, date)) {
            punched.put(new JSONObject().put("beat_id", p.beatId));
        }
        return success().put("Beats", beats).put("PunchedBeats", punched);
    }

    private JSONObject punchIn(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        List<String> ids = beatIds(req.optString("beatid"));
        if (!employees.containsKey(empCode)) {
            return status("Invalid User");
        }
        if (ids == null || ids.isEmpty() || !assignedBeats.get(empCode).containsAll(ids)) {
            return status("Select Beat");
        }
        record(empCode, LocalDate.now(), ids, "P");
        return success();
    }

    private JSONObject punchDetails(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        LocalDate[] range = range(req, "FromDate", "ToDate");
        List<Punch> found = new ArrayList<>();
        for (Punch p : punches) {
            if (p.empCode.equals(empCode) && within(p.date, range)) {
                found.add(p);
            }
        }
        found.sort((a, b) -> b.date.compareTo(a.date));
        JSONArray details = new JSONArray();
        for (Punch p : found) {
            details.put(new JSONObject().put("area_name", beatNames.get(p.beatId))
                    .put("punch_date", p.date.toString()).put("approved_status", p.status));
        }
        return success().put("FromDate", range[0].toString()).put("ToDate", range[1].toString())
                .put("punch_details", details);
    }

    private JSONObject viewAttendance(JSONObject req) throws JSONException {
        String supCode = req.optString("sup_empcode");
        LocalDate[] range = range(req, "FromDate", "ToDate");
        List<Punch> found = new ArrayList<>();
        for (Punch p : punches) {
            if (within(p.date, range) && reportsTo(p.empCode, supCode) && !terminated(employees.get(p.empCode))) {
                found.add(p);
            }
        }
        found.sort((a, b) -> b.date.compareTo(a.date));
        JSONArray details = new JSONArray();
        for (Punch p : found) {
            JSONObject e = employees.get(p.empCode);
            JSONObject tso = employees.get(e.getString("supervisor"));
            details.put(new JSONObject().put("user_name", e.getString("name"))
                    .put("punch_date", p.date.toString())
                    .put("area_name", beatNames.get(p.beatId))
                    .put("agency_name", agencyName(e.getString("agency_id")))
                    .put("agency_id", e.getString("agency_id"))
                    .put("tso_id", e.getString("supervisor"))
                    .put("tso_name", tso == null ? "" : tso.getString("name")));
        }
        JSONObject answer = employeeDetails(success(), supCode);
        answer.remove("SubEmployees");
        return answer.put("FromDate", range[0].toString()).put("ToDate", range[1].toString()).put("PunchDetail", details);
    }

    /* ------------------------------ invoices ------------------------------ */

    private static String invoiceKey(String empCode, int month, int year) {
        return empCode + "|" + year + "|" + month;
    }

    private JSONObject invoiceDetails(JSONObject req) throws JSONException {
        String empCode = req.optString("empcode");
        int month;
        int year;
        try {
            month = Integer.parseInt(req.optString("month").trim());
            year = Integer.parseInt(req.optString("year").trim());
        } catch (NumberFormatException e) {
            return status("Invalid Month");
        }
        if (!employees.containsKey(empCode) || month < 1 || month > 12) {
            return status("Invalid Month");
        }
        boolean submitted = submittedInvoices.contains(invoiceKey(empCode, month, year));
        return success().put("submit", submitted ? "S" : "P")
                .put("invoice_number", String.format(Locale.ROOT, "INV-%s-%04d%02d", empCode, year, month))
                .put("Pay Details", payComponents.getOrDefault(empCode, new JSONArray()))
                .put("filepath", String.format(Locale.ROOT, "%s/payslip_%s_%d_%d.pdf", empCode, empCode, year, month));
    }

    private JSONObject submitInvoice(JSONObject req) throws JSONException {
        JSONObject details = invoiceDetails(req);
        if (!"success".equals(details.getString("status"))) {
            return details;
        }
        String key = invoiceKey(req.optString("empcode"), Integer.parseInt(req.optString("month").trim()),
                Integer.parseInt(req.optString("year").trim()));
        if (!submittedInvoices.add(key)) {
            return status("Invoice Already Submitted");
        }
        return success();
    }

    private void payslip(HttpExchange exchange, String path) throws IOException, JSONException {
        Matcher m = PAYSLIP.matcher(path);
        byte[] pdf = null;
        if (m.matches()) {
            synchronized (this) {
                String empCode = m.group(1);
                int year = Integer.parseInt(m.group(2));
                int month = Integer.parseInt(m.group(3));
                if (submittedInvoices.contains(invoiceKey(empCode, month, year))) {
                    pdf = payslipPdf(employees.get(empCode), payComponents.getOrDefault(empCode, new JSONArray()), month, year);
                }
            }
        }
        if (pdf == null) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/pdf", pdf);
        }
    }

    /** One page: the month's earnings, deductions, their sub totals and the grand total. */
    static byte[] payslipPdf(JSONObject employee, JSONArray components, int month, int year) throws IOException, JSONException {
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT, "Payslip %02d/%d", month, year));
        lines.add(employee.getString("name") + " (" + employee.getString("emp_code") + ")");
        long earnings = 0;
        long deductions = 0;
        for (String type : new String[]{"A", "D"}) {
            lines.add("");
            lines.add(type.equals("A") ? "Earnings" : "Deductions");
            for (int i = 0; i < components.length(); i++) {
                JSONObject c = components.getJSONObject(i);
                if (c.getString("Component_Type").equals(type)) {
                    long value = Math.round(c.getDouble("Component_Value"));
                    lines.add("    " + c.getString("Component_Name") + ": " + value);
                    if (type.equals("A")) {
                        earnings += value;
                    } else {
                        deductions += value;
                    }
                }
            }
            lines.add("    Sub Total: " + (type.equals("A") ? earnings : deductions));
        }
        lines.add("");
        lines.add("Grand Total: " + (earnings - deductions));
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.setLeading(16);
                content.newLineAtOffset(60, 720);
                for (String line : lines) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }
}

