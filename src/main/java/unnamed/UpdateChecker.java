package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asks the update server for the newest version. The server's address comes from the system
 * property "update.url"; the request is GET url?version=ours, the answer a line "version url".
 * check returns 0 when no check was made, 1 when the server has a newer version (its link is then
 * in UpdateConfig.url), 2 when it has none, 3 when the server can't be reached and 4 when its
 * answer can't be read.
 */
final class UpdateChecker
{
	private UpdateChecker()
	{
	}

	static int check(boolean doUpdate)
	{
		if (!doUpdate)
			return 0;
		String server = System.getProperty("update.url");
		// A missing "update.url" property counts as an unreachable server (3), not as having no
		// newer version.
		if (server == null)
			return 3;
		String answer;
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(server + "?version=" + UpdateConfig.version);
			// A reply other than 200 counts as an unreadable answer (4), not as an unreachable
			// server.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				return 4;
			in = connection.openInputStream();
			StringBuffer text = new StringBuffer();
			// Only the first line is read; the end of the stream also stops it when the answer has
			// no newline.
			for (int c; (c = in.read()) >= 0 && c != '\n';)
				text.append((char) c);
			answer = text.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		} finally {
			try {
				if (in != null)
					in.close();
				if (connection != null)
					connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int space = answer.indexOf(' ');
		// After the trim there is no leading space, so this only catches an answer without any
		// space.
		if (space <= 0)
			return 4;
		int newer;
		try {
			// A non-numeric part on either side throws NumberFormatException here, which gives 4.
			newer = compare(answer.substring(0, space), UpdateConfig.version);
		} catch (NumberFormatException e) {
			return 4;
		}
		if (newer <= 0)
			return 2;
		UpdateConfig.url = answer.substring(space + 1).trim();
		return 1;
	}

	/** Compares two dotted versions part by part; a missing part counts as 0. */
	static int compare(String a, String b)
	{
		int i = 0, j = 0;
		while (i < a.length() || j < b.length()) {
			int ea = a.indexOf('.', i), eb = b.indexOf('.', j);
			if (ea < 0)
				ea = a.length();
			if (eb < 0)
				eb = b.length();
			// Once one version runs out, its parts count as 0, so "1.0" equals "1.0.0". An empty
			// part, as in "1..2", throws NumberFormatException. For "1.2" against "1.10" the
			// result is 2 - 10 = -8.
			int pa = i < a.length() ? Integer.parseInt(a.substring(i, ea)) : 0;
			int pb = j < b.length() ? Integer.parseInt(b.substring(j, eb)) : 0;
			if (pa != pb)
				return pa - pb;
			i = ea + 1;
			j = eb + 1;
		}
		return 0;
	}
}
