/*
 * Loads a whole UTF-8 XML document into one string and builds a tree of TreeNode elements from it.
 * read fills the string and starts the recursive parse at a name-less root. parse walks the string
 * through the shared cursor pos: it collects decoded text, hands each start tag's content to a
 * nested parse, and returns at the first end tag. skip moves pos past markers, and decode turns
 * entity references in text into characters.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A small XML reader: elements and their text only. Attributes, comments, declarations and
 * processing instructions are skipped; names are taken as written, so "0", "*" and "#" are names.
 */
public final class TreeReader {
    private final String xml;
    /**
     * The one cursor shared by parse and skip; each nested parse resumes where the child left it.
     */
    private int pos;

    private TreeReader(String xml) {
        this.xml = xml;
    }

    /**
     * Reads a UTF-8 document and returns its document element. Elements deeper than depth levels
     * (the document element is level 1) are read past and left out.
     */
    static final TreeNode read(InputStream in, int depth) throws IOException {
        if (in == null) {
            throw new IOException("no document");
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer text = new StringBuffer();
        char[] buffer = new char[512];
        int n;
        while ((n = reader.read(buffer)) > 0) {
            text.append(buffer, 0, n);
        }
        reader.close();
        // The name-less root only collects top-level elements. Passing depth + 1 makes the
        // document element level 1, so a depth of 0 keeps nothing and ends in "no element". For
        // example, depth 2 on "<a>x<b>y<c/></b></a>" gives a (title "x") holding b (title "y"),
        // and c is dropped.
        TreeNode top = new TreeNode(null);
        new TreeReader(text.toString()).parse(top, depth + 1);
        if (top.children.isEmpty()) {
            throw new IOException("no element");
        }
        // Only the first top-level element is returned; text outside it went into the discarded
        // root.
        return (TreeNode) top.children.elementAt(0);
    }

    /**
     * Reads the content of parent up to its end tag, keeping child elements while depth > 1.
     */
    private void parse(TreeNode parent, int depth) throws IOException {
        StringBuffer text = new StringBuffer();
        int length = this.xml.length();
        while (this.pos < length) {
            // Everything up to the next '<' is text; when no '<' is left, the rest is text and the
            // loop stops.
            int lt = this.xml.indexOf('<', this.pos);
            if (lt < 0) {
                lt = length;
            }
            text.append(decode(this.xml.substring(this.pos, lt)));
            this.pos = lt;
            if (lt == length) {
                break;
            }
            if (this.xml.startsWith("<!--", lt)) {
                this.pos = skip("-->");
            } else if (this.xml.startsWith("<![CDATA[", lt)) {
                int end = skip("]]>");
                // CDATA is kept raw and not decoded; lt + 9 skips "<![CDATA[" and end - 3 drops
                // "]]>".
                text.append(this.xml.substring(lt + 9, end - 3));
                this.pos = end;
            } else if (this.xml.startsWith("<?", lt) || this.xml.startsWith("<!", lt)) {
                this.pos = skip(">");
            } else if (this.xml.startsWith("</", lt)) {
                // Any end tag closes the current element, whatever name it carries.
                this.pos = skip(">");
                break;
            } else {
                // gt is the index of '>'; a '/' just before it marks an empty element, and the
                // name stops at the first blank or control character, so attributes fall away.
                int gt = skip(">") - 1;
                boolean empty = this.xml.charAt(gt - 1) == '/';
                String tag = this.xml.substring(lt + 1, empty ? gt - 1 : gt).trim();
                int end = 0;
                while (end < tag.length() && tag.charAt(end) > ' ') {
                    end++;
                }
                this.pos = gt + 1;
                TreeNode child = new TreeNode(tag.substring(0, end));
                if (!empty) {
                    // Elements too deep to keep are still parsed, so that pos moves past their
                    // content.
                    parse(child, depth - 1);
                }
                if (depth > 1) {
                    parent.children.addElement(child);
                }
            }
        }
        // An element's title is its text from between its children, run together.
        parent.title = text.toString();
    }

    /**
     * The position just past the next occurrence of mark.
     */
    private int skip(String mark) throws IOException {
        int at = this.xml.indexOf(mark, this.pos);
        if (at < 0) {
            throw new IOException("missing " + mark);
        }
        return at + mark.length();
    }

    private static String decode(String text) {
        int amp = text.indexOf('&');
        if (amp < 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int from = 0;
        while (amp >= 0) {
            int semi = text.indexOf(';', amp);
            // An '&' with no later ';' ends decoding, and the rest is copied as it stands.
            if (semi < 0) {
                break;
            }
            out.append(text.substring(from, amp));
            String entity = text.substring(amp + 1, semi);
            if (entity.equals("lt")) {
                out.append('<');
            } else if (entity.equals("gt")) {
                out.append('>');
            } else if (entity.equals("amp")) {
                out.append('&');
            } else if (entity.equals("quot")) {
                out.append('"');
            } else if (entity.equals("apos")) {
                out.append('\'');
            } else if (entity.startsWith("#x")) {
                out.append((char) Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                out.append((char) Integer.parseInt(entity.substring(1)));
            } else {
                // Unknown entities are kept as written, '&' and ';' included.
                out.append(text.substring(amp, semi + 1));
            }
            from = semi + 1;
            amp = text.indexOf('&', from);
        }
        out.append(text.substring(from));
        return out.toString();
    }
}
