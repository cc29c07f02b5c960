package jp.co.normedex.cardion.spec.analyze;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.Transition;
import jp.co.normedex.cardion.spec.model.ViewElement;
import jp.co.normedex.cardion.spec.util.StringUtility;

public class StateMachineGenerator {
	/** Resulting state diagram */
	private StateDiagram resultStateMachine_		= null;
	/** Result list of the morphological analysis. Retained in this class. */
	ArrayList<KNPResult> outputKnpResult_			= null;
	/** Keyword list for conditions (Guard, Condition, ...) */
	ArrayList<String> guardKeywords2_				= null;  // Variables for guard phrases
	/** Keyword list for transitions */
	ArrayList<String> transitionKeywords_			= null;
	/** State name to state ID map */
	HashMap<String,Integer> entryStateIds_			= null;
	/** Synonym state name dictionary */
	HashMap<String,String> ruigiDictionary_			= null;
	/** Japanese-English dictionary */
	HashMap<String,ArrayList<String>> jpnEngDictionary_ = null;
	/** Variant spelling dictionary (both directions are checked) */
	HashMap<String,String> flickDictionary_			= null;
	/*
	 *
	 * Helper functions
	 *
	 */
	/* Helper function: retrieves the nominal word part that ends with keyword, starting at part stpos */
	private String findNounWord(ArrayList<KNPParts> parts, int stpos, String keyword, boolean useNextKey) {
		// Scans the part at stpos backwards. Words after the keyword are skipped, then nouns,
		// particles and verbs before it are prepended. If another word type cuts the phrase, or
		// the keyword is not in this part, only this part's text is used; otherwise the scan goes
		// on into earlier parts. Results shorter than 3 characters give "", and sign characters
		// are cut from the front and by cutSignChars().
		StringBuilder builder = new StringBuilder();
		int addcount = 0;
		KNPParts initpart = parts.get(stpos);
		int num = initpart.getWordParts().size();
		ListIterator<String> witer = initpart.getWordParts().listIterator(num);
		ListIterator<String> titer = initpart.getWordPartTypes().listIterator(num);
		boolean findit = false;
		while (witer.hasPrevious()) {
			String noww = witer.previous();
			String nowt = titer.previous();
			if (noww.equals(keyword)) {findit = true; continue;}
			if (!findit) {continue;}
			// With useNextKey, a reference to the following text (次, 以下) is returned as is
			if (useNextKey && (noww.equals("次") || noww.equals("以下")))
				return noww;
			if (nowt.equals("名詞") || nowt.equals("助詞") || nowt.contains("動詞")) {
				// A full-width space ends this part's scan but leaves findit set, so earlier parts
				// are still read.
				if (noww.equals("　")) {break;}
				++addcount;
				builder.insert(0, noww);
			}
			else {findit = false; break;}
 		}
		if (!findit) {// The phrase ended within the keyword's own part
			if (builder.toString().length() < 3) {return "";}
			String result = builder.toString();
			while (result.length() > 0 && isSignChar(result.charAt(0))) {result = result.substring(1);}
			result = cutSignChars(result);
			return result;
		}
		for (int i=stpos-1; i >= 0; --i) {
			KNPParts nowpart = parts.get(i);
			num = nowpart.getWordParts().size();
			witer = nowpart.getWordParts().listIterator(num);
			titer = nowpart.getWordPartTypes().listIterator(num);
			while (witer.hasPrevious()) {
				String noww = witer.previous();
				String nowt = titer.previous();
				if (nowt.equals("名詞")) {++addcount; builder.insert(0, noww);}
				else if (nowt.equals("助詞") || nowt.contains("動詞")) {
					// Particles and verbs are kept only once something has been collected, so the
					// phrase never starts with them; the same holds for signs.
					if (builder.length() == 0) {continue;}
					++addcount; builder.insert(0, noww);
				} else if (nowt.equals("記号") && !isPeriodOrComma(noww)) {  // Signs other than periods and commas are kept
					if (builder.length() == 0) {continue;}
					++addcount; builder.insert(0, noww);
				} else {findit = false; break;}
			}
			if (!findit) {break;}
		}
		if (builder.toString().length() < 3) {return "";}
		String result = builder.toString();
		while (result.length() > 0 && isSignChar(result.charAt(0))) {result = result.substring(1);}
		result = cutSignChars(result);
		return result;
	}
	
