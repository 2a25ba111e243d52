/*
 * Stand-in for the fleet's dispatch server, the one the app reaches at DeviceDB.getServer(): a
 * socket.io endpoint (Engine.IO 3, as socket.io-client 1.0.0 speaks it) at /socket.io/ and the REST
 * calls of QUpWebServiceApi under /api/, on one Jetty server on 127.0.0.1. Replies are computed by
 * DispatchState from what the app sent and from the data file; pushes go out when a test or the
 * start asks for them.
 */
package com.mivitra.taxidriver.standin;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.EngineIoSocket;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.http.pathmap.ServletPathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class DispatchServer {

    /** Events the app listens to as pushes: a request of the same name is never echoed back. */
    private static final List<String> PUSH_EVENTS = java.util.Arrays.asList("rqJob", "rqJobPre", "assignedJob",
            "cancel", "chat", "ack", "complete", "accepted", "continue", "incident", "wrongPax",
            "newInbox", "flightNotification", "editBooking", "doAnything");

    private final DispatchState state;
    private final Map<String, SocketIoSocket> driverSockets = new ConcurrentHashMap<>();
    private final Map<String, EngineIoSocket> connections = new ConcurrentHashMap<>();
    private final List<String> received = new ArrayList<>();
    private final AtomicLong pushIds = new AtomicLong();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dispatch-standin");
        t.setDaemon(true);
        return t;
    });
    private Server jetty;
    private EngineIoServer engineIo;
    private String url;
    /** Delay before the booking offered on bookIn goes out; 0 sends none. */
    private volatile long offerOnBookInMs = 1000;

    /** A server on the data file shipped beside this class. */
    public DispatchServer() {
        this(DispatchServer.class.getResourceAsStream("dispatch-data.json"));
    }

    public DispatchServer(InputStream data) {
        this.state = new DispatchState(readAll(data));
    }

    public synchronized DispatchServer start() throws Exception {
        // Short pings: a dropped connection shows on both sides within seconds, as on a phone.
        engineIo = new EngineIoServer(EngineIoServerOptions.newFromDefault().setPingInterval(5000).setPingTimeout(10000));
        SocketIoServer socketIo = new SocketIoServer(engineIo);
        engineIo.on("connection", args -> {
            EngineIoSocket connection = (EngineIoSocket) args[0];
            connections.put(connection.getId(), connection);
            connection.on("close", a -> connections.remove(connection.getId()));
        });
        SocketIoNamespace namespace = socketIo.namespace("/");
        namespace.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            socket.registerAllEventListener((event, eventArgs) -> onEvent(socket, event, eventArgs));
            socket.on("disconnect", a -> driverSockets.values().remove(socket));
        });

        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        final EngineIoServer engine = engineIo;
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                engine.handleRequest(new HttpServletRequestWrapper(request) {
                    @Override
                    public boolean isAsyncSupported() {
                        return false;
                    }
                }, response);
            }
        }), "/socket.io/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                String body = readAll(request.getInputStream());
                JSONObject reply = state.rest(request.getRequestURI(), body.isEmpty() ? new JSONObject() : DispatchState.parse(body));
                synchronized (received) {
                    received.add(request.getRequestURI());
                }
                if (reply == null) {
                    response.sendError(404);
                    return;
                }
                response.setContentType("application/json; charset=utf-8");
                response.getOutputStream().write(reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        }), "/api/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                byte[] image = state.getImage(request.getRequestURI().substring("/images/".length()));
                synchronized (received) {
                    received.add(request.getRequestURI());
                }
                if (image == null) {
                    response.sendError(404);
                    return;
                }
                response.setContentType("image/png");
                response.getOutputStream().write(image);
            }
        }), "/images/*");
        WebSocketUpgradeFilter filter = WebSocketUpgradeFilter.configure(context);
        // Jetty's 64 KB message limit would close the socket on a large request (a drawn signature).
        filter.getFactory().getPolicy().setMaxTextMessageSize(16 * 1024 * 1024);
        filter.addMapping(new ServletPathSpec("/socket.io/*"), (request, response) -> new JettyWebSocketHandler(engine));
        jetty.setHandler(context);
        jetty.start();
        url = "http://127.0.0.1:" + connector.getLocalPort();
        state.imagesUrl = url + "/images/";
        return this;
    }

    public synchronized void stop() throws Exception {
        if (jetty != null) {
            jetty.stop();
            jetty = null;
        }
        timer.shutdownNow();
    }

    /** The base URL for DeviceDB.addTestingInfo(url, fleetCode, ...). */
    public String getUrl() {
        return url;
    }

    public DispatchState getState() {
        return state;
    }

    /** Every socket action and REST path received, in order. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public boolean isDriverConnected(String userId) {
        return driverSockets.containsKey(userId);
    }

    /** How long after bookIn the server offers a booking from its data (0: never). */
    public void setOfferOnBookIn(long delayMs) {
        offerOnBookInMs = delayMs;
    }

    // ===========================================================
    // Socket actions
    // ===========================================================

    private void onEvent(SocketIoSocket socket, String event, Object[] args) {
        SocketIoSocket.ReceivedByLocalAcknowledgementCallback ack = null;
        Object payload = null;
        if (args.length > 0 && args[args.length - 1] instanceof SocketIoSocket.ReceivedByLocalAcknowledgementCallback) {
            ack = (SocketIoSocket.ReceivedByLocalAcknowledgementCallback) args[args.length - 1];
            if (args.length > 1) {
                payload = args[0];
            }
        } else if (args.length > 0) {
            payload = args[0];
        }
        synchronized (received) {
            received.add(event);
        }
        String userId = null;
        for (Map.Entry<String, SocketIoSocket> entry : driverSockets.entrySet()) {
            if (entry.getValue() == socket) {
                userId = entry.getKey();
            }
        }
        DispatchState.Reply reply = state.handle(userId, event, payload);
        if ("register".equals(event) && reply.signedIn != null) {
            driverSockets.put(reply.signedIn, socket);
        }
        if (ack != null) {
            ack.sendAcknowledgement(reply.payload != null ? new Object[]{reply.payload} : new Object[0]);
        }
        if (reply.payload != null) {
            String replyEvent = reply.event != null ? reply.event : event;
            if (reply.event != null || !PUSH_EVENTS.contains(event)) {
                socket.send(replyEvent, reply.payload);
            }
        }
        if (reply.offerAfterBookIn && userId != null && offerOnBookInMs > 0) {
            final String driver = userId;
            timer.schedule(() -> {
                JSONObject offer = state.nextOffer(driver);
                if (offer != null) {
                    send(driver, "rqJob", offer);
                }
            }, offerOnBookInMs, TimeUnit.MILLISECONDS);
        }
        if (reply.closeAfter) {
            timer.schedule(() -> socket.disconnect(true), 200, TimeUnit.MILLISECONDS);
        }
    }

    private boolean send(String userId, String event, Object payload) {
        SocketIoSocket socket = driverSockets.get(userId);
        if (socket == null) {
            return false;
        }
        socket.send(event, payload);
        return true;
    }

    /** Pushes that the app acknowledges carry {id, info}; the id comes back in an "ack". */
    private boolean sendWithId(String userId, String event, JSONObject info) {
        JSONObject push = DispatchState.o("id", event + "-" + pushIds.incrementAndGet(), "info", info);
        return send(userId, event, push);
    }

    // ===========================================================
    // Pushes (each returns false when the driver has no socket)
    // ===========================================================

    /** Offers the booking to the driver now (rqJob); the app answers accept, deny or nothing. */
    public boolean offerJob(String userId, String bookId) {
        JSONObject offer = state.offer(userId, bookId);
        return offer != null && send(userId, "rqJob", offer);
    }

    /** Offers a reservation (rqJobPre); the app answers acceptPre. */
    public boolean offerPreBooking(String userId, String bookId) {
        JSONObject offer = state.offer(userId, bookId);
        return offer != null && send(userId, "rqJobPre", offer);
    }

    /** Assigns the booking to the driver by dispatch (assignedJob). */
    public boolean assignJob(String userId, String bookId) {
        JSONObject booking = state.assign(userId, bookId);
        return booking != null && sendWithId(userId, "assignedJob", booking);
    }

    /** The passenger or the dispatcher cancels the booking. */
    public boolean cancelJob(String userId, String bookId, String canceller) {
        JSONObject info = state.cancelByOthers(bookId, canceller);
        return info != null && sendWithId(userId, "cancel", info);
    }

    /** A chat message from the passenger; returns its id. */
    public String sendChat(String userId, String bookId, String body) {
        String id = "chat-" + bookId + "-" + System.currentTimeMillis();
        state.recordChat(bookId, id, body, false);
        send(userId, "chat", DispatchState.o("bookId", bookId, "id", id, "body", body));
        return id;
    }

    /** A new inbox message: stored, then pushed as newInbox. */
    public boolean sendInbox(String userId, String subject, String content) {
        JSONObject inbox = state.addInbox(userId, subject, content);
        return send(userId, "newInbox", DispatchState.put(DispatchState.parse(inbox.toString()), "id", inbox.optString("_id")));
    }

    /** The passenger changes the destination (updateDestinationPsg), or the dispatcher (updateDestinationMD). */
    public boolean updateDestination(String userId, String bookId, String address, double lat, double lng, boolean byPassenger) {
        JSONObject destination = state.changeDestination(bookId, address, lat, lng);
        return destination != null && send(userId, byPassenger ? "updateDestinationPsg" : "updateDestinationMD",
                DispatchState.o("bookId", bookId, "destination", destination));
    }

    /** Tells the app the fleet's minimum supported revision (forceUpdate). */
    public boolean forceUpdate(String userId, String minRevision) {
        return send(userId, "forceUpdate", DispatchState.o("minRevSupport", minRevision));
    }

    /** The driver's shift ends (endShift). */
    public boolean endShift(String userId) {
        state.bookOff(userId);
        return send(userId, "endShift", DispatchState.o("userId", userId));
    }

    /**
     * A server message: the next register of the driver is answered with code 10 and this text,
     * and the driver's connection is closed now so the app reconnects and registers.
     */
    public boolean serverMessage(String userId, String message) {
        state.setServerMessage(userId, message);
        return dropConnection(userId);
    }

    /**
     * Closes the driver's connection the way a network loss does (the transport closes, no
     * socket.io disconnect packet), so the app's socket reconnects by itself.
     */
    public boolean dropConnection(String userId) {
        SocketIoSocket socket = driverSockets.get(userId);
        EngineIoSocket connection = socket == null ? null : connections.get(socket.getId());
        if (connection == null) {
            return false;
        }
        connection.close();
        return true;
    }

    /** Kicks the driver out (doAnything/kickOut, with an optional code such as "inActive"). */
    public boolean kickOut(String userId, String code) {
        JSONObject push = DispatchState.o("action", "kickOut");
        if (code != null) {
            DispatchState.put(push, "code", code);
        }
        return send(userId, "doAnything", push);
    }

    /** The same account signed in elsewhere. */
    public boolean duplicatedAccount(String userId) {
        return send(userId, "duplicatedAccount", DispatchState.o("userId", userId));
    }

    /** The dispatcher completed the driver's booking by card (complete with {id, info}). */
    public boolean completeByDispatcher(String userId, String bookId) {
        JSONObject info = state.completeByOthers(userId, bookId);
        return info != null && sendWithId(userId, "complete", info);
    }

    /** The driver is taken out of the queue. */
    public boolean kickOutQueue(String userId) {
        state.leaveQueue(userId);
        return send(userId, "kickOutQueue", DispatchState.o("userId", userId));
    }

    /** The fleet's driver settings changed (changeConfigDrv), sent as the state holds them. */
    public boolean changeConfig(String userId) {
        return send(userId, "changeConfigDrv", state.driverConfig(userId));
    }

    /** The passenger rated the driver's trip. */
    public boolean rate(String userId, boolean like, int stars) {
        return send(userId, "rating", DispatchState.o("like", like, "stars", stars));
    }

    /** Sends any event with its payload, for pushes without a method of their own. */
    public boolean push(String userId, String event, Object payload) {
        return send(userId, event, payload);
    }

    // ===========================================================
    // Pushes through the messaging platform (reach the app in the background): the message data
    // ===========================================================

    /** Assigns the booking to the driver by a push message (action assignedJob). */
    public Map<String, String> assignJobMessage(String userId, String bookId) {
        JSONObject booking = state.assign(userId, bookId);
        return booking == null ? null : message("assignedJob", booking);
    }

    /** A new inbox message by a push message (action newInboxDrv). */
    public Map<String, String> inboxMessage(String userId, String subject, String content) {
        return message("newInboxDrv", state.addInbox(userId, subject, content));
    }

    private static Map<String, String> message(String action, JSONObject data) {
        Map<String, String> message = new java.util.HashMap<>();
        message.put("action", action);
        message.put("data", data.toString());
        return message;
    }

    // ===========================================================

    static String readAll(InputStream in) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in on its own and prints its URL; stops on Enter. */
    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer().start();
        System.out.println(server.getUrl());
        System.in.read();
        server.stop();
    }

    static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
