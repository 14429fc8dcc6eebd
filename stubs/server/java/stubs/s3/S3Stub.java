// Stand-in of S3 for the photo uploads: stores each PUT /<bucket>/<key> (plain or aws-chunked body) and serves it back on GET.
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StubServer;

public class S3Stub {
    /** System property holding the live stand-in's stopper (shared by every class loader of the JVM). */
    private static final String LIVE = "stubs.s3.live";
    private static S3Stub instance;

    private final HttpServer http;
    private final Runnable stopper = this::stop;
    /** "<bucket>/<key>" -> the object's data. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    /** Starts the stand-in on 127.0.0.1:port once per JVM (one started by another class loader is stopped first). */
    public static synchronized void start(int port) throws IOException {
        Object live = System.getProperties().get(LIVE);
        if (instance != null && live == instance.stopper) {
            return;
        }
        if (live instanceof Runnable) {
            ((Runnable) live).run();
        }
        instance = new S3Stub(port);
        System.getProperties().put(LIVE, instance.stopper);
    }

    /** Drops every stored object. */
    public static void reset() {
        instance.objects.clear();
        instance.types.clear();
    }

    /** The stored objects by "<bucket>/<key>". */
    public static Map<String, byte[]> objects() {
        return instance.objects;
    }

    private S3Stub(int port) throws IOException {
        http = StubServer.serve(port, "s3-stub", this::handle);
    }

    private void stop() {
        StubServer.stop(http);
    }

    /**
     * No Authorization header or request signature is checked, and the bucket need not exist,
     * unlike S3, which rejects unsigned requests and answers NoSuchBucket for a missing bucket.
     */
    private void handle(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (method.equals("PUT") && key.indexOf('/') > 0) {
            // For a plain body, this hash is never compared with the data, unlike S3, which
            // rejects a mismatch.
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            byte[] data = (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))
                    ? unchunk(body) : body;
            if (data == null) {
                reply(ex, 400, error("IncompleteBody"));
                return;
            }
            objects.put(key, data);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            types.put(key, type != null ? type : "application/octet-stream");
            ex.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new BigInteger(1, md5(data))) + "\"");
            reply(ex, 200, new byte[0]);
        } else if (method.equals("GET") && objects.containsKey(key)) {
            ex.getResponseHeaders().set("Content-Type", types.get(key));
            reply(ex, 200, objects.get(key));
        } else if (method.equals("GET")) {
            reply(ex, 404, error("NoSuchKey"));
        } else {
            reply(ex, 405, error("MethodNotAllowed"));
        }
    }

    /** The data of an aws-chunked body ("<hex size>;chunk-signature=..\r\n<data>\r\n" ... a 0-size chunk), or null if malformed. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = indexOf(body, pos);
            if (eol < 0) {
                return null;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size;
            try {
                // Only the hex size is read and the chunk-signature is ignored, whereas S3
                // verifies each chunk's signature.
                size = Integer.parseInt(header.split(";")[0].trim(), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            pos = eol + 2;
            if (size == 0) {
                return out.toByteArray();
            }
            if (pos + size + 2 > body.length) {
                return null;
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
    }

    private static int indexOf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String code) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        if (status != 200) {
            ex.getResponseHeaders().set("Content-Type", "application/xml");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