	/* Helper function: tells whether the phrase with the given case particle names the source state for the keyword */
	private boolean isFromState(String jyoshi, String keyword) {
		// Returns false when the phrase names the destination: に or へ with 遷移, 移行 or 戻る, or を or
		// から with 開始. Every other pair counts as the source.
		boolean result = true;
		if (jyoshi.equals("に") || jyoshi.equals("へ")) {
			if (keyword.equals("遷移") || keyword.equals("移行") || keyword.equals("戻る")) {
				result = false;
			}
		} else if (jyoshi.equals("を") || jyoshi.equals("から")) {
			if (keyword.equals("開始"))
				result = false;
		}
		return result;
	}
	
	/*
	 * Find the guard condition (Guard) from the next lines
	 */
	private ArrayList<String> findGuardFromNextLine(int stlineno) {
		ArrayList<String> result = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		String jointword = " and ";
		int last = outputKnpResult_.size();
		for (int i=stlineno; i<last; ++i) {
			KNPResult nowlinedata =  outputKnpResult_.get(i);
			String linestr = nowlinedata.getFullSentence();
			if (linestr.length() == 0) {break;}
			// Headline? (Diagram name)
			if (isHeadline(linestr, nowlinedata) == 1) {;}
			else if (i > stlineno) {
				// New headline found, so this is the end.
				result.add(builder.toString());
				builder = new StringBuilder();
			}
			
			int pcount = 0;
			String nowword;
			ArrayList<KNPParts> parts = nowlinedata.getParts();
			for (KNPParts nowpart : parts) {
				nowword = nowpart.getWord();
				String guard = "";
				// Only the first keyword found in a part is used.
				for (String nowkey : guardKeywords2_) {
					if (nowword.contains(nowkey)) {
						guard = findNounWord(parts, pcount, nowkey);
						if (!guard.endsWith(nowkey)) {guard = guard + nowkey;}
						// Find whether the guard contains a negation
						int kindex = nowpart.getKakariIndex();
						if (kindex >= 0 && kindex < parts.size()) {
							KNPParts ktargetpart = parts.get(kindex);
							if (isNegativeWord(ktargetpart)) {
								guard = "!" + guard;
							}
						}
						break;
					}
				}
				// Delete the headline part
				String headlineno = StringUtility.getHeadlineNoPart(guard);
				if (headlineno.length() > 0) {
					if (headlineno.equals(guard)) {	// 頭出し記号は受け付けない
						guard = "";
					} else
						guard = guard.substring(headlineno.length());
				}
				guard = StringUtility.trimWithMultiSpace(guard);
				if (guard.length() > 0) {
					if (builder.length() > 0) {builder.append(jointword);}
					builder.append(guard);
				}
				++pcount;
			}
		}
		// The last guard is always added, even when empty, so the list is never empty.
		result.add(builder.toString());
		return result;
	}
	
