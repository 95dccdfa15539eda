/*
 * Turns the challenge module's XML element into Challenge and Exponat objects and a
 * ChallengeModule. build clears and refills the static ChallengeResultHandler.cList and eList,
 * which the challenge pages read later. It then collects submodule refs and titles, sets
 * ChallengeResultHandler.ready and returns a module built on cList itself. register stores the
 * factory under the type string, the same string ChallengeFragmentActivity uses to fetch the
 * module.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.util.Log;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChallengeFactory extends AbstractFactoryConfig {

  private static final String LOG_TAG = ChallengeFactory.class
    .getSimpleName();

  /**
   * The key is the fully qualified factory name returned by getModuleType.
   */
  public static void register(BeaconCMSApp beaconCMSApp) {
    beaconCMSApp.addFactory(getModuleType().toString(),
      new ChallengeFactory());
  }

  @Override
  public final AbstractModule build(Element input, String lang) {
    // Clearing first makes a rebuild replace the shared lists instead of appending to them.
    ChallengeResultHandler.cList.clear();
    ChallengeResultHandler.eList.clear();

    List<String> submodules = new Vector<String>();
    List<String> submodule_titles = new Vector<String>();
    List<Challenge> challengeItems = new Vector<Challenge>();

    // getElementsByTagName searches all descendants in document order, so each matching element at
    // any depth becomes one challenge.
    NodeList challenges = input.getElementsByTagName("element");
    for (int i = 0; i < challenges.getLength(); i++) {
      Element el;
      Node n = challenges.item(i);

      if (n.getNodeType() == Node.ELEMENT_NODE) {
        el = (Element) n;

        // Each child tag is read through item(0) and its first text node. A missing tag or an
        // empty tag throws NullPointerException, and a non-numeric beaconId or exponatID throws
        // NumberFormatException.
        NodeList titleElements = el.getElementsByTagName("name");
        Element line = (Element) titleElements.item(0);
        NodeList textTNList = line.getChildNodes();

        // Get BeaconID
        titleElements = el.getElementsByTagName("beaconId");
        line = (Element) titleElements.item(0);
        NodeList bIDNodeList = line.getChildNodes();

        // Get Aufgabe
        titleElements = el.getElementsByTagName("frage");
        line = (Element) titleElements.item(0);
        NodeList aNodeList = line.getChildNodes();

        // Get Image Thumb Path
        titleElements = el.getElementsByTagName("imagePathThumb");
        line = (Element) titleElements.item(0);
        NodeList iPathThumbList = line.getChildNodes();

        // Get Image Solution Path
        titleElements = el.getElementsByTagName("imagePathFounded");
        line = (Element) titleElements.item(0);
        NodeList iPathsolutionList = line.getChildNodes();

        //Get related Exponat ID
        titleElements = el.getElementsByTagName("exponatID");
        line = (Element) titleElements.item(0);
        NodeList exponatIDNodeList = line.getChildNodes();


        // getAttribute returns an empty string for a missing attribute, so a challenge without cID
        // fails here with NumberFormatException.
        int cID = Integer.valueOf(el.getAttribute("cID"));

        Challenge challenge = new Challenge(textTNList.item(0)
          .getNodeValue(), Integer.valueOf(bIDNodeList.item(0).getNodeValue()),
          aNodeList.item(0).getNodeValue(), iPathThumbList.item(0).getNodeValue(),
          iPathsolutionList.item(0).getNodeValue(), Integer.valueOf(exponatIDNodeList.item(0).getNodeValue()), cID);
        Log.d("ConfigLoading", ChallengeFactory.class.getSimpleName() + ": build: Add challenge to ChallengeResultHandler: mi: " + challenge.getBeaconId());

        // The same object goes into the shared list and the local list. The module is built from
        // the shared list.
        ChallengeResultHandler.cList.add(challenge);
        challengeItems.add(challenge);
      }
    }

    // Build the exponat list from the XML config
    NodeList exponate = input.getElementsByTagName("exponat");
    for (int i = 0; i < exponate.getLength(); i++) {

      Element el;
      Node n = exponate.item(i);

      Exponat exponat = null;
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        el = (Element) n;

        int exponatID = Integer.valueOf(el.getAttribute("id"));
        Log.i(ChallengeFactory.class.getSimpleName(), "ExponatID: " + exponatID);
        NodeList titleElements = el.getElementsByTagName("title");
        Element line = (Element) titleElements.item(0);
        NodeList titleNodeList = line.getChildNodes();


        NodeList descElements = el.getElementsByTagName("desc");
        Element descLine = (Element) descElements.item(0);
        NodeList descNodeList = descLine.getChildNodes();

        exponat = new Exponat(exponatID, titleNodeList.item(0).getNodeValue(), descNodeList.item(0).getNodeValue());

      }

      // One entry is added per matched exponat node, in document order. Challenges find their
      // exhibit in this list via getExponatBy.
      ChallengeResultHandler.eList.add(exponat);
    }


    // contains ModuleIDs for the Fragments
    NodeList subModuleXML = input.getElementsByTagName("submodule");

    if (subModuleXML.getLength() < 1) {
      Log.i(LOG_TAG, "Challenge Modul hat keine untermodule");
    } else {
      Log.i(LOG_TAG, "Anzahl Submodule: " + subModuleXML.getLength());

      for (int i = 0; i < subModuleXML.getLength(); i++) {
        Element el;
        Node n = subModuleXML.item(i);

        if (n.getNodeType() == Node.ELEMENT_NODE) {
          el = (Element) n;

          Log.i(LOG_TAG, "Sumodul: " + el.getAttribute("Id"));

          Log.i(LOG_TAG,
            "Referenz auf: " + el.getAttribute("ref"));

          // Each ref is later turned into a module key by ChallengeFragmentActivity, which appends
          // "Factory".
          submodules.add(el.getAttribute("ref"));

          submodule_titles.add(el.getAttribute("title"));
        }
      }
    }

    // Set only after both shared lists are filled.
    ChallengeResultHandler.ready = true;

    // The title attribute is chosen by language suffix, so lang "de" reads title_de. showInMenu
    // and showInStartPage must be integers or Integer.valueOf throws.
    return (new ChallengeModule(ChallengeResultHandler.cList, submodules, submodule_titles, input.getAttribute("title_"
      + lang), input.getAttribute("icon"), Integer
      .valueOf(input.getAttribute("showInMenu")), Integer
      .valueOf(input.getAttribute("showInStartPage"))));
  }

  public static String getModuleType() {
    return "de.lanribex.beacon.basis.modul.challenge.ChallengeFactory";
  }

}
