package de.lanribex.beacon.basis.modul.challenge;

import android.content.res.AssetManager;
import android.util.Log;

import de.lanribex.beacon.basis.utils.XmlDomParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sets the "completed" text of one challenge element in an XML document parsed from the assets.
 * The document is parsed once and kept, so the changes add up in it.
 */
public class ChallengeXMLStateChanger {
	private final AssetManager aManager;
	private final String path;
	private Document doc;
	
	private final String TAG = ChallengeXMLStateChanger.class.getSimpleName();
	
	public ChallengeXMLStateChanger(AssetManager aMan, String path) {
		aManager = aMan;
		this.path = path;
	}

	/**
	 * Returns the changed document, or null if the file could not be parsed.
	 */
	public final Document setChallengeStatChange(int challengeID, boolean state) {
		// The file is parsed on the first call; later changes are made in the same Document.
		if (doc == null) {
			XmlDomParser parser = new XmlDomParser(aManager, path);
			doc = parser.parseData();
		}

		if (doc !=null) {
			NodeList nodeList = doc.getElementsByTagName("element");
			Log.i(TAG, "Anzahl Challenges: " + nodeList.getLength());
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					// Compares the cID attribute as a decimal string, e.g. 7 matches cID="7" but
					// not cID="07".
					if (elem.getAttribute("cID").equals(Integer.toString(challengeID))) {
						Log.i(TAG, elem.getTextContent());
						// Only the first "completed" child is set, to "true" or "false"; if the
						// element has none, item(0) is null and this throws.
						elem.getElementsByTagName("completed")
							.item(0)
							.setTextContent(Boolean.toString(state));
					}
				}
			}
               
		}
		return doc;
	}

}