	/*
	 * Find the trigger event (Trigger) from the next lines
	 */
	private ArrayList<String> findTriggerFromNextLine(int stlineno) {
		ArrayList<String> result = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		String jointword = " and ";
		int last = outputKnpResult_.size();
		for (int i=stlineno; i<last; ++i) {
			KNPResult nowlinedata =  outputKnpResult_.get(i);
			String linestr = nowlinedata.getFullSentence();
			if (linestr.length() == 0) {break;}
			int ppos = 0;
			KNPParts nowpart;
			Iterator<String> witer, titer;
			String keyword;
			ArrayList<KNPParts> partlist = nowlinedata.getParts();
			Iterator<KNPParts> piter = nowlinedata.getParts().iterator();
			while (piter.hasNext()) {
				nowpart = piter.next();
				String nowword = nowpart.getWord();
				keyword = "";
				// Keyword priority is 場合, then 時, then トリガ; only one is used per part.
				if (nowword.contains("場合")) {keyword = "場合";}
				else if (nowword.contains("時")) {keyword = "時";}
				else if (nowword.contains("トリガ")) {keyword = "トリガ";}
				// Pick up conjunctions and find whether the keyword appears in this part
				witer = nowpart.getWordParts().iterator();
				titer = nowpart.getWordPartTypes().iterator();
				// The joiner in effect before this part is used when the keyword sits in one of
				// its word parts, so a conjunction in the same part applies to the next trigger.
				String prevjointword = jointword;  // joint word in effect before this part
				boolean isBefore = true;
				while (witer.hasNext()) {
					String noww = witer.next();
					String nowt = titer.next();
					if (nowt.equals("接続詞")) {
						if (noww.contains("かつ")) {jointword = " and ";}
						else if (noww.contains("または") || noww.contains("又は")) {jointword = " or ";}
					}
					if (noww.contains(keyword)) {
						isBefore = false;	// keyword appears in this part
					}
				}
				if (keyword.length() > 0 && nowword.contains(keyword)) {
					// The noun before the condition keyword is the trigger, so search backwards from here
					String findtrigger = this.getNounPart(nowpart);
					if (findtrigger == null || findtrigger.length() <= 0) {
						continue;
					}
					// Earlier parts are prepended while each consists wholly of its noun part; the
					// first part whose noun part differs from its word is still prepended, then
					// the scan stops.
					for (int pi=ppos-1; pi >= 0; --pi) {
						KNPParts prevpart = partlist.get(pi);
						String prevstr = this.getNounPart(prevpart);
						if (prevstr != null && prevstr.length() > 0) {findtrigger = prevstr + findtrigger;}
						if (!prevstr.equals(prevpart.getWord())) {break;}  // Keep looking for trigger words before
					}
					// Cut the text from the condition keyword on
					int pos = findtrigger.indexOf(keyword);
					if (pos > 0) {
						findtrigger = findtrigger.substring(0, pos);
					}
					// Remove the paragraph number part
					String headlineno = StringUtility.getHeadlineNoPart(findtrigger);
					if (headlineno.length() > 0) {
						if (headlineno.equals(findtrigger)) {	// don't accept paragraph numbers
							findtrigger = "";
						} else
							findtrigger = findtrigger.substring(headlineno.length());
					}
					findtrigger = StringUtility.trimWithMultiSpace(findtrigger);
					if (findtrigger.length() == 0) {continue;}
					if (builder.length() > 0) {
						if (isBefore)
							builder.append(jointword);
						else
							builder.append(prevjointword);
					}
					if (findtrigger.length() > 3) {  // Ignore very short strings up to 3 characters
						builder.append(findtrigger);
					}
				}
				++ppos;
			}
			jointword = " and ";
			if (builder.length() > 0) {result.add(builder.toString());}
			builder = new StringBuilder();
		}
		// builder is reset after every line, so the list always ends with one empty entry.
		result.add(builder.toString());
		return result;
	}
	
	/*
	 * Search engine --Japanese/English dictionary-- support
	 */
	// Step 1 to search from the Japanese-English dictionary: search directly for match with the entered word
	private boolean userDefinedName(String word, String prefix) {
		boolean result = false;
		// No prefix means no match. Only entries whose first English form starts with prefix are
		// checked, so each entry needs at least one English form.
		if (prefix == null || prefix.length() == 0) {return result;}
		for (String nowkey : jpnEngDictionary_.keySet()) {
			String nowformal = jpnEngDictionary_.get(nowkey).get(0);
			if (!nowformal.startsWith(prefix)) {continue;}
			if (word.equals(nowkey)) {
				result = true; break;
			}
			// Step 2: compare with spellings replaced through the variant spelling dictionary
			for (String nowfkey : flickDictionary_.keySet()) {
				String othername = flickDictionary_.get(nowfkey);
				if (nowkey.contains(nowfkey)) {
					String checkname = nowkey.replace(nowfkey, othername);
					if (word.equals(checkname)) {
						result = true; break;
					}
				}
				if (nowkey.contains(othername)) {
					String checkname = nowkey.replace(othername, nowfkey);
					if (word.equals(checkname)) {
						result = true; break;
					}
				}
			}
			if (result) {break;}
		}
		return result;
	}
	
