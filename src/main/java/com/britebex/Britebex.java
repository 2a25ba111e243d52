/*
 * Singleton client that turns payment, recurring-billing and report calls into HTTP requests on
 * one Volley queue running over an OkHttp TLS 1.2 stack. Each public method fills a parameter map,
 * lets RequestUtils.apply add the credentials held by the shared instance, adds its own action or
 * transaction type, wraps the map in the request class for that API and queues it, so results
 * arrive later through the handler. A VolleyError raised while building parameters goes straight
 * to the handler's onErrorResponse, and nothing is queued. Account, key and server are read when
 * each request is built, so changing them affects only later requests.
 */
package com.britebex;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.britebex.models.BritebexTransactionInfo;
import com.britebex.models.RecurringPaymentStatus;
import com.britebex.models.RecurringSchedule;
import com.britebex.models.RecurringTransaction;
import com.britebex.models.Tender;
import com.britebex.network.BritebexRequest;
import com.britebex.network.BritebexResponseHandler;
import com.britebex.network.BritebexSuccessHandler;
import com.britebex.network.PRNGFixes;
import com.britebex.network.QSApiRequest;
import com.britebex.network.RSApiRawRequest;
import com.britebex.network.RSApiRequest;
import com.britebex.network.RequestUtils;
import com.britebex.network.SLApiRequest;
import com.britebex.network.TSApiRequest;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Britebex {
    public static final String VERSION = "1.0";
    public static final String API_VERSION = "3.8";

    /**
     * These credentials are used until getInstance(context, account, key) replaces them.
     */
    public static final String DEFAULT_ACCOUNT = "000000000001";
    public static final String DEFAULT_KEY = "abcdef123456";

    /**
     * Dates are formatted and parsed in UTC, so a timestamp maps to the same UTC day whatever the
     * device's time zone; the pattern carries no time of day.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }};

    /**
     * Created on the first getInstance call and shared by every later caller, together with its
     * credentials and server choice.
     */
    private static Britebex instance;

    private RequestQueue requestQueue;
    private Context context;
    private String accountId = DEFAULT_ACCOUNT, apiKey = DEFAULT_KEY;
    /**
     * Read each time a request is built, so setServer affects only requests made afterwards.
     */
    private BritebexRequest.Server server = BritebexRequest.Server.CERTIFICATION;

    public String getAccountId() {
        return accountId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setServer(BritebexRequest.Server server) {
        this.server = server;
    }

    private Britebex(Context context) {
        // Applied before TlsStack is built below, because building its socket factory seeds a new
        // SecureRandom.
        PRNGFixes.apply();

        // The singleton keeps the application context rather than the caller's, so it does not
        // hold on to a shorter-lived Context.
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context, new TlsStack());
        // Enables comment tolerance on the factory that JacksonReaderRequest hands out, so
        // responses parsed through it may contain comments.
        getJsonFactory().enable(JsonParser.Feature.ALLOW_COMMENTS);
    }

    /**
     * Returns a client with the default socket factory if building the TLS factory fails.
     */
    private OkHttpClient createHttpClient() {
        try {
            OkHttpClient client = new OkHttpClient();
            client.setSslSocketFactory(getTlsSocketFactory());
            return client;
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        return new OkHttpClient();
    }

    /**
     * A Volley stack whose connections are opened by OkHttp, so every queued request uses the
     * client from createHttpClient. It is an inner class because its default constructor calls
     * that method on the enclosing instance.
     */
    public class TlsStack extends HurlStack {
        private final OkUrlFactory urlFactory;

        public TlsStack() {
            this(new OkUrlFactory(createHttpClient()));
        }

        public TlsStack(OkUrlFactory factory) {
            urlFactory = factory;
        }

        @Override protected HttpURLConnection createConnection(URL url) {
            return urlFactory.open(url);
        }
    }

    /**
     * Builds a TLSv1.2 context with key managers from a null key store and with null trust
     * managers, which makes SSLContext.init use the default trust managers. The protocol name is
     * logged at debug level.
     */
    public SSLSocketFactory getTlsSocketFactory()
        throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(null, null);
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2"); 
        Log.d("Context Protocol", sslContext.getProtocol());
        sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * The context is used only when the singleton is first created; later calls ignore it.
     */
    public static Britebex getInstance(Context context) {
        if(instance == null)
            instance = new Britebex(context);
        return instance;
    }

    /**
     * Overwrites the credentials on the shared instance, so every caller's later requests use the
     * new account and key.
     */
    public static Britebex getInstance(Context context, String account, String key) {
        Britebex instance = getInstance(context);
        instance.accountId = account;
        instance.apiKey = key;
        return instance;
    }

    private JsonFactory getJsonFactory() {
        return JacksonReaderRequest.getJsonFactory();
    }

    /* Transaction Methods */

    private void submitTransaction(String type, HashMap<String, String> params, BritebexResponseHandler<BritebexTransaction> handler) {
        RequestUtils.apply(params, instance);
        params.put("transaction_type", type);

        QSApiRequest<BritebexTransaction> request = new QSApiRequest<BritebexTransaction>(server, BritebexTransaction.class, handler, params);
        requestQueue.add(request);
    }

    /**
     * setupPost builds the sale fields from tender, amount, token and overrides. If it throws
     * VolleyError, the handler is called synchronously and no request is queued.
     */
    public void postSale(Tender tender, Double amount, String token, HashMap<String, String> overrides, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            QSApiRequest.setupPost(params, tender, amount, token, overrides);
            submitTransaction("SALE", params, handler);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }
    }

    /**
     * The shorthand overloads below pass null for the tender or for the token, and for overrides,
     * so a sale is made either from card details or from a stored token.
     */
    public void postSale(Tender tender, Double amount, String token, TransactionHandler handler) {
        this.postSale(tender, amount, token, null, handler);
    }

    public void postSale(Tender tender, Double amount, TransactionHandler handler) {
        this.postSale(tender, amount, null, null, handler);
    }

    public void postSale(String token, Double amount, TransactionHandler handler) {
        this.postSale(null, amount, token, null, handler);
    }

    public void postSale(String token, Double amount, HashMap<String, String> overrides, TransactionHandler handler) {
        this.postSale(null, amount, token, overrides, handler);
    }

    public void authorizeCard(Tender tender, Double amount, String token, HashMap<String, String> overrides, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            QSApiRequest.setupPost(params, tender, amount, token, overrides);
            submitTransaction("AUTHORIZATION", params, handler);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }
    }

    /**
     * The same null-filling overloads as postSale, ending in an AUTHORIZATION transaction instead
     * of SALE.
     */
    public void authorizeCard(Tender tender, Double amount, String token, TransactionHandler handler) {
        this.authorizeCard(tender, amount, token, null, handler);
    }

    public void authorizeCard(Tender tender, Double amount, TransactionHandler handler) {
        this.authorizeCard(tender, amount, null, null, handler);
    }

    public void authorizeCard(String token, Double amount, TransactionHandler handler) {
        this.authorizeCard(null, amount, token, null, handler);
    }

    public void authorizeCard(String token, Double amount, HashMap<String, String> overrides, TransactionHandler handler) {
        this.authorizeCard(null, amount, token, overrides, handler);
    }

    /**
     * transactionId goes in setupPost's token argument. Afterwards transaction_amount is removed
     * when amount is null, and reissue is always removed, so neither is sent with a capture even
     * if setupPost added it.
     */
    public void capture(String transactionId, Double amount, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            QSApiRequest.setupPost(params, null, amount, transactionId, null);

            if(amount == null)
                params.remove("transaction_amount");

            params.remove("reissue");

            submitTransaction("CAPTURE", params, handler);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }
    }

    /**
     * Built by hand without setupPost, so it cannot fail before queueing. The amount text comes
     * from String.valueOf: for example, 12.5 gives "12.5" and 10.0 gives "10.0".
     */
    public void refund(String transactionId, Double amount, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token_id", transactionId);

        if(amount != null) params.put("transaction_amount", String.valueOf(amount));

        submitTransaction("REFUND", params, handler);
    }

    public void postCredit(Tender tender, Double amount, String token, HashMap<String, String> overrides, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            QSApiRequest.setupPost(params, tender, amount, token, overrides);
            submitTransaction("CREDIT", params, handler);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }
    }

    /**
     * The authorization code is sent as authorization_code, and no token is passed to setupPost.
     */
    public void force(Tender tender, String auth, Double amount, HashMap<String, String> overrides, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            params.put("authorization_code", auth);
            QSApiRequest.setupPost(params, tender, amount, null, overrides);
            submitTransaction("FORCE", params, handler);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }
    }

    public void store(Tender tender, String token, HashMap<String, String> overrides, TransactionHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            QSApiRequest.setupPost(params, tender, null, token, overrides);
            // A store request carries no amount, whatever setupPost put under transaction_amount.
            params.remove("transaction_amount");
            submitTransaction("STORE", params, handler);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }

    }

    /**
     * Sends no parameters beyond the credentials and the type; BritebexSuccessHandler adapts the
     * SuccessHandler to the transaction response type that submitTransaction expects.
     */
    public void settleBatchTransactions(final SuccessHandler handler) {
        BritebexSuccessHandler proxyHandler = new BritebexSuccessHandler(handler);
        submitTransaction("SETTLE-BATCH", new HashMap<String, String>(), proxyHandler);
    }

    /**
     * Goes to the TS API with action GET_TRANSACTION_ID instead of through submitTransaction, so
     * no transaction_type is set.
     */
    public void reserveTransactionToken(TransactionInfoHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        RequestUtils.apply(params, instance);

        params.put("action", "GET_TRANSACTION_ID");

        TSApiRequest<BritebexTransactionInfo> request = new TSApiRequest<BritebexTransactionInfo>(server, BritebexTransactionInfo.class, handler, params);
        requestQueue.add(request);
    }

    /**
     * Takes the same TS route as reserveTransactionToken, asking for the status of the given
     * token, which is sent as transaction_id.
     */
    public void fetchStatus(String token, TransactionInfoHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        RequestUtils.apply(params, instance);

        params.put("action", "GET_TRANSACTION_STATUS");
        params.put("transaction_id", token);

        TSApiRequest<BritebexTransactionInfo> request = new TSApiRequest<BritebexTransactionInfo>(server, BritebexTransactionInfo.class, handler, params);
        requestQueue.add(request);
    }

    /* Recurring Payments */

    private void submitRecurringTransaction(String action, RecurringTransaction transaction, BritebexResponseHandler<RecurringTransaction> handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        RequestUtils.apply(params, instance);

        params.put("action", action);

        try {
            transaction.apply(params);
            SLApiRequest request = new SLApiRequest(server, handler, params);
            requestQueue.add(request);
        }
        catch (VolleyError e) {
            handler.onErrorResponse(e);
        }
    }

    /**
     * Both create and setup send action SETUP with the token as the transaction token and no
     * recurring token. createRecurringPayment starts ENABLED, while setupRecurringPayment starts
     * DISABLED.
     */
    public void createRecurringPayment(String token, Double amount, RecurringSchedule schedule, Integer length, long start, String description, RecurringTransactionHandler handler) {
        RecurringTransaction transaction = new RecurringTransaction(null, amount, schedule, length, start, description, RecurringPaymentStatus.ENABLED);
        transaction.setTransactionToken(token);
        submitRecurringTransaction("SETUP", transaction, handler);
    }

    public void setupRecurringPayment(String token, Double amount, RecurringSchedule schedule, Integer length, long start, String description, RecurringTransactionHandler handler) {
        RecurringTransaction transaction = new RecurringTransaction(null, amount, schedule, length, start, description, RecurringPaymentStatus.DISABLED);
        transaction.setTransactionToken(token);
        submitRecurringTransaction("SETUP", transaction, handler);
    }

    public void editRecurringPayment(String token, Double amount, RecurringSchedule schedule, Integer length, long start, String description, Boolean enabled, RecurringTransactionHandler handler) {
        RecurringPaymentStatus status = null;

        // A null enabled leaves status null, so the edit passes no status choice to
        // RecurringTransaction; true maps to ENABLED and false to DISABLED.
        if(enabled != null) status = enabled ? RecurringPaymentStatus.ENABLED : RecurringPaymentStatus.DISABLED;
        // Here token fills the first constructor argument, which create and setup leave null while
        // storing their token through setTransactionToken.
        RecurringTransaction transaction = new RecurringTransaction(token, amount, schedule, length, start, description, status);
        submitRecurringTransaction("EDIT", transaction, handler);
    }

    public void fetchRecurringPayment(String token, RecurringTransactionHandler handler) {
        RecurringTransaction transaction = new RecurringTransaction();
        // Fetch and cancel identify the schedule only by its recurring token.
        transaction.setRecurringToken(token);
        submitRecurringTransaction("GET_DETAILS", transaction, handler);
    }

    public void cancelRecurringPayment(String token, final SuccessHandler handler) {
        BritebexSuccessHandler<RecurringTransaction> proxyHandler = new BritebexSuccessHandler<RecurringTransaction>(handler);
        RecurringTransaction transaction = new RecurringTransaction();
        transaction.setRecurringToken(token);
        submitRecurringTransaction("CANCEL", transaction, proxyHandler);
    }

    /* Report Retrieval */

    public void getYesterdaysTransactions(TransactionArrayHandler handler) {
        // All filters are null, so neither date parameter is added.
        this.getTransactionHistory(null, null, null, handler);
    }

    /**
     * Dates are epoch milliseconds, formatted as UTC days by SDF. Any exception while formatting
     * is swallowed, so the request is still sent with whichever date was already added.
     */
    public void getTransactionHistory(Long transactionDate, Long actionDate, String tenderType, TransactionArrayHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        RequestUtils.apply(params, instance);

        try {
            if (transactionDate != null) {
                RequestUtils.optional(params, "transaction_date", SDF.format(new Date(transactionDate)));
            }
            if (actionDate != null) {
                RequestUtils.optional(params, "action_date", SDF.format(new Date(actionDate)));
            }
        } catch (Exception e) {
        }

        RequestUtils.optional(params, "tender_type", tenderType);

        RSApiRequest request = new RSApiRequest(server, handler, params);
        requestQueue.add(request);
    }

    /**
     * Unlike getTransactionHistory, response_format is always sent, and the reply reaches the
     * handler as raw text through RSApiRawRequest.
     */
    public void getTransactionReport(String responseType, Long transactionDate, Long actionDate, String tenderType, RawReportHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        RequestUtils.apply(params, instance);

        params.put("response_format", responseType);

        try {
            if (transactionDate != null) {
                RequestUtils.optional(params, "transaction_date", SDF.format(new Date(transactionDate)));
            }
            if (actionDate != null) {
                RequestUtils.optional(params, "action_date", SDF.format(new Date(actionDate)));
            }
        } catch (Exception e) {
        }

        RequestUtils.optional(params, "tender_type", tenderType);

        RSApiRawRequest request = new RSApiRawRequest(server, handler, params);
        requestQueue.add(request);
    }

    public void saveTransactionReport(String responseType, File output, Long transactionDate, Long actionDate, String tenderType, final SuccessHandler handler) throws FileNotFoundException {
        // The file is opened right away, so a bad path throws here before any request is sent. The
        // stream is closed on every response.
        final FileOutputStream out = new FileOutputStream(output);

        getTransactionReport(responseType, transactionDate, actionDate, tenderType, new RawReportHandler() {
            @Override
            public void onResponse(String response, BritebexError error) {
                // Only a non-null response with no error is written; otherwise the handler gets
                // false along with the error.
                if(response != null && error == null) {
                    boolean written = false;
                    try {
                        // Writes the response in the platform default charset. A write failure
                        // makes the handler get false.
                        out.write(response.getBytes());
                        out.flush();
                        out.close();
                        written = true;
                    } catch (Exception e) {
                        try { out.close(); } catch (Exception ignored) {}
                    }
                    // Here error is always null, so success and a write failure differ only in the
                    // boolean.
                    handler.onResponse(written, error);
                }
                else {
                    try { out.close(); } catch (Exception ignored) {}
                    handler.onResponse(false, error);
                }
            }
        });
    }

    /**
     * Parses a yyyy-MM-dd string as UTC midnight in milliseconds, and text after the date is
     * ignored. Null or unparsable input ends in an exception that is caught below, giving 0.
     */
    public static long getTimestampFrom(String date) {
        long rv = 0;

        try {
            ParsePosition pos = new ParsePosition(0);
            Date fetched = SDF.parse(date, pos);
            rv = fetched.getTime();
        }
        catch(Exception e) {}

        return rv;
    }
}
