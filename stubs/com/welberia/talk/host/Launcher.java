// Stand-in for an Android device that runs the app: starts the app under the Robolectric host and runs a script of user steps on it, printing what each step shows.
package com.welberia.talk.host;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Usage: Launcher step; step; ... where a step is one of
 * start Activity [ACTION [type|- [text or link]]], type view [=] text-or-value, click view, menu id, swipe row, back,
 * allow, deny, notification [button], shortcut, nodata, noengine, wait ms, serve folder, print.
 * A view is named by its id, its text, its hint or its description (a name with spaces is followed by " = "); {server} stands for the served folder's address.
 */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("talk.script", String.join(" ", args));
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w411dp-h891dp", shadows = {NodeWebView.class, SpeakingEngine.class})
    public static class Session {
        private String server = "";

        @Test
        public void run() throws Exception {
            Device device = new Device();
            for (String step : System.getProperty("talk.script", "start MainActivity; print").split(";")) {
                step = step.trim().replace("{server}", server);
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                String[] words = step.split("\\s+", 2);
                String rest = words.length > 1 ? words[1] : "";
                switch (words[0]) {
                    case "start":
                        String[] parts = rest.split("\\s+", 4);
                        Intent intent = new Intent();
                        if (parts.length > 1) intent.setAction(parts[1].contains(".") ? parts[1] : "android.intent.action." + parts[1]);
                        String type = parts.length > 2 && !parts[2].equals("-") ? parts[2] : null;
                        if (Intent.ACTION_VIEW.equals(intent.getAction()) && parts.length > 3) {
                            intent.setDataAndType(android.net.Uri.parse(parts[3]), type);
                        } else {
                            intent.setType(type);
                            if (parts.length > 3) intent.putExtra(Intent.ACTION_PROCESS_TEXT.equals(intent.getAction())
                                    ? Intent.EXTRA_PROCESS_TEXT : Intent.EXTRA_TEXT, parts[3]);
                        }
                        device.start(parts[0], intent);
                        break;
                    case "type":
                        String[] target = rest.contains(" = ") ? rest.split(" = ", 2) : rest.split("\\s+", 2);
                        device.type(target[0], target.length > 1 ? target[1] : "");
                        break;
                    case "click": device.click(rest); break;
                    case "menu": device.menu(rest); break;
                    case "swipe": device.swipe(Integer.parseInt(rest)); break;
                    case "back": device.back(); break;
                    case "allow": device.permission(true); break;
                    case "deny": device.permission(false); break;
                    case "notification": device.notification(rest); break;
                    case "shortcut": device.shortcut(); break;
                    case "nodata": device.voiceData = false; break;
                    case "noengine": device.engine = false; break;
                    case "wait": device.pass(Long.parseLong(rest)); break;
                    case "serve": server = serve(Paths.get(rest)); System.out.println("  serving " + rest + " at " + server); break;
                    case "print": device.print(); break;
                    default: throw new IllegalArgumentException("Unknown step: " + step);
                }
            }
        }

        /** Serves a folder's files on this machine and gives its address. */
        public static String serve(final Path folder) throws IOException {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            http.createContext("/", exchange -> {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file);
                    String name = file.toString();
                    exchange.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf"
                            : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            http.start();
            return "http://localhost:" + http.getAddress().getPort();
        }
    }
}
