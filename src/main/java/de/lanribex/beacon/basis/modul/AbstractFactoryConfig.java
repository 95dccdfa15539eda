/*
 * Base for factories building a module from its XML element and locale.
 */
package de.lanribex.beacon.basis.modul;

import org.w3c.dom.Element;

public abstract class AbstractFactoryConfig {

	public abstract AbstractModule build(Element module, String locale);

}
