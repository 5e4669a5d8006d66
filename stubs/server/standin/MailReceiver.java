/*
 * Stand-in for the app's servers (catalogs, cloud, community, news, RSS, licence, mail), for local
 * runs and tests. It is not the real service. This part is a small SMTP receiver (plain, no TLS):
 * HELO/EHLO, AUTH PLAIN/LOGIN (any credentials), MAIL, RCPT, DATA, RSET, NOOP, QUIT. Each message
 * is kept as <mailDir>/<time>-<n>.eml, headed by X-Envelope-From / X-Envelope-To lines.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class MailReceiver {
    private final ServerSocket server;
    private final File dir;
    private final AtomicInteger counter = new AtomicInteger();

    MailReceiver(File dir, String host, int port) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread t = new Thread(this::accept, "standin-smtp");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> session(s), "standin-smtp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void session(Socket s) {
        // ISO-8859-1 keeps every byte as it came, so 8-bit bodies are stored unchanged.
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1)) {
            // SMTP servers should wait at least five minutes for a command (RFC 5321), but this
            // one gives up after 60 seconds of silence, and the timeout ends the session through
            // the caught IOException.
            s.setSoTimeout(60000);
            reply(out, "220 127.0.0.1 stand-in SMTP ready");
            String from = null;
            List<String> to = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                String cmd = w[0].toUpperCase();
                switch (cmd) {
                    case "HELO" -> reply(out, "250 127.0.0.1");
                    case "EHLO" -> reply(out, "250-127.0.0.1\r\n250-AUTH PLAIN LOGIN\r\n250-8BITMIME\r\n250 HELP");
                    case "AUTH" -> {
                        String mech = w.length > 1 ? w[1].toUpperCase() : "";
                        // Credentials are read and dropped, never decoded, and 235 always follows.
                        // A server that checks them (RFC 4954) answers 535 to ones it refuses.
                        if (mech.equals("PLAIN")) {
                            if (w.length < 3) {
                                reply(out, "334 ");
                                in.readLine();
                            }
                        } else if (mech.equals("LOGIN")) {
                            if (w.length < 3) {
                                reply(out, "334 VXNlcm5hbWU6");
                                in.readLine();
                            }
                            reply(out, "334 UGFzc3dvcmQ6");
                            in.readLine();
                        } else {
                            reply(out, "504 Unrecognized authentication type");
                            continue;
                        }
                        reply(out, "235 2.7.0 Authentication successful");
                    }
                    case "MAIL" -> {
                        // MAIL is taken with or without an earlier HELO, EHLO or AUTH, although
                        // SMTP has the client greet first. The address is kept as found, even when
                        // it is empty.
                        from = address(line);
                        to.clear();
                        reply(out, "250 OK");
                    }
                    case "RCPT" -> {
                        if (from == null) {
                            reply(out, "503 MAIL first");
                        } else {
                            to.add(address(line));
                            reply(out, "250 OK");
                        }
                    }
                    case "DATA" -> {
                        if (to.isEmpty()) {
                            reply(out, "503 RCPT first");
                            continue;
                        }
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        StringBuilder msg = new StringBuilder("X-Envelope-From: " + from + "\r\nX-Envelope-To: " + String.join(", ", to) + "\r\n");
                        for (String l; (l = in.readLine()) != null && !l.equals("."); ) {
                            msg.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
                        }
                        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + counter.incrementAndGet() + ".eml";
                        Files.write(new File(dir, name).toPath(), msg.toString().getBytes(StandardCharsets.ISO_8859_1));
                        from = null;
                        to.clear();
                        reply(out, "250 OK kept as " + name);
                    }
                    case "RSET" -> {
                        from = null;
                        to.clear();
                        reply(out, "250 OK");
                    }
                    case "NOOP" -> reply(out, "250 OK");
                    case "QUIT" -> {
                        reply(out, "221 Bye");
                        return;
                    }
                    case "STARTTLS" -> reply(out, "454 TLS not available");
                    default -> reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // client went away
        }
    }

    private static String address(String line) {
        int a = line.indexOf('<'), b = line.indexOf('>', a + 1);
        if (a >= 0 && b > a) return line.substring(a + 1, b);
        int c = line.indexOf(':');
        return c < 0 ? "" : line.substring(c + 1).trim().split("\\s+")[0];
    }

    private static void reply(Writer out, String s) throws IOException {
        out.write(s + "\r\n");
        out.flush();
    }
}
