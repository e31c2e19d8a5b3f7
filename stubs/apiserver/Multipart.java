// Stand-in for the app's REST API server (the service app/network/ApiService.java calls): part of a
// small in-memory HTTP server that answers every endpoint the app uses (see ApiStubServer).
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiStubServer.ApiError;
import apiserver.ApiStubServer.Request;

/**
 * Reads a multipart/form-data body for the stub API server (part of the stand-in for the app's
 * REST API): each part's name, optional file name, content type and bytes.
 */
final class Multipart {

    static final class Part {
        final String filename;
        final String contentType;
        final byte[] content;

        Part(String filename, String contentType, byte[] content) {
            this.filename = filename;
            this.contentType = contentType;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    /** Parts by name; the first part of a repeated name wins. */
    static Map<String, Part> parse(Request request) {
        String type = request.header("Content-Type");
        Matcher boundaryMatch = type == null ? null : BOUNDARY.matcher(type);
        if (boundaryMatch == null || !type.startsWith("multipart/") || !boundaryMatch.find()) {
            throw new ApiError(400, "Se esperaba multipart/form-data", null);
        }
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        Map<String, Part> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Matcher filename = FILENAME.matcher(headers);
                Matcher contentType = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                parts.putIfAbsent(name.group(1), new Part(filename.find() ? filename.group(1) : null,
                        contentType.find() ? contentType.group(1).trim() : null, content));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
