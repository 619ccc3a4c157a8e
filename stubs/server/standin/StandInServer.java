// Stand-in server: stands in for the app's content, account, net-video and mail servers on this machine.
//
// Start from the repo root:  java stubs/server/standin/StandInServer.java [httpPort] [smtpPort] [contentDir] [mailDir]
// (defaults 8808, 2525, stubs/server/content, target/mail). From tests (stubs/server is a test source root):
//     StandInServer server = StandInServer.start(8808, 2525, "stubs/server/content", "target/mail");
//     ...
//     server.stop();
// (StandInServer.start() takes the defaults.) One server runs in a process at a time: start() first stops
// one that is still running (a test class that left it, under any of Robolectric's class loaders), and
// stop() returns once the ports are free and every mail connection is closed.
//
// HTTP on 127.0.0.1:httpPort (GET; HEAD gives the headers only):
//   /<path>         a file of the content folder, as it is ("Range: bytes=N-" or "N-M" gives a 206 part).
//   /<name>         a sub-folder content/<name>/ is sent as a ZIP of its files (entry names relative to it).
//   /<page>.php     when no such file exists: the account server. The query parameter `info` carries a
//                   registration as UTF-8 `key=value` lines (or `&`-separated pairs), `account` required
//                   (name, password, grade, city kept too). Answers JSON {"result":N}: 1 registered,
//                   2 account already registered, 0 no account given. Accounts live in memory.
//   anything else   404.
// The net-video list page is content/listVideo.php (a plain HTML file, served as one).
// SMTP on 127.0.0.1:smtpPort: takes HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT (no AUTH, no TLS) and
// writes each message, as received, to <mailDir>/mail-<millis>-<n>.eml.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class StandInServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /**
     * The platform MBean of the server running in this process, whose operation "run" stops it: a
     * static field would not do, as each Robolectric sandbox loads this class anew.
     */
    private static final String RUNNING = "standin:type=StandInServer";

    private final Path content;
    private final Path mailDir;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool(StandInServer::daemon);
    private final ServerSocket smtp;
    private final Thread mailAcceptor = daemon(this::acceptMail);
    /** The mail connections open now. */
    private final Set<Socket> mailClients = ConcurrentHashMap.newKeySet();
    private final Runnable stopper = this::stop;
    private boolean stopped;
    /** Registered accounts: account -> its registration fields. */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger mailCount = new AtomicInteger();

    private StandInServer(int httpPort, int smtpPort, String contentDir, String mailDir) throws IOException {
        this.content = Paths.get(contentDir).toAbsolutePath().normalize();
        this.mailDir = Paths.get(mailDir);
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(httpThreads);
        smtp = new ServerSocket();
        try {
            smtp.setReuseAddress(true);
            smtp.bind(new InetSocketAddress(local, smtpPort), 50);
        } catch (IOException e) {
            smtp.close();
            http.stop(0);
            httpThreads.shutdownNow();
            throw e;
        }
    }

    public static StandInServer start() throws IOException {
        return start(8808, 2525, "stubs/server/content", "target/mail");
    }

    public static synchronized StandInServer start(int httpPort, int smtpPort, String contentDir, String mailDir)
            throws IOException {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName running = new ObjectName(RUNNING);
            if (beans.isRegistered(running)) {
                System.err.println("Stand-in server: stopping the one left running");
                beans.invoke(running, "run", null, null);
            }
            StandInServer server = new StandInServer(httpPort, smtpPort, contentDir, mailDir);
            server.http.start();
            server.mailAcceptor.start();
            beans.registerMBean(new StandardMBean(server.stopper, Runnable.class), running);
            return server;
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops both servers and closes the open mail connections; the ports are free on return. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(RUNNING));
        } catch (JMException alreadyStopped) {
        }
        try {
            smtp.close();
        } catch (IOException ignored) {
        }
        for (Socket client : mailClients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        http.stop(0);
        httpThreads.shutdownNow();
        try {
            mailAcceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8808;
        int smtpPort = args.length > 1 ? Integer.parseInt(args[1]) : 2525;
        String contentDir = args.length > 2 ? args[2] : "stubs/server/content";
        String mailDir = args.length > 3 ? args[3] : "target/mail";
        start(httpPort, smtpPort, contentDir, mailDir);
        System.out.println("Stand-in server: http://127.0.0.1:" + httpPort + "/ serving " + contentDir
                + ", SMTP 127.0.0.1:" + smtpPort + " into " + mailDir);
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "standin");
        thread.setDaemon(true);
        return thread;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Path file = content.resolve(path.substring(1)).normalize();
            if (!file.startsWith(content)) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (Files.isRegularFile(file)) {
                sendFile(ex, Files.readAllBytes(file), type(path));
            } else if (Files.isDirectory(file) && !file.equals(content)) {
                sendFile(ex, zip(file), "application/zip");
            } else if (path.endsWith(".php")) {
                String info = query(ex.getRequestURI().getRawQuery()).get("info");
                String json = "{\"result\":" + register(info) + "}";
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static String type(String path) {
        return path.endsWith(".php") || path.endsWith(".htm") || path.endsWith(".html")
                ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    /** Sends the bytes whole, or the part that a "Range: bytes=N-[M]" header asks for. */
    private static void sendFile(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, type, body);
            return;
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), body.length);
        int to = m.group(2).isEmpty() ? body.length - 1
                : (int) Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(body, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The files under dir as a ZIP archive, entry names relative to dir with '/' separators. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        return pairs(raw == null ? "" : raw, "&", true);
    }

    /** Splits "k=v" items on the separator pattern; decodes percent escapes when asked. */
    private static Map<String, String> pairs(String text, String separator, boolean decode) {
        Map<String, String> map = new HashMap<>();
        for (String item : text.split(separator)) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                String key = item.substring(0, eq).trim();
                String value = item.substring(eq + 1);
                map.put(decode ? URLDecoder.decode(key, StandardCharsets.UTF_8) : key,
                        decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value.trim());
            }
        }
        return map;
    }

    /** Registers the account that info names: 1 new, 2 already registered, 0 no account. */
    private int register(String info) {
        if (info == null) {
            return 0;
        }
        Map<String, String> fields = pairs(info, "[\r\n&]+", false);
        String account = fields.get("account");
        if (account == null || account.isEmpty()) {
            return 0;
        }
        return accounts.putIfAbsent(account, fields) == null ? 1 : 2;
    }

    // ---- SMTP ----

    private void acceptMail() {
        while (!smtp.isClosed()) {
            try {
                Socket socket = smtp.accept();
                mailClients.add(socket);
                if (smtp.isClosed()) {
                    socket.close(); // stop() has closed the connections already
                }
                daemon(() -> converse(socket)).start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void converse(Socket socket) {
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                     StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            reply(out, "220 127.0.0.1 stand-in SMTP");
            boolean envelope = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String verb = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
                switch (verb) {
                    case "HELO":
                    case "EHLO":
                    case "NOOP":
                        reply(out, "250 OK");
                        break;
                    case "MAIL":
                        envelope = true;
                        reply(out, "250 OK");
                        break;
                    case "RCPT":
                        reply(out, envelope ? "250 OK" : "503 MAIL first");
                        break;
                    case "RSET":
                        envelope = false;
                        reply(out, "250 OK");
                        break;
                    case "DATA":
                        if (!envelope) {
                            reply(out, "503 MAIL first");
                            break;
                        }
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        StringBuilder mail = new StringBuilder();
                        for (String l = in.readLine(); l != null && !l.equals("."); l = in.readLine()) {
                            mail.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
                        }
                        Files.createDirectories(mailDir);
                        Path file = mailDir.resolve("mail-" + System.currentTimeMillis() + "-"
                                + mailCount.incrementAndGet() + ".eml");
                        Files.write(file, mail.toString().getBytes(StandardCharsets.UTF_8));
                        envelope = false;
                        reply(out, "250 OK");
                        break;
                    case "QUIT":
                        reply(out, "221 Bye");
                        return;
                    default:
                        reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            mailClients.remove(socket);
        }
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
