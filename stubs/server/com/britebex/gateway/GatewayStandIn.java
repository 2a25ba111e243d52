/*
 * Stand-in for the Britebex payment gateway (a billing service; not rebuilt, a plain stand-in).
 * An HTTPS server on 127.0.0.1 (self-signed key in gateway.p12 beside this file) that answers the
 * SDK's posts to /api/qsapi, /api/tsapi, /api/slapi and /api/rsapi in the forms its readers parse,
 * from what was sent and the transactions it has recorded. It declines every payment unless a test
 * calls approve(true). Point the SDK at it with -Dbritebex.server.certification=<host()>.
 */
package com.britebex.gateway;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStandIn {

    public static final String KEYSTORE = "stubs/server/com/britebex/gateway/gateway.p12";
    public static final String PASSWORD = "standin";

    static final int INVALID_CREDENTIALS = 101, MISSING_FIELD = 102, INVALID_FIELD = 103, NOT_FOUND = 104, DECLINED = 200;

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpsServer server;
    private final Map<String, Map<String, Object>> transactions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> tenders = new HashMap<>();
    private final Map<String, Map<String, Object>> schedules = new LinkedHashMap<>();
    private long nextId = 100001;
    private volatile boolean approving;

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private GatewayStandIn(HttpsServer server) {
        this.server = server;
    }

    public static GatewayStandIn start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        GatewayStandIn gateway = new GatewayStandIn(https);
        https.createContext("/api/", gateway::handle);
        https.start();
        return gateway;
    }

    /** The key store, also usable as the client's trust store. */
    public static File keystore() {
        return new File(System.getProperty("basedir", System.getProperty("user.dir")), KEYSTORE);
    }

    /** host:port, the value for the SDK's Server setting. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: approve payments instead of declining them. */
    public void approve(boolean approve) {
        approving = approve;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestBody());
        String header = "100 OK";
        String body;
        try {
            synchronized (this) {
                if (!"POST".equals(exchange.getRequestMethod())) throw new Failure(INVALID_FIELD, "POST only");
                if (empty(params.get("account_id")) || empty(params.get("api_accesskey"))) {
                    throw new Failure(INVALID_CREDENTIALS, "account_id and api_accesskey are required");
                }
                if (path.startsWith("/api/qsapi/")) body = json(declined(transaction(params)));
                else if (path.startsWith("/api/tsapi/")) body = json(status(params));
                else if (path.startsWith("/api/slapi/")) body = json(recurring(params));
                else if (path.startsWith("/api/rsapi/")) body = report(params);
                else throw new Failure(NOT_FOUND, "No such API: " + path);
            }
        } catch (Failure f) {
            if (path.startsWith("/api/rsapi/")) {
                // The report readers take the outcome from this header and the body as its message.
                header = f.code + " " + f.getMessage();
                body = f.getMessage();
            } else {
                Map<String, Object> error = new LinkedHashMap<>();
                error(error, f);
                body = json(error);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("QS-response-code", header);
        exchange.getResponseHeaders().set("Content-Type", "json".equals(params.get("response_format")) ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* qsapi */

    private Map<String, Object> transaction(Map<String, String> p) throws Failure {
        String type = required(p, "transaction_type");
        if ("SETTLE-BATCH".equals(type)) {
            int settled = 0;
            for (Map<String, Object> t : transactions.values()) {
                if (Boolean.TRUE.equals(t.get("transaction_approved")) && t.put("settled", true) == null) settled++;
            }
            Map<String, Object> t = record(newId(), type, null, 0d, true, null);
            t.put("settled_count", settled);
            return t;
        }
        if ("CAPTURE".equals(type) || "REFUND".equals(type)) return followUp(type, p);

        Map<String, String> tender;
        if (p.containsKey("tender_type")) {
            tender = tender(p);
        } else {
            // A stored card: the token names an earlier transaction whose tender is reused.
            String token = required(p, "token_id");
            tender = tenders.get(token);
            if (tender == null || !Boolean.TRUE.equals(transactions.get(token).get("transaction_approved"))) {
                throw new Failure(NOT_FOUND, "No approved transaction for token_id " + token);
            }
        }
        double amount = "STORE".equals(type) ? 0d : amount(p, "transaction_amount");
        if (!"STORE".equals(type) && amount <= 0) throw new Failure(INVALID_FIELD, "transaction_amount must be more than 0");
        if ("FORCE".equals(type)) required(p, "authorization_code");

        String id = p.containsKey("transaction_id") && !p.containsKey("token_id") ? p.get("transaction_id") : newId();
        if (transactions.containsKey(id)) throw new Failure(INVALID_FIELD, "transaction_id " + id + " is already used");
        Map<String, Object> t = record(id, type, tender, amount, approving, "FORCE".equals(type) ? p.get("authorization_code") : null);
        tenders.put(id, tender);
        return t;
    }

    private Map<String, Object> followUp(String type, Map<String, String> p) throws Failure {
        String token = required(p, "token_id");
        Map<String, Object> original = transactions.get(token);
        if (original == null) throw new Failure(NOT_FOUND, "No transaction " + token);
        String originalType = (String) original.get("transaction_type");
        boolean capture = "CAPTURE".equals(type);
        if (!Boolean.TRUE.equals(original.get("transaction_approved"))
                || (capture ? !"AUTHORIZATION".equals(originalType) : !"SALE".equals(originalType) && !"CAPTURE".equals(originalType) && !"FORCE".equals(originalType))) {
            throw new Failure(INVALID_FIELD, "Transaction " + token + " (" + originalType + ") cannot take a " + type);
        }
        double available = (Double) original.get("transaction_amount") - (Double) original.getOrDefault(capture ? "captured_amount" : "refunded_amount", 0d);
        double amount = p.containsKey("transaction_amount") ? amount(p, "transaction_amount") : available;
        if (amount <= 0 || amount > available + 0.001) {
            throw new Failure(INVALID_FIELD, "transaction_amount must be more than 0 and at most " + available);
        }
        Map<String, String> tender = tenders.get(token);
        Map<String, Object> t = record(newId(), type, tender, amount, approving, null);
        t.put("reference_id", token);
        tenders.put((String) t.get("transaction_id"), tender);
        if (approving) {
            original.put(capture ? "captured_amount" : "refunded_amount", (Double) original.getOrDefault(capture ? "captured_amount" : "refunded_amount", 0d) + amount);
            original.put("action_date", day(new Date()));
        }
        return t;
    }

    private Map<String, String> tender(Map<String, String> p) throws Failure {
        Map<String, String> tender = new LinkedHashMap<>();
        String type = p.get("tender_type");
        tender.put("tender_type", type);
        if ("CARD".equals(type)) {
            String number = p.get("card_number"), tracks = p.get("card_tracks");
            if (empty(number) && empty(tracks)) throw new Failure(MISSING_FIELD, "card_number or card_tracks is required");
            if (!empty(number) && !luhn(number)) throw new Failure(INVALID_FIELD, "card_number is not a valid card number");
            if (empty(tracks)) {
                String exp = required(p, "card_expiration");
                if (!exp.matches("\\d{4}")) throw new Failure(INVALID_FIELD, "card_expiration must be MMYY");
            }
            tender.put("card_brand", p.getOrDefault("card_type", ""));
            tender.put("last4", empty(number) ? "" : number.substring(number.length() - 4));
            tender.put("card_expiration", p.getOrDefault("card_expiration", ""));
            tender.put("avs_response", empty(p.get("zip")) ? "_" : "Y");
        } else if ("ACH".equals(type)) {
            required(p, "ach_account_type");
            required(p, "bank_account_number");
            required(p, "bank_routing_number");
        } else {
            throw new Failure(INVALID_FIELD, "Unknown tender_type " + type);
        }
        for (String key : new String[] {"first_name", "last_name", "street_address1", "street_address2", "city", "state", "zip", "phone", "email"}) {
            if (p.containsKey(key)) tender.put(key, p.get(key));
        }
        return tender;
    }

    private Map<String, Object> record(String id, String type, Map<String, String> tender, double amount, boolean approved, String authCode) {
        Map<String, Object> t = new LinkedHashMap<>();
        Date now = new Date();
        t.put("transaction_id", id);
        t.put("transaction_type", type);
        t.put("transaction_amount", amount);
        t.put("transaction_approved", approved);
        t.put("authorization_code", approved ? (authCode != null ? authCode : String.format("%06d", nextId % 1000000)) : "");
        t.put("authorization_message", approved ? "APPROVED" : "DECLINED");
        t.put("transaction_timestamp", format("yyyy-MM-dd HH:mm:ss", now));
        t.put("transaction_date", day(now));
        t.put("action_date", day(now));
        if (tender != null) t.putAll(tender);
        transactions.put(id, t);
        return t;
    }

    /* tsapi */

    private Map<String, Object> status(Map<String, String> p) throws Failure {
        String action = required(p, "action");
        Map<String, Object> reply = new LinkedHashMap<>();
        if ("GET_TRANSACTION_ID".equals(action)) {
            reply.put("transaction_id", newId());
            reply.put("found", false);
        } else if ("GET_TRANSACTION_STATUS".equals(action)) {
            String id = required(p, "transaction_id");
            Map<String, Object> t = transactions.get(id);
            if (t != null) reply.putAll(t);
            reply.put("transaction_id", id);
            reply.put("found", t != null);
        } else {
            throw new Failure(INVALID_FIELD, "Unknown action " + action);
        }
        return reply;
    }

    /* slapi */

    private Map<String, Object> recurring(Map<String, String> p) throws Failure {
        String action = required(p, "action");
        if ("SETUP".equals(action)) {
            String token = required(p, "token_id");
            Map<String, Object> t = transactions.get(token);
            if (t == null || !Boolean.TRUE.equals(t.get("transaction_approved"))) {
                throw new Failure(NOT_FOUND, "No approved transaction for token_id " + token);
            }
            if (!approving) throw new Failure(DECLINED, "Recurring payment declined");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("recurring_id", "R" + newId());
            r.put("token_id", token);
            r.put("start_date", day(new Date()));
            r.put("status", "ENABLED");
            r.put("recurring_payments_remaining", null);
            r.put("label", "");
            edit(r, p, true);
            schedules.put((String) r.get("recurring_id"), r);
            return r;
        }
        String id = required(p, "recurring_id");
        Map<String, Object> r = schedules.get(id);
        if (r == null) throw new Failure(NOT_FOUND, "No recurring payment " + id);
        if ("EDIT".equals(action)) {
            edit(r, p, false);
        } else if ("CANCEL".equals(action)) {
            schedules.remove(id);
            r.put("status", "DISABLED");
            r.put("recurring_payments_remaining", 0);
        } else if (!"GET_DETAILS".equals(action)) {
            throw new Failure(INVALID_FIELD, "Unknown action " + action);
        }
        return r;
    }

    private void edit(Map<String, Object> r, Map<String, String> p, boolean setup) throws Failure {
        if (setup || p.containsKey("recurring_payment_amount")) {
            double amount = amount(p, "recurring_payment_amount");
            if (amount <= 0) throw new Failure(INVALID_FIELD, "recurring_payment_amount must be more than 0");
            r.put("recurring_payment_amount", amount);
        }
        if (setup || p.containsKey("recurring_schedule")) {
            String schedule = required(p, "recurring_schedule");
            if (months(schedule) == 0 && days(schedule) == 0) throw new Failure(INVALID_FIELD, "Unknown recurring_schedule " + schedule);
            r.put("recurring_schedule", schedule);
        }
        if (p.containsKey("recurring_payments_remaining")) {
            r.put("recurring_payments_remaining", Integer.parseInt(p.get("recurring_payments_remaining")));
        }
        if (p.containsKey("status")) {
            if (!p.get("status").matches("ENABLED|DISABLED")) throw new Failure(INVALID_FIELD, "Unknown status " + p.get("status"));
            r.put("status", p.get("status"));
        }
        if (p.containsKey("label")) r.put("label", p.get("label"));
        if (p.containsKey("start_date")) {
            if (!p.get("start_date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Failure(INVALID_FIELD, "start_date must be yyyy-MM-dd");
            r.put("start_date", p.get("start_date"));
        }
        String schedule = (String) r.get("recurring_schedule");
        Object remaining = r.get("recurring_payments_remaining");
        r.put("recurring_schedule_description", String.format(Locale.US, "%s payments of %.2f%s", schedule,
                (Double) r.get("recurring_payment_amount"), remaining == null ? " until cancelled" : ", " + remaining + " remaining"));
        r.put("next_recurring_payment_date", nextPayment((String) r.get("start_date"), schedule));
    }

    private static String nextPayment(String start, String schedule) throws Failure {
        Calendar next = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        try {
            next.setTime(utc("yyyy-MM-dd").parse(start));
        } catch (java.text.ParseException e) {
            throw new Failure(INVALID_FIELD, "start_date must be yyyy-MM-dd");
        }
        String today = day(new Date());
        while (day(next.getTime()).compareTo(today) < 0) {
            next.add(Calendar.MONTH, months(schedule));
            next.add(Calendar.DAY_OF_MONTH, days(schedule));
        }
        return day(next.getTime());
    }

    private static int months(String schedule) {
        switch (schedule) {
            case "MONTHLY": return 1;
            case "QUARTERLY": return 3;
            case "SEMIANNUALLY": return 6;
            case "ANNUALLY": return 12;
            default: return 0;
        }
    }

    private static int days(String schedule) {
        switch (schedule) {
            case "DAILY": return 1;
            case "WEEKLY": return 7;
            case "BIWEEKLY": return 14;
            default: return 0;
        }
    }

    /* rsapi */

    private String report(Map<String, String> p) throws Failure {
        String format = p.getOrDefault("response_format", "json");
        String transactionDate = p.get("transaction_date"), actionDate = p.get("action_date"), tenderType = p.get("tender_type");
        if (transactionDate == null && actionDate == null) {
            // Without dates the report covers yesterday.
            transactionDate = day(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : transactions.values()) {
            if (transactionDate != null && !transactionDate.equals(t.get("transaction_date"))) continue;
            if (actionDate != null && !actionDate.equals(t.get("action_date"))) continue;
            if (tenderType != null && !tenderType.equals(t.get("tender_type"))) continue;
            if ("SETTLE-BATCH".equals(t.get("transaction_type"))) continue;
            rows.add(t);
        }
        if ("json".equals(format)) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("transactions", rows);
            return json(reply);
        }
        if (!"csv".equals(format)) throw new Failure(INVALID_FIELD, "Unsupported response_format " + format);
        String[] columns = {"transaction_id", "transaction_type", "tender_type", "transaction_amount", "transaction_approved",
                "authorization_code", "transaction_timestamp", "card_brand", "last4", "reference_id"};
        StringBuilder csv = new StringBuilder(String.join(",", columns)).append('\n');
        for (Map<String, Object> t : rows) {
            for (int i = 0; i < columns.length; i++) {
                Object v = t.get(columns[i]);
                csv.append(i == 0 ? "" : ",").append(v == null ? "" : v);
            }
            csv.append('\n');
        }
        return csv.toString();
    }

    /* helpers */

    private String newId() {
        return String.valueOf(nextId++);
    }

    /** A declined payment comes back with its transaction and a declined error. */
    private static Map<String, Object> declined(Map<String, Object> t) {
        if (!Boolean.FALSE.equals(t.get("transaction_approved"))) return t;
        Map<String, Object> out = new LinkedHashMap<>(t);
        error(out, new Failure(DECLINED, "Transaction declined"));
        return out;
    }

    private static void error(Map<String, Object> reply, Failure f) {
        reply.put("error", true);
        reply.put("error_code", f.code);
        reply.put("error_msg", f.getMessage());
    }

    private String json(Map<String, Object> reply) {
        Map<String, Object> out = new LinkedHashMap<>(reply);
        out.putIfAbsent("error", false);
        try {
            return JSON.writeValueAsString(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (empty(value)) throw new Failure(MISSING_FIELD, "The " + key + " field is required");
        return value;
    }

    private static double amount(Map<String, String> p, String key) throws Failure {
        try {
            return Double.parseDouble(required(p, key));
        } catch (NumberFormatException e) {
            throw new Failure(INVALID_FIELD, key + " is not a number");
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String format(String pattern, Date date) {
        return utc(pattern).format(date);
    }

    private static String day(Date date) {
        return format("yyyy-MM-dd", date);
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        Map<String, String> params = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** Runs the stand-in until killed, printing its host. */
    public static void main(String[] args) throws Exception {
        GatewayStandIn gateway = start();
        System.out.println("Gateway stand-in on https://" + gateway.host() + " (-Dbritebex.server.certification=" + gateway.host() + ")");
        Thread.currentThread().join();
    }
}
