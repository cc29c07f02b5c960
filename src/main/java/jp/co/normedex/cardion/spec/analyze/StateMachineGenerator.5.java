package jp.co.normedex.cardion.spec.analyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import jp.co.normedex.cardion.spec.model.ElementContainer;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.VersionedDiagram;
import jp.co.normedex.cardion.spec.util.StringUtility;

public class StateMachineGenerator {

  ArrayList<KNPResult> outputKnpResult_;
  ArrayList<String> triggerKeywords_;
  ArrayList<String> transitionKeywords_;
  HashMap<String, Integer> entryStateIds_;
  HashMap<String, String> flickDictionary_;
  HashMap<String, String> ruigiDictionary_;

  private StateDiagram resultStateMachine_ = null;

  /**
   * Walks the part at pos backwards to the word 場合, then prepends the nouns before it, skipping の;
   * "電源" "オン" "の" "場合" gives "電源オン". Returns null when pos is out of range or no noun is
   * collected.
   */
  private String getStateFromBaai(int pos, ArrayList<KNPParts> parts)
  {
    String result = null;
    if (pos < 0 || parts.size() <= pos)
    {
      return result;
    }

    StringBuilder builder = new StringBuilder();
    KNPParts keypart = parts.get(pos);
    ArrayList<String> words = keypart.getWordParts();
    ArrayList<String> types = keypart.getWordPartTypes();
    // Words and types are read as parallel lists, so both must have the same length.
    ListIterator<String> witer = words.listIterator(words.size());
    ListIterator<String> titer = types.listIterator(types.size());
    boolean start = false;
    while (witer.hasPrevious()) {
      String nowword = witer.previous();
      String nowtype = titer.previous();
      if (nowword.equals("場合")) {
        start = true;
        continue;
      }

      if (!start) {
        continue;
      }

      if (nowtype.contains("名詞")) {
        builder.insert(0, nowword);
      } else if (nowword.equals("の")) {
        continue;
      } else {
        // 文章の構造が想定から外れたので終了
        start = false;
        break;
      }
    }

    // A non-noun other than の ends the scan here, and earlier parts are not read.
    if (!start) {
      if (builder.length() > 0) {
        result = builder.toString();
      }
      return result;
    }

    // Each earlier part adds its trailing run of nouns in front, down to part 0.
    for (int i = pos - 1; i >= 0; i--) {
      keypart = parts.get(i);
      words = keypart.getWordParts();
      types = keypart.getWordPartTypes();
      witer = words.listIterator(words.size());
      titer = types.listIterator(types.size());
      while (witer.hasPrevious()) {
        String nowword = witer.previous();
        String nowtype = titer.previous();

        if (!nowtype.contains("名詞")) {
          break;
        }

        builder.insert(0, nowword);
      }
    }

    if (builder.length() > 0) {
      result = builder.toString();
    }

    return result;
  }

  /**
   * Same scan as getStateFromBaai, keyed on 時.
   */
  private String getStateFromToki(int pos, ArrayList<KNPParts> parts)
  {
    String result = null;
    if (pos < 0 || parts.size() <= pos)
    {
      return result;
    }

    StringBuilder builder = new StringBuilder();
    KNPParts keypart = parts.get(pos);
    ArrayList<String> words = keypart.getWordParts();
    ArrayList<String> types = keypart.getWordPartTypes();
    ListIterator<String> witer = words.listIterator(words.size());
    ListIterator<String> titer = types.listIterator(types.size());
    boolean start = false;
    boolean checknum = false;
    while (witer.hasPrevious()) {
      String nowword = witer.previous();
      String nowtype = titer.previous();
      if (nowword.equals("時")) {
        start = true;
        checknum = true;
        continue;
      }

      if (!start) {
        continue;
      }

      if (nowtype.contains("名詞")) {
        // 数字を含む場合は状態とみなさない（例　5分の時、1時の時）
        if (!checknum || !StringUtility.isNumber(nowword)) {
          builder.insert(0, nowword);
        } else {
          return result;
        }
      } else if (nowword.equals("の")) {
        continue;
      } else {
        // 文章の構造が想定から外れたので終了
        start = false;
        break;
      }
    }

    if (!start) {
      if (builder.length() > 0) {
        result = builder.toString();
      }
      return result;
    }

    for (int i = pos - 1; i >= 0; i--) {
      keypart = parts.get(i);
      words = keypart.getWordParts();
      types = keypart.getWordPartTypes();
      witer = words.listIterator(words.size());
      titer = types.listIterator(types.size());
      while (witer.hasPrevious()) {
        String nowword = witer.previous();
        String nowtype = titer.previous();

        if (!nowtype.contains("名詞")) {
          break;
        }

        builder.insert(0, nowword);
      }
    }

    if (builder.length() > 0) {
      result = builder.toString();
    }

    return result;
  }

