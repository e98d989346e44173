/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The chart page over plain HTTP (entry A: port 20048 = trading port + 8): GET /xchart.html serves a small page that
 * stands in for the server's chart page. It asks the app's bridge AndroidChart for the candles of the code in its
 * query and lists every candle it receives (responseQueryCandleStickData) and every trade (receiveTrade) as rows.
 * GET / serves a short index page (the environment's home page points there). Anything else is 404.
 */
package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class ChartHttp {
    static final String PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">\n"
            + "<title>xchart (stand-in)</title>\n"
            + "<style>body{font-family:sans-serif;font-size:13px;margin:6px}table{border-collapse:collapse;width:100%}"
            + "td,th{border:1px solid #ccc;padding:2px 4px;text-align:right}th{background:#eee}</style></head>\n"
            + "<body>\n"
            + "<p id=\"standin\"><b>Stand-in chart page.</b> This page stands in for the trading server's chart page: it"
            + " lists the candles and trades the app hands it through the AndroidChart bridge.</p>\n"
            + "<p>Code: <span id=\"code\"></span> <span id=\"info\"></span></p>\n"
            + "<table id=\"candles\"><thead><tr><th>time</th><th>open</th><th>high</th><th>low</th><th>close</th>"
            + "<th>volume</th></tr></thead><tbody></tbody></table>\n"
            + "<p>Trades</p>\n"
            + "<table id=\"trades\"><thead><tr><th>time</th><th>price</th><th>volume</th></tr></thead><tbody></tbody></table>\n"
            + "<script>\n"
            + "var q = new URLSearchParams(location.search);\n"
            + "var code = q.get('code') || '';\n"
            + "var interval = q.get('interval') || '10';\n"
            + "document.getElementById('code').textContent = code;\n"
            + "function cell(tr, text) { var td = document.createElement('td'); td.textContent = text; tr.appendChild(td); }\n"
            + "function stamp(s) { return new Date(s * 1000).toLocaleString(); }\n"
            + "window.addEventListener('responseQueryCandleStickData', function (e) {\n"
            + "  var d = e.detail || {};\n"
            + "  document.getElementById('info').textContent = (d['periodType:'] || '') + ' ' + (d['nPeriod:'] || '')"
            + " + ', ' + (d['count:'] || 0) + ' candles';\n"
            + "  var body = document.querySelector('#candles tbody');\n"
            + "  body.innerHTML = '';\n"
            + "  (d.nodeArray || []).forEach(function (c) {\n"
            + "    var tr = document.createElement('tr');\n"
            + "    cell(tr, stamp(c.time)); cell(tr, c.open); cell(tr, c.high); cell(tr, c.low); cell(tr, c.close);"
            + " cell(tr, c.volume);\n"
            + "    body.appendChild(tr);\n"
            + "  });\n"
            + "});\n"
            + "window.addEventListener('receiveTrade', function (e) {\n"
            + "  var t = e.detail || {};\n"
            + "  if (t.code !== code) return;\n"
            + "  var body = document.querySelector('#trades tbody');\n"
            + "  var tr = document.createElement('tr');\n"
            + "  cell(tr, stamp(t.tradeTime)); cell(tr, t.tradePrice); cell(tr, t.tradeVolume);\n"
            + "  body.insertBefore(tr, body.firstChild);\n"
            + "  while (body.rows.length > 20) body.deleteRow(body.rows.length - 1);\n"
            + "});\n"
            + "if (window.AndroidChart) {\n"
            + "  AndroidChart.queryAllSymbols();\n"
            + "  AndroidChart.requestCode(code);\n"
            + "  AndroidChart.queryCandleStickData(code, interval, false, 100, Math.floor(Date.now() / 1000));\n"
            + "} else {\n"
            + "  document.getElementById('info').textContent = '(no AndroidChart bridge)';\n"
            + "}\n"
            + "window.addEventListener('beforeunload', function () { if (window.AndroidChart) AndroidChart.leaveCode(code); });\n"
            + "</script>\n"
            + "</body></html>\n";

    static final String INDEX = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>stand-in</title></head><body>"
            + "<p>Stand-in trading server (it stands in for the real one). Chart page: <a href=\"/xchart.html\">xchart.html</a>"
            + "</p></body></html>\n";

    private final TradingServer server;
    private final ServerSocket socket;
    private volatile boolean stopped;

    private ChartHttp(TradingServer server, ServerSocket socket) {
        this.server = server;
        this.socket = socket;
    }

    static ChartHttp start(TradingServer server, String host, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        ChartHttp http = new ChartHttp(server, s);
        Thread t = new Thread(http::accept, "stub-" + server.letter + "-http");
        t.setDaemon(true);
        t.start();
        return http;
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void accept() {
        while (!stopped) {
            try (Socket c = socket.accept()) {
                serve(c);
            } catch (IOException e) {
                if (!stopped) {
                    server.log("http: " + e.getMessage());
                }
            }
        }
    }

    private void serve(Socket c) throws IOException {
        c.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String header;
        do {
            header = in.readLine();
        } while (header != null && !header.isEmpty());
        String[] parts = line.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        int q = path.indexOf('?');
        String file = q < 0 ? path : path.substring(0, q);
        String body;
        String status;
        if (!method.equals("GET") && !method.equals("HEAD")) {
            status = "405 Method Not Allowed";
            body = "";
        } else if (file.equals("/xchart.html")) {
            status = "200 OK";
            body = PAGE;
        } else if (file.equals("/") || file.equals("/index.html")) {
            status = "200 OK";
            body = INDEX;
        } else {
            status = "404 Not Found";
            body = "<html><body>not found</body></html>\n";
        }
        server.log("http: " + method + " " + path + " -> " + status);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = c.getOutputStream();
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + b.length
                + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) {
            out.write(b);
        }
        out.flush();
    }
}
