/*
 * Replacement for the OSS server, which can't be reached here: a small HTTP server on 127.0.0.1
 * that keeps objects as files under a folder, path-style (/bucket/key). PUT stores the body, or
 * with x-oss-copy-source copies that object; GET returns an object; DELETE removes it. Started
 * with an access key id, it refuses requests signed with another. It checks no signature. With no
 * key id it serves the folder's files as they are, as a plain static file server.
 *
 * Run: java -cp target/classes ossserver.OssServer FOLDER PORT [ACCESS_KEY_ID]
 */
package ossserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class OssServer {
    private final HttpServer server;
    private final File root;
    private final String accessKeyId;

    public OssServer(File root, int port, String accessKeyId) throws IOException {
        this.root = root;
        this.accessKeyId = accessKeyId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the key id prefix of the header is compared, so presigned URLs that carry the
            // signature in the query are refused here, though OSS accepts them.
            if (accessKeyId != null && (auth == null || !auth.startsWith("OSS " + accessKeyId + ":"))) {
                error(ex, 403, "InvalidAccessKeyId", "The access key id does not exist.");
                return;
            }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            // Any bucket name is accepted and made a folder on PUT, where OSS answers NoSuchBucket
            // for a bucket that does not exist.
            File file = new File(root, path);
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                error(ex, 400, "InvalidObjectName", "The object name is not valid.");
                return;
            }
            String copySource = ex.getRequestHeaders().getFirst("x-oss-copy-source");
            switch (ex.getRequestMethod()) {
                case "PUT":
                    file.getParentFile().mkdirs();
                    if (copySource != null) {
                        File src = new File(root, URLDecoder.decode(copySource, "UTF-8"));
                        if (!src.isFile()) {
                            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                            return;
                        }
                        Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><LastModified>"
                                + isoDate(file.lastModified()) + "</LastModified><ETag>\"" + etag(file)
                                + "\"</ETag></CopyObjectResult>";
                        send(ex, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8), null);
                    } else {
                        try (InputStream in = ex.getRequestBody()) {
                            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        send(ex, 200, null, new byte[0], etag(file));
                    }
                    return;
                case "GET":
                    if (!file.isFile()) {
                        error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                        return;
                    }
                    // Always sends application/octet-stream, where OSS returns the Content-Type
                    // stored when the object was put.
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), etag(file));
                    return;
                case "DELETE":
                    file.delete();
                    send(ex, 204, null, null, null);
                    return;
                // HEAD also lands here with 405, while OSS answers HEAD with the object's headers.
                default:
                    error(ex, 405, "MethodNotAllowed", "The method is not allowed.");
            }
        } catch (Exception e) {
            error(ex, 500, "InternalError", String.valueOf(e));
        }
    }

    private static String etag(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static String isoDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        // HostId is fixed to the loopback address, where OSS gives the host the request was sent
        // to.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String etag) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (etag != null) ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        OssServer s = new OssServer(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("OSS replacement on 127.0.0.1:" + s.port() + " serving " + args[0]);
    }
}
