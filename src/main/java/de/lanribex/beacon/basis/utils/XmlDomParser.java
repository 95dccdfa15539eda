package de.lanribex.beacon.basis.utils;

import android.content.res.AssetManager;
import android.util.Log;

import org.w3c.dom.Document;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an XML file from the assets into a DOM document.
 */
public class XmlDomParser {
	private final AssetManager assetManager;
	private final String fileName;

	public XmlDomParser(AssetManager assetManager, String fileName) {
		this.assetManager = assetManager;
		this.fileName = fileName;
	}

	/**
	 * Returns null if the asset is missing or is not well-formed XML.
	 */
	public Document parseData() {
		InputStream in = null;
		try {
			in = assetManager.open(fileName);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(in);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception e) {
			Log.e(XmlDomParser.class.getSimpleName(), "Kann " + fileName + " nicht lesen", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
