package unnamed;

import java.util.Vector;

/**
 * One element read by TreeReader: its name, its own text and its child elements in order.
 */
public final class TreeNode {
    final String name;
    /**
     * Starts as "", so an empty element such as <a/> reports "" and not null.
     */
    String title = "";
    final Vector children = new Vector();

    TreeNode(String name) {
        this.name = name;
    }

    /**
     * The first child element of that name, or null.
     */
    final TreeNode getChild(String name) {
        // The first match in document order; later children of the same name are reached only
        // through children.
        for (int i = 0; i < this.children.size(); i++) {
            TreeNode child = (TreeNode) this.children.elementAt(i);
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The element's own text without that of its children, "" when it has none.
     */
    final String getTitle() {
        return this.title;
    }
}
