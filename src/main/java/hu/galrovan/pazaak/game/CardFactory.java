/*
 * Loads card definitions from an XML asset into Card objects keyed by id, turns a played Card into
 * a protocol message, and maps numbered cards to their opposite-sign ids. loadCards walks each
 * "card" child of the single "cards" element, collecting its "value" texts with their "played"
 * attributes and its "toggle" texts into arrays, decodes a bitmap found through the caller's
 * id-to-resource map, and builds a Card from the id, type, tie and player attributes. The id
 * constants are what getOpposite compares against.
 */
package hu.galrovan.pazaak.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utilities class to load card configuration.
 *
 *
 */
public class CardFactory {
		
	/**
	 * Basic card types
	 */
	public static final int CARDTYPE_BASE = 0;
	public static final int CARDTYPE_PLUS = 1;
	public static final int CARDTYPE_MINUS = 2;
	public static final int CARDTYPE_PLUSMINUS = 3;
	public static final int CARDTYPE_PLUSMINUS2 = 4;
	public static final int CARDTYPE_TOGGLE = 5;
	public static final int CARDTYPE_TIE = 6;
	
	public static final int CARDTYPE_DUMMY = 999;
	
	/**
	 * Card IDs
	 */
	public static final String CARD_PLUS_01 = "p1";
	public static final String CARD_PLUS_02 = "p2";
	public static final String CARD_PLUS_03 = "p3";
	public static final String CARD_PLUS_04 = "p4";
	public static final String CARD_PLUS_05 = "p5";
	public static final String CARD_PLUS_06 = "p6";
	
	public static final String CARD_MINUS_01 = "m1";
	public static final String CARD_MINUS_02 = "m2";
	public static final String CARD_MINUS_03 = "m3";
	public static final String CARD_MINUS_04 = "m4";
	public static final String CARD_MINUS_05 = "m5";
	public static final String CARD_MINUS_06 = "m6";
	
	public static final String CARD_PLUSMINUS_01 = "pm1";
	public static final String CARD_PLUSMINUS_02 = "pm2";
	public static final String CARD_PLUSMINUS_03 = "pm3";
	public static final String CARD_PLUSMINUS_04 = "pm4";
	public static final String CARD_PLUSMINUS_05 = "pm5";
	public static final String CARD_PLUSMINUS_06 = "pm6";
	public static final String CARD_PLUSMINUS_12 = "pm12";
	
	public static final String CARD_TIE_PLUSMINUS_01 = "tpm1";
	public static final String CARD_SIGN_24 = "s24";
	public static final String CARD_SIGN_36 = "s36";
	public static final String CARD_DOUBLE = "dbl";
	
	public static final String CARD_BASE_01 = "01";
	public static final String CARD_BASE_02 = "02";
	public static final String CARD_BASE_03 = "03";
	public static final String CARD_BASE_04 = "04";
	public static final String CARD_BASE_05 = "05";
	public static final String CARD_BASE_06 = "06";
	public static final String CARD_BASE_07 = "07";
	public static final String CARD_BASE_08 = "08";
	public static final String CARD_BASE_09 = "09";
	public static final String CARD_BASE_10 = "10";
	
	/**
	 * Path inside the app's assets directory, opened through the AssetManager.
	 */
	private static final String configXml = "data/cards.xml";