	private String findStateFromDictionary(ArrayList<KNPParts> parts, int stpos, int endpos) {
		return findKeywordFromDictionary(parts, stpos, endpos, "S_");
	}
	private String findKeywordFromDictionary(ArrayList<KNPParts> parts, int stpos, int endpos, String preword) {
		String result = "";
		StringBuilder buf = new StringBuilder();
		for (int i=stpos; i<endpos; ++i) {
			KNPParts nowpart = parts.get(i);
			buf.append(nowpart.getWord(true));
		}
		String basestr = buf.toString();
		System.out.println(" findKeywordFromDictionary() inputstr["+basestr+"] preword["+preword+"]");
		ArrayList<String> matchlist = new ArrayList<String>();
		for (String nowkey : jpnEngDictionary_.keySet()) {
			String nowformal = jpnEngDictionary_.get(nowkey).get(0);
			if (!nowformal.startsWith(preword)) {continue;}
			System.out.println("      now KEYWORD ["+nowkey+"] ");
			if (basestr.contains(nowkey)) {
				System.out.println("      MATCH !!!");
				boolean need = true;
				// Keeps only the longest of overlapping keys: a key inside an earlier match is
				// dropped, and a key that contains an earlier match replaces it. Only the first
				// overlapping entry is examined. E.g. with 電源 and 電源ON both in the text, only 電源ON
				// remains, in either map order.
				for (Iterator<String> miter = matchlist.iterator(); miter.hasNext(); ) {
					String mname = miter.next();
					if (mname.contains(nowkey)) {
						need = false; break;
					}
					if (nowkey.contains(mname)) {
						miter.remove();
						break;
					}
				}
				if (need) {matchlist.add(nowkey);}
			}
		}
		// Matches are joined with " and " in HashMap iteration order, so their order is not fixed.
		if (matchlist.size() > 0)
			result = matchlist.get(0);
		for (int i=1; i<matchlist.size(); ++i) {
			result = result + " and " + matchlist.get(i);
		}
		return result;
	}
	private String findEventFromDictionary(ArrayList<KNPParts> parts, int stpos, int endpos) {
		return findKeywordFromDictionary(parts, stpos, endpos, "E_");
	}
	private String findActionFromDictionary(ArrayList<KNPParts> parts, int stpos, int endpos) {
		return findKeywordFromDictionary(parts, stpos, endpos, "F_");
	}
	
