package e2;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the text of a root element's first child element of a name.
 */
public class XmlReader {
	/** @return the text, or null when there is no such element */
	public static String readString(String name, Element root) {
		NodeList nodes = root.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/** @return false when there is no such element */
	public static boolean readBoolean(String name, Element root) {
		return Boolean.parseBoolean(readString(name, root));
	}

	/** @return 0 when there is no such element or it is not a number */
	public static int readInt(String name, Element root) {
		try {
			return Integer.parseInt(readString(name, root).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