	/**
	 * Load cards from configuration
	 * @param ctx
	 * @param drawables
	 * @return
	 */
	public static HashMap<String, Card> loadCards(Context ctx, HashMap<String, Integer> drawables) {
		// Keyed by the card's id attribute, so a later card with a duplicate id replaces the
		// earlier one.
		HashMap<String, Card> cards = new HashMap<String, Card>();
		
		// Scratch lists shared by every card in the loop and cleared at the start of each card.
		ArrayList<Integer> tmpValuesArray = new ArrayList<Integer>();
		ArrayList<Integer> tmpToggleValuesArray = new ArrayList<Integer>();
		ArrayList<String> tmpPlayedArray = new ArrayList<String>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;

        try {
			db = dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			// A parser setup failure yields null rather than an empty map, so callers must check
			// for null.
			return null;
		}
		
        InputStream in;
		
		try {
			in = ctx.getAssets().open(configXml);			
			Document doc = db.parse(in);
			
			doc.getDocumentElement().normalize();
			// getElementsByTagName searches the whole document, so a "cards" element nested
			// anywhere also counts against the exactly-one rule.
			NodeList tmpNodes = doc.getElementsByTagName("cards");
			// exactly one "cards" node is expected, otherwise no cards are loaded
			if (tmpNodes.getLength()==1) {
				Node tmpNode = tmpNodes.item(0);
				// Only direct children are scanned; whitespace text nodes fail the "card" name
				// check and are ignored.
				tmpNodes = tmpNode.getChildNodes();
				Node tmpNode2;
				Node tmpNode3;
				NamedNodeMap tmpAttr;
				NamedNodeMap tmpAttr2;
				for (int i=0;i<tmpNodes.getLength();i++) {
					tmpNode2 = tmpNodes.item(i);
					if ("card".equals(tmpNode2.getNodeName())) {
						// Cards with no attributes or no child elements are skipped silently.
						if (!tmpNode2.hasAttributes() || !tmpNode2.hasChildNodes())
									continue;
						
						tmpAttr = tmpNode2.getAttributes();
						// Without these clears, the values and toggles of earlier cards would pile
						// into later ones.
						tmpValuesArray.clear();
						tmpToggleValuesArray.clear();
						tmpPlayedArray.clear();
						Drawable tmpDrawable;
						NodeList tmpNodes2 = tmpNode2.getChildNodes();
						
						for (int j=0;j<tmpNodes2.getLength();j++) {
							tmpNode3 = tmpNodes2.item(j);
							if ("value".equals(tmpNode3.getNodeName())) {
								// Each value needs a text child that parses as an int and a
								// "played" attribute; otherwise a NumberFormatException or
								// NullPointerException escapes, since only IOException and
								// SAXException are caught.
								tmpValuesArray.add(new Integer(Integer.parseInt(tmpNode3.getFirstChild().getNodeValue())));
								tmpAttr2 = tmpNode3.getAttributes();
								tmpPlayedArray.add(tmpAttr2.getNamedItem("played").getNodeValue());
							}
							if ("toggle".equals(tmpNode3.getNodeName())) {
								tmpToggleValuesArray.add(new Integer(Integer.parseInt(tmpNode3.getFirstChild().getNodeValue())));
							}
						}
						
						// Values and played-as ids are added in pairs, so both arrays have the
						// same length and index k of one matches index k of the other.
						int[] tmpValues = new int[tmpValuesArray.size()];
						String[] tmpPlayed = new String[tmpPlayedArray.size()];
						for (int k=0;k<tmpValuesArray.size();k++) {
							tmpValues[k] = tmpValuesArray.get(k).intValue();
							tmpPlayed[k] = tmpPlayedArray.get(k);
						}
						
						int[] tmpToggleValues = new int[tmpToggleValuesArray.size()];
						for (int k=0;k<tmpToggleValuesArray.size();k++) {
							tmpToggleValues[k] = tmpToggleValuesArray.get(k).intValue();
						}
						// The id must be a key in drawables, or get returns null and intValue
						// throws.
						Bitmap tmpBitmap = BitmapFactory.decodeResource(ctx.getResources(), 
								drawables.get(tmpAttr.getNamedItem("id").getNodeValue()).intValue());
	                    // mutate gives this card its own drawable state, so changing it does not
	                    // change other drawables of the same bitmap.
	                    tmpDrawable = new BitmapDrawable(tmpBitmap).mutate();
						Card tmpCard = new Card(tmpAttr.getNamedItem("id").getNodeValue(), Integer.parseInt(tmpAttr.getNamedItem("type").getNodeValue()),
								tmpDrawable, tmpValues, tmpPlayed, tmpToggleValues,
								Boolean.parseBoolean(tmpAttr.getNamedItem("tie").getNodeValue()),
								Boolean.parseBoolean(tmpAttr.getNamedItem("player").getNodeValue()));
						cards.put(tmpAttr.getNamedItem("id").getNodeValue(), tmpCard);
					}	
				}
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			// Read and parse failures also return null instead of a partial map.
			return null;
		}
		catch (SAXException e) {
			e.printStackTrace();
			return null;
		}	
		
		return cards;
	}
	
	/**
	 * The selected index picks both the reported card id and the played value: for values {2,-2}
	 * with playedAs entries A and B and selectedValue 1, it sends id B and value -2. Doubler is
	 * true only when there are no toggle values and the selected value is 0.
	 */
	public static PazaakProtocol.PazaakMessage.ServerCardWrapper cardToServerCard(Card card) {
		// Toggle values are boxed into a list because the protobuf builder's addAll takes an
		// Iterable.
		ArrayList<Integer> tv = new ArrayList<Integer>();
		for (int i=0;i<card.getToggleValues().length;i++) {
			tv.add(new Integer(card.getToggleValues()[i]));
		}
		return PazaakProtocol.PazaakMessage.ServerCardWrapper.newBuilder()
				.setCardId(card.getPlayedAs()[card.getSelectedValue()])
				.setPlayedValue(card.getValues()[card.getSelectedValue()])
				.addAllToggledValue(tv)
				.setDoubler(card.getToggleValues().length==0 && card.getValues()[card.getSelectedValue()]==0)
				.setTie(card.isTie())
				.build();
	}

	/**
	 * Base and plus cards 1 to 6 map to the minus card of the same number, and minus cards map
	 * back to plus, e.g. "03" or "p3" gives "m3" while "m3" gives "p3", so base ids are never
	 * returned.
	 */
	public static String getOpposite(String id) {
		if (CARD_BASE_01.equals(id) || CARD_PLUS_01.equals(id)) {
			return CARD_MINUS_01;
		}
		else if (CARD_BASE_02.equals(id) || CARD_PLUS_02.equals(id)) {
			return CARD_MINUS_02;
		}
		else if (CARD_BASE_03.equals(id) || CARD_PLUS_03.equals(id)) {
			return CARD_MINUS_03;
		}
		else if (CARD_BASE_04.equals(id) || CARD_PLUS_04.equals(id)) {
			return CARD_MINUS_04;
		}
		else if (CARD_BASE_05.equals(id) || CARD_PLUS_05.equals(id)) {
			return CARD_MINUS_05;
		}
		else if (CARD_BASE_06.equals(id) || CARD_PLUS_06.equals(id)) {
			return CARD_MINUS_06;
		}
		else if (CARD_MINUS_01.equals(id)) {
			return CARD_PLUS_01;
		}
		else if (CARD_MINUS_02.equals(id)) {
			return CARD_PLUS_02;
		}
		else if (CARD_MINUS_03.equals(id)) {
			return CARD_PLUS_03;
		}
		else if (CARD_MINUS_04.equals(id)) {
			return CARD_PLUS_04;
		}
		else if (CARD_MINUS_05.equals(id)) {
			return CARD_PLUS_05;
		}
		else if (CARD_MINUS_06.equals(id)) {
			return CARD_PLUS_06;
		}
		// Any other id, including base 07 to 10, plus-minus, tie, sign, double and null, gives
		// null.
		return null;
	}

}