	/*
	 * Find the action (Action) from the next lines
	 */
	private ArrayList<String> findActionFromNextLine(int stlineno) {
		return findActionFromNextLine(stlineno, null);
	}
	private ArrayList<String> findActionFromNextLine(int stlineno, ArrayList<String> triggers) {
		ArrayList<String> result = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		// One empty slot per trigger, so result.set() at the trigger's index works; the collected
		// text is added after these slots.
		if (triggers != null) {
			for (int i=0; i<triggers.size(); ++i)
				result.add("");
		}
		// Once a line names a trigger, reltriggeridx is never reset, so later lines without any
		// trigger are credited to the last matched trigger.
		int reltriggeridx = -1;
		String jointword = " and ";
		int last = outputKnpResult_.size();
		for (int i=stlineno; i<last; ++i) {
			KNPResult nowlinedata =  outputKnpResult_.get(i);
			String linestr = nowlinedata.getFullSentence();
			if (linestr.length() == 0) {break;}
			if (triggers != null) {
				// If triggers are given, check whether one of them is included in the current line
				for (int j=0; j<triggers.size(); ++j) {
					String nowtrigger = triggers.get(j);
					if (linestr.indexOf(nowtrigger) >= 0) {
						reltriggeridx = j;
						break;
					}
				}
				if (reltriggeridx == -1) continue;
			} else {
				// Headline? (diagram name)
				if (isHeadline(linestr, nowlinedata) == 1) {;}
				else if (i > stlineno) {
					// New headline found: terminate the action created up to here
					result.add(builder.toString());
					builder = new StringBuilder();
				}
			}
			String wostr = "", nistr = "", verbstr = "";
			int wokakariidx = -1, nikakariidx = -1;
			int verbidx = 1;
			KNPParts nowpart;
			Iterator<KNPParts> piter = nowlinedata.getParts().iterator();
			while (piter.hasNext()) {
				nowpart = piter.next();
				String nowword = nowpart.getWord();
				String nowtype = nowpart.getType();
				if (nowtype.equals("ヲ格")) {
					wostr = nowword;
					wokakariidx = nowpart.getKakariIndex();
				}
				if (nowtype.equals("ニ格")) {
					nistr = nowword;
					nikakariidx = nowpart.getKakariIndex();
				}
				if (nowpart.isPredicate()) {
					// Predicates that hold a transition keyword are not actions
					boolean istransKey = false;
					for (String nowkey : this.transitionKeywords_) {
						if (nowword.contains(nowkey)) {
							istransKey = true;
						}
					}
					StringBuilder subbuilder = new StringBuilder();
					// Objects that depend on this predicate form the action
					if (wokakariidx > 0 && wokakariidx == nowpart.getMyIndex())
						subbuilder.append(wostr);
					if (nikakariidx > 0 && nikakariidx == nowpart.getMyIndex())
						subbuilder.append(nistr);
					// With a transition keyword the collected objects are not cleared, so they can
					// attach to a later predicate.
					if (!istransKey && subbuilder.length() > 0) {
						subbuilder.append(nowpart.getBaseWord());
						String findaction = StringUtility.trimWithMultiSpace(subbuilder.toString());
						if (findaction.length() > 0) {
							if (builder.length() > 0) {builder.append(jointword);}
							builder.append(findaction);
						}
						wostr = ""; nistr = "";
						wokakariidx = -1; nikakariidx = -1;
					}
				}
			}
			// append the action to the entry of the related trigger
			if (builder.length() > 0 && reltriggeridx != -1) {
				String prevaction = result.get(reltriggeridx);
				if (prevaction.length() > 0)
					prevaction += " and ";
				prevaction = prevaction + builder.toString();
				result.set(reltriggeridx, prevaction);
			}
		}
		if (triggers != null)
			result.add(builder.toString());  // The collected action text goes last
		return result;
	}
	
