// Stand-in for the server that receives the invoices and the log files (it can't be had here):
// a small working replacement that stores what it receives in a folder, one folder per customer.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class InvoiceServer {

    private final File folder;
    private final HttpServer server;

    /** Listens on 127.0.0.1 only; port 0 takes a free port. */
    public InvoiceServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String func = exchange.getRequestHeaders().getFirst("func");
        String customer = exchange.getRequestHeaders().getFirst("customer_id");
        String key = exchange.getRequestHeaders().getFirst("crypt_key");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int result;
        String header;
        String text;
        if (customer == null || customer.isEmpty() || key == null || key.isEmpty()) {
            result = 300;
            header = "Not accepted";
            text = "customer_id and crypt_key are required.";
        } else if ("log_file".equals(func)) {
            File stored = store(customer, "log-" + System.currentTimeMillis() + ".txt", body);
            result = 200;
            header = "Log file received";
            text = "Stored the log file as " + stored.getName() + " for " + customer + ".";
        } else {
            byte[] pdf = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (pdf == null || !new String(pdf, 0, Math.min(4, pdf.length), StandardCharsets.ISO_8859_1).equals("%PDF")) {
                result = 300;
                header = "Not a PDF";
                text = "The part 'file' is missing or is not a PDF.";
            } else {
                String name = sha256(pdf) + ".pdf";
                boolean sentBefore = new File(new File(folder, customer), name).exists();
                store(customer, name, pdf);
                result = sentBefore ? 201 : 200;
                header = sentBefore ? "Invoice received before" : "Invoice received";
                text = (sentBefore ? "The same invoice was sent before; stored again as " : "Stored the invoice as ")
                        + name + " (" + pdf.length + " bytes) for " + customer + ".";
            }
        }
        System.out.println(func + " " + customer + ": " + result + " " + text);
        byte[] answer = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("sync_result", String.valueOf(result));
        exchange.getResponseHeaders().set("sync_header_text", header);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private File store(String customer, String name, byte[] content) throws IOException {
        File customerFolder = new File(folder, customer);
        customerFolder.mkdirs();
        File file = new File(customerFolder, name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** The content of the multipart part named "file", found by the boundary of the Content-Type. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd != -1 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String sha256(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments: port and folder. */
    public static void main(String[] args) throws IOException {
        InvoiceServer server = new InvoiceServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Listening on 127.0.0.1:" + server.getPort() + ", storing in " + args[1]);
    }
}
