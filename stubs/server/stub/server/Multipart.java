/*
 * Part of the stand-in for the tracking server (see TrackingServer): reads a multipart/form-data body, as the
 * app's uploads send it to the upload URL of the file-create credentials.
 */
package stub.server;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

	static final class Part {
		final String name;
		final String fileName;
		final String contentType;
		final byte[] content;

		Part(String name, String fileName, String contentType, byte[] content) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.content = content;
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private Multipart() {}

	static String boundary(String contentType) {
		if (contentType == null) return null;
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : null;
	}

	static List<Part> parse(byte[] body, String boundary) throws UnsupportedEncodingException {
		List<Part> parts = new ArrayList<>();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) break;
			int end = next - 2; // CRLF before the next delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd < 0 || headerEnd > end) break;
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			String name = null, fileName = null, contentType = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					Matcher n = NAME.matcher(line);
					if (n.find()) name = n.group(1);
					Matcher f = FILE_NAME.matcher(line);
					if (f.find()) fileName = f.group(1);
				} else if (lower.startsWith("content-type:")) {
					contentType = line.substring(13).trim();
				}
			}
			parts.add(new Part(name, fileName, contentType, Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4))));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