	/*
	 *
	 * ダイアグラムを生成するためのコア
	 * 
	 */
	/*
	 * 遷移パスを生成
	 */
	private Transition addTransition(
		String guard,					// guard condition
		String trigger,					// trigger event
		String action,					// action
		String fromstatename,			// from state
		String tostatename)				// to state
	{
		// A missing end is filled with a brother of the other end. If both ends are missing, or no
		// brother is found, no transition is made.
		if ((fromstatename == null || fromstatename.length() == 0) && tostatename != null && tostatename.length() > 0) {
			// take a brother state as the source state
			fromstatename = getBrotherState(tostatename, 1);		
		}
		if ((tostatename == null || tostatename.length() == 0) && fromstatename != null && fromstatename.length() > 0) {
			tostatename = getBrotherState(fromstatename, 2);		
		}
		if (fromstatename == null || fromstatename.length() == 0 || tostatename == null || tostatename.length() == 0)
			return null;
		// Skip noise (OFF -> エラー)
		if (fromstatename.contains("OFF") && tostatename.contains("エラー")) {
			return null;
		}
		// Names are normalized before the id lookup, so the lookup and any new symbol use the same
		// name.
		fromstatename = cutConditionKeyword(fromstatename);
		tostatename = cutConditionKeyword(tostatename);
		fromstatename = convertFlickWord(fromstatename);
		tostatename = convertFlickWord(tostatename);
		Integer fromid = getStateId(fromstatename);
		Integer toid = getStateId(tostatename);
		if (fromid == null) {
			StateSymbol newsym = addStateSymbol(fromstatename);
			if (newsym == null) {return null;}
			// The id is read back after adding, since addStateSymbol returns the symbol, not the
			// id.
			fromid = getStateId(fromstatename);
		}
		if (toid == null) {
			StateSymbol newsym = addStateSymbol(tostatename);
			if (newsym == null) {return null;}
			toid = getStateId(tostatename);
		}
		guard = convertFlickWord(guard);
		trigger = convertFlickWord(trigger);
		action = convertFlickWord(action);
		return addTransition(guard, trigger, action, fromid.intValue(), toid.intValue());
	}
	/*
	 * Looks up the state ID by name, also through the synonym dictionary and with 状態 appended
	 */
	private Integer getStateId(String statename) {
		// Lookup order is the exact name, then its synonym; only when it has no synonym, the name
		// with 状態 appended, then that name's synonym. E.g. 待機 with no entry and no synonym is
		// tried as 待機状態.
		Integer id = entryStateIds_.get(statename);
		if (id == null) {
			String ruiginame = ruigiDictionary_.get(statename);
			if (ruiginame != null) {
				id = entryStateIds_.get(ruiginame);
			} else if (!statename.endsWith("状態")) {
				statename = statename + "状態";
				id = entryStateIds_.get(statename);
				if (id == null) {
					ruiginame = ruigiDictionary_.get(statename);
					if (ruiginame != null) {
						id = entryStateIds_.get(ruiginame);
					}
				}
			}
		}
		return id;
	}
	/*
	 * Finds the name of a brother state (the ON/OFF counterpart or another state under the same parent)
	 */
	private String getBrotherState(String keyname) {
		return getBrotherState(keyname, 0);
	}
	private String getBrotherState(String keyname, int mode) {
		String result = null;
		// if the state has the name ON or OFF, replace the word with OFF or ON respectively
		if (keyname.endsWith("ON")) {
			result = keyname.replace("ON", "OFF");
			Integer bid = getStateId(result);
			if (bid != null) {
				StateSymbol bsymbol = (StateSymbol)resultStateMachine_.getElementByElementID(bid);
				if (bsymbol != null)
					return result;
			}
		}
		if (keyname.endsWith("OFF")) {
			result = keyname.replace("OFF", "ON");
			Integer bid = getStateId(result);
			if (bid != null) {
				StateSymbol bsymbol = (StateSymbol)resultStateMachine_.getElementByElementID(bid);
				if (bsymbol != null)
					return result;
			}
		}
		
		Integer myid = getStateId(keyname);
		if (myid == null) {
			return result;
		}
		StateSymbol mysymbol = (StateSymbol)resultStateMachine_.getElementByElementID(myid);
		if (mysymbol == null) {
			return result;
		}
		// search for the first state under the same parents
		String result2 = null;
		// Siblings are read in container order. The first container state returns at once by its
		// element name; otherwise the first plain state wins, and a state whose name contains エラー
		// is used only when nothing else is found.
		Enumeration<ViewElement> elems = mysymbol.getContainer().getContent().elements(false);
		while (elems.hasMoreElements()) {
			ViewElement nowelem = elems.nextElement();
			if (nowelem instanceof StateSymbol) {
				if (nowelem == mysymbol) continue;
				String myname = ((StateSymbol)nowelem).getNameDiagramText().getString();
				if (myname.contains("エラー")) {
					result2 = ((StateSymbol)nowelem).getNameDiagramText().getString();
				} else if (!nowelem.isRealContainer()) {
					// A name kept from the ON/OFF swap takes precedence over plain siblings.
					if (result == null) {
						result = ((StateSymbol)nowelem).getNameDiagramText().getString();
					}
				} else {
					// a container state ends the search
					return nowelem.getName();
				}
			}
		}
		if (result == null && result2 != null) {
			result = result2;
		}
		return result;
	}
}