  private boolean hasTriggerKeyword(String targetstr) 
  {
    Iterator<String> keyiter = triggerKeywords_.iterator();
    while (keyiter.hasNext()) {
      String nowkey = keyiter.next();
      if (targetstr.contains(nowkey)) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Returns every transition keyword found, in list order, plus "中に" at most once.
   */
  private ArrayList<String> hasTransKeyword(String targetstr, KNPResult linedata)
  {
    ArrayList<String> result = new ArrayList<String>();
    Iterator<String> keyiter = transitionKeywords_.iterator();
    while (keyiter.hasNext()) {
      String nowkey = keyiter.next();
      if (targetstr.contains(nowkey)) {
        result.add(nowkey);
      }
    }

    // KNPの結果から「中」を探して追加
    boolean match = false;
    Iterator<KNPParts> piter = linedata.getParts().iterator();
    while (piter.hasNext()) {
      KNPParts nowpart = piter.next();
      if (nowpart.getType().equals("ニ格")) {
        String nowword = nowpart.getWord();
        if (nowword.endsWith("中に")) {
          Iterator<String> witer = nowpart.getWordParts().iterator();
          Iterator<String> titer = nowpart.getWordPartTypes().iterator();
          Iterator<String> dtiter = nowpart.getWordPartDetailTypes().iterator();
          while (witer.hasNext()) {
            String noww = witer.next();
            String nowt = titer.next();
            String nowd = dtiter.next();
            // "中に" counts only when 中 is a noun of detail type 接尾 or 副詞可能 inside a ニ格 part.
            if (noww.equals("中") && nowt.equals("名詞") && (nowd.equals("接尾") || nowd.equals("副詞可能"))) {
              match = true;
              break;
            }
          }
        }
      }

      if (match) {
        result.add("中に");
        break;
      }
    }

    return result;
  }

  /**
   * All states are registered first, so parents and children can be found by id when the hierarchy
   * is applied.
   */
  private void entryFindState(Set<String> statelist, HashMap<String, ArrayList<String>> hiera)
  {
    Iterator<String> siter = statelist.iterator();
    while (siter.hasNext()) {
      String nowname = siter.next();
      nowname = convertFlickWord(nowname);
      addStateSymbol(nowname);
    }

    Iterator<String> piter = hiera.keySet().iterator();
    while (piter.hasNext()) {
      String parentname = piter.next();
      parentname = convertFlickWord(parentname);
      Integer parentid = getStateId(parentname);
      if (parentid == null) {
        continue;
      }

      StateSymbol parentsym = (StateSymbol)resultStateMachine_.getElementByElementID(parentid.intValue());

      ArrayList<String> children = hiera.get(parentname);
      if (children == null) {
        continue;
      }

      Iterator<String> citer = children.iterator();
      while (citer.hasNext()) {
        String childname = citer.next();
        childname = convertFlickWord(childname);

        Integer childid = getStateId(childname);
        if (childid == null) {
          continue;
        }
        StateSymbol childsym = (StateSymbol)resultStateMachine_.getElementByElementID(childid.intValue());
        // Only a child still at the top level is moved, so a child listed under several parents
        // stays under the first one that claims it.
        if (childsym.getContainer() instanceof VersionedDiagram) {
          childsym.changeContainer(parentsym, null);
        }

        // The ON/OFF partner moves with the child: "LightON" also moves "LightOFF". replace swaps
        // every occurrence, not only the suffix.
        if (childname.endsWith("ON")) {
          childname = childname.replace("ON", "OFF");
        } else if (childname.endsWith("OFF")) {
          childname = childname.replace("OFF", "ON");
        } else {
          continue;
        }

        childid = getStateId(childname);
        if (childid == null) {
          continue;
        }
        childsym = (StateSymbol)resultStateMachine_.getElementByElementID(childid.intValue());
        if (childsym.getContainer() instanceof VersionedDiagram) {
          childsym.changeContainer(parentsym, null);
        }
      }
    }
  }
  
  /**
   * Replaces each dictionary value with its key. The HashMap order is unspecified, so overlapping
   * entries give order-dependent results.
   */
  private String convertFlickWord(String nowname)
  {
    Iterator<String> keyiter = flickDictionary_.keySet().iterator();
    while (keyiter.hasNext()) {
      String nowkey = keyiter.next();
      String flickname = flickDictionary_.get(nowkey);
      if (nowname.contains(flickname)) {
        nowname = nowname.replace(flickname, nowkey);
      }
    }
    return nowname;
  }

  /**
   * Returns null when the name is not accepted by userDefinedName, with or without a 状態 suffix, or
   * when the name or its synonym is already registered.
   */
  private StateSymbol addStateSymbol(String name)
  {
    if (!userDefinedName(name, "S_")) {
      if (!name.endsWith("状態")) {
        name += "状態";
        if (!userDefinedName(name, "S_")) {
          return null;
        }
      }
    }

    if (entryStateIds_.containsKey(name)) {
      // 登録済み
      return null;
    } else if (!name.endsWith("状態")) {
      name = name + "状態";
      if (entryStateIds_.containsKey(name)) {
        return null;
      } else {
        String ruiginame = ruigiDictionary_.get(name);
        if (ruiginame != null) {
          if (entryStateIds_.containsKey(ruiginame)) {
            return null;
          }
          name = ruiginame;
        }
      }
    }

    StateSymbol newsymbol = StateSymbol.newInstance(resultStateMachine_);
    // State and initial symbols share the diagram's id counter. Take the id before incrementing.
    int id = resultStateMachine_.getNextElementID();
    resultStateMachine_.incrementNextElementID();
    newsymbol.setElementID(id);
    newsymbol.getNameDiagramText().initString(name);
    resultStateMachine_.getContent().addSubelement(newsymbol, null);
    newsymbol.setContainer(resultStateMachine_);
    entryStateIds_.put(name, Integer.valueOf(id));
    return newsymbol;
  }

  private InitialStateSymbol addInitialStateSymbol(ElementContainer container)
  {
    InitialStateSymbol inisym = InitialStateSymbol.newInstance(resultStateMachine_);
    int id = resultStateMachine_.getNextElementID();
    resultStateMachine_.incrementNextElementID();
    inisym.setElementID(id);
    inisym.setNameImpl("初期状態");
    container.getContent().addSubelement(inisym, null);
    inisym.setContainer(container);
    return inisym;
  }

  /**
   * Always returns true. Keywords are matched in order against parts. After a keyword is not
   * found, no later keyword is matched.
   */
  private boolean parseTransition(int lineno, ArrayList<String> keywords)
  {
    if (lineno < 0 || outputKnpResult_.size() <= lineno)
    {
      return true;
    }

    if (keywords == null || keywords.size() == 0) {
      // キーワードが無い
      return true;
    }

    KNPResult linedata = outputKnpResult_.get(lineno);
    Iterator<String> keyiter = keywords.iterator();
    String nowkeyword = keyiter.next();
    ArrayList<KNPParts> parts = linedata.getParts();
    Iterator<KNPParts> piter = parts.iterator();
    int pos = 0;
    int stpos = 0;
    // Results come in groups of five: guard, event, action, source, target. Slot i belongs to
    // field i % 5.
    ArrayList<StringBuilder> parseresultlist = new ArrayList<StringBuilder>();
    parseresultlist.add(new StringBuilder());
    parseresultlist.add(new StringBuilder());
    parseresultlist.add(new StringBuilder());
    parseresultlist.add(new StringBuilder());
    parseresultlist.add(new StringBuilder());
    String[] parseresult = new String[5];
    parseresult[0] = "";
    parseresult[1] = "";
    parseresult[2] = "";
    parseresult[3] = "";
    parseresult[4] = "";
    while (piter.hasNext()) {
      KNPParts nowpart = piter.next();
      String nowword = nowpart.getWord();
      if (nowword.contains(nowkeyword)) {
        if (nowkeyword.equals("中に")) {
          // "中に" makes the range run to the last part. The pos++ below then ends the loop.
          pos = parts.size() - 1;
        }
        ArrayList<String> nowres = parseTransitionImpl(stpos, pos, lineno, linedata, nowkeyword);
        // Grows five slots at a time so every group is complete.
        while (nowres.size() > parseresultlist.size()) {
          parseresultlist.add(new StringBuilder());
          parseresultlist.add(new StringBuilder());
          parseresultlist.add(new StringBuilder());
          parseresultlist.add(new StringBuilder());
          parseresultlist.add(new StringBuilder());
        }

        // ガード、イベント、アクション、遷移元、遷移先の順番
        for (int i = 0; i < nowres.size(); i++) {
          String tmpword = nowres.get(i);
          if (tmpword.length() > 0) {
            StringBuilder nowbuilder = parseresultlist.get(i);
            if (i % 5 >= 3) {
              // 遷移元、遷移先は上書き
              nowbuilder.replace(0, nowbuilder.length(), tmpword);
            } else {
              // ガード、イベント、アクションはandで連結
              if (nowbuilder.length() > 0) {
                // Two hits with guards "A" and "B" give "A and B".
                nowbuilder.append(" and ");
              }
              nowbuilder.append(tmpword);
            }
          }
        }

        if (keyiter.hasNext()) {
          nowkeyword = keyiter.next();
          // The next keyword is searched from the following part, while pos keeps advancing over
          // the same part list.
          stpos = pos + 1;
        } else {
          // 次のキーワードが無いので解析を終了
          break;
        }
      }

      pos++;
      if (pos >= parts.size()) {
        // 解析を終了
        break;
      }
    }

    // addTransition is called for every group, including those whose five strings are all empty.
    for (int i = 0; i < parseresultlist.size(); i += 5) {
      StringBuilder gbuilder = parseresultlist.get(i);
      StringBuilder ebuilder = parseresultlist.get(i+1);
      StringBuilder abuilder = parseresultlist.get(i+2);
      StringBuilder fbuilder = parseresultlist.get(i+3);
      StringBuilder tbuilder = parseresultlist.get(i+4);
      addTransition(gbuilder.toString(), ebuilder.toString(), abuilder.toString(), fbuilder.toString(), tbuilder.toString());
    }

    return true;
  }
}
