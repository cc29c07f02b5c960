package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * Preprocesses the input text. It writes one sentence per line to a work file, records which
 * output lines are headlines, notes which input lines were split into several sentences, and picks
 * the comma and period style the text uses.
 */
public class StateMachineGenerator {
  static boolean CABOUTF = false; // Windows環境で出力をUTF-8にするフラグ

  /**
   * doPreCheck clears these and then sets them from the text. If the text has neither style, they
   * fall back to "，" and "．".
   */
  String userTouten_ = "，";
  String userKuten_ = "，";

  ArrayList<String> negativePrefix_;
  ArrayList<Integer> headlineLineNos_;

  HashMap<Integer, HeadlineInfo> allHeadlines_;

  private File baseFile_ = null;
  private File cutBuzzwordFile_ = null;
  int cutBuzzwordFileLineNum_ = 0;

  private int errorCode_;
  private ArrayList<Integer> dividePositions_;
  private ArrayList<Integer> divideNums_;

  /**
   * A depth of 1 means "not a headline", matching isHeadline. Numbered headlines get 2 to 4.
   */
  class HeadlineInfo {
    String headline_;
    int depth_;

    HeadlineInfo() {
      headline_ = "";
      depth_ = 1;
    }

    HeadlineInfo(String headlinestr, int depth) {
      headline_ = headlinestr;
      depth_ = depth;
    }

    String getHeadline() {
      return headline_;
    }
    int getDepth() {
      return depth_;
    }
    @Override
    public String toString() {
      return "Headline[" + headline_ + "] depth[" + depth_ + "]";
    }
  }

  /**
   * Returns the text before the first ">", or the whole string when there is none. For example,
   * "ヲ>x" gives "ヲ".
   */
  public static String getKNPKakuType(String basestr) {
    int pos = basestr.indexOf(">");
    if(pos >= 0) {
      return basestr.substring(0, pos);
    } else {
      return basestr;
    }
  }

  /**
   * Returns null for null input or when there is no ">". Otherwise it appends 格, so "ヲ>x" gives
   * "ヲ格".
   */
  public static String getKNPParseKakuType(String basestr) {
    String result = null;
    if(basestr == null) {
      return result;
    }
    int pos = basestr.indexOf(">");
    if(pos >= 0) {
      String kakukey = basestr.substring(0, pos);
      result = kakukey + "格";
    }
    return result;
  }

  /**
   * Reads the case key that follows the "<解析連格:" marker, so "<解析連格:ガ>" gives "ガ格". Returns null
   * when the marker or the closing ">" is absent.
   */
  public static String getKNPParseRenkakuType(String parsedata) {
    String result = null;
    String parseRenKakuKey = "<解析連格:";
    if(parsedata == null) {
      return result;
    }
    int pos = parsedata.indexOf(parseRenKakuKey);
    if(pos >= 0) {
      result = getKNPParseKakuType(parsedata.substring(pos + parseRenKakuKey.length()));
    }
    return result;
  }

  /**
   * Returns false only when the file is missing or unreadable. Exceptions while reading or writing
   * are logged, and the method still returns true, so later steps work on the lines written so
   * far.
   */
  private boolean doPreCheck() {
    String readstr = null;

    String linedataorig = null;
    
    Resource.getInstance();

    BufferedReader br = null;
    BufferedWriter bw = null;

    String filename = baseFile_.getName();
    File workdir = new File(Global.getInfoDir(), "tmp");
    cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);

    userTouten_ = "";
    userKuten_ = "";

    // Cleared so that repeated calls do not add to the previous run's split records.
    dividePositions_.clear();
    divideNums_.clear();

    boolean changeHalfSpace = true;

    int nullLineCounter = 0;
    int lineCounter = 0;
    int charCounter = 0;
    try {
      if(!FileUtility.exists(baseFile_)) {
        return false;
      }
      if(!FileUtility.canRead(baseFile_)) {
        return false;
      }

      String outencode = Global.getFileEncode();
      if(CABOUTF && Global.isWindows()) {
        outencode = "UTF-8";
      }

      // When detection fails, the input is read with the output encoding.
      String inencode = FileUtility.detectFileEncoding(baseFile_);
      if(inencode == null) {
        inencode = outencode;
      }
      InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(baseFile_), inencode);
      OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(cutBuzzwordFile_), outencode);

      br = new BufferedReader(isreader);
      bw = new BufferedWriter(oswriter);

      readstr = null;
      ArrayList<String> sentences = null;
      Iterator<String> siter = null;

      String readresult;

      boolean dictPart = false;

      int loadline = 1;

      while((readstr = br.readLine()) != null) {
        linedataorig = readstr;
        
        // Lines inside a dictionary block, including both markers, are never written or counted.
        // An "@end" line outside a block is treated as ordinary text.
        if(readstr.startsWith("@start cardion_jdic")) {
          dictPart = true;
          continue;
        }
        if(dictPart && readstr.startsWith("@end")) {
          dictPart = false;
          continue;
        }
        if(dictPart) {
          continue;
        }
        sentences = new ArrayList<String>();
        divideSentence(readstr, sentences);

        // The first line containing either mark decides the style. "，" wins when both appear on
        // that line.
        if(userTouten_.length() == 0) {
          if(readstr.contains("，")) {
            userTouten_ = "，";
          } else if(readstr.contains("、")) {
            userTouten_ = "、";
          }
        }
        if(userKuten_.length() == 0) {
          if(readstr.contains("．")) {
            userKuten_ = "．";
          } else if(readstr.contains("．")) {
            userKuten_ = "．";
          }
        }

        // loadline counts input lines outside dictionary blocks, starting at 1. For example, if
        // input line 3 splits into 2 sentences, 3 goes to dividePositions_ and 2 to divideNums_ at
        // the same index.
        if(sentences.size() > 1) {
          dividePositions_.add(loadline);
          divideNums_.add(sentences.size());
        }

        readresult = "";
        for(siter = sentences.iterator(); siter.hasNext(); ) {
          readstr = siter.next();

          // lineCounter counts output lines, blank ones included. This keeps headline keys equal
          // to 1-based line numbers in cutBuzzwordFile_.
          lineCounter++;
          charCounter += readstr.length();
          String chkstr = readstr.trim();
          if(chkstr.length() == 0) {
            nullLineCounter++;

            bw.newLine();
            continue;
          }

          int hdepth = isHeadline(chkstr, null);
          if(hdepth != 1) {
            Integer nowval = lineCounter;
            headlineLineNos_.add(nowval);
            allHeadlines_.put(nowval, new HeadlineInfo(chkstr, hdepth));
          }

          // Only trailing whitespace is removed before writing. Leading whitespace is kept.
          readstr = StringUtility.rightTrim(readstr);
          readresult += readstr;

          if(changeHalfSpace) {
            readstr = resetAllSignedCharsLine(readstr);
          }
          bw.write(readstr, 0, readstr.length());
          bw.newLine();
        }
        loadline++;
      }

      if(userTouten_.length() == 0) {
        userTouten_ = "，";
      }
      if(userKuten_.length() == 0) {
        userKuten_ = "．";
      }

      if(br != null) {
        br.close();
      }

      if(bw != null) {
        bw.close();
      }
    } catch(Exception e) {
      StringBuilder msgbuilder = new StringBuilder();
      msgbuilder.append("Error code:1001");
      msgbuilder.append(errorCode_);
      msgbuilder.append(System.getProperty("line.separator"));
      msgbuilder.append("解析対象テキストの読み込み中にエラーが発生しました．");
      msgbuilder.append("読み込んだ[" + lineCounter + "]行分のテキストを対象に解析を実行します．");
      msgbuilder.append(System.getProperty("line.separator"));
      msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
      msgbuilder.append("--Exception StackTrace--");
      msgbuilder.append(System.getProperty("line.separator"));
      msgbuilder.append(DebugLog.makeLoggedExceptionInfo(e));

      DebugLog.println(msgbuilder.toString(), true);
    }
    // This is also set after an exception, to the number of sentence lines processed before the
    // failure.
    cutBuzzwordFileLineNum_ = lineCounter;
    return true;
  }

  private int countSkipDistance(KNPResult linedata, int stpos, int kakariNo) {
    int result = 0;
    int chkpos = stpos;
    int depth = 0;
    boolean haskakko = false;
    ArrayList<KNPParts> partslist = linedata.getParts();

    KNPParts nowpart = partslist.get(chkpos);
    String nowword = nowpart.getWord();

    if (nowword.contains("(") || nowword.contains("（")) {
      nowword.length();
      nowword.replaceAll("\\(", "");
      nowword.replaceAll("（", "");
      int st1len = nowword.length();
      nowword.replaceAll("\\)", "");
      nowword.replaceAll("）", "");
      int st2len = nowword.length();

      depth = st1len - st2len;
      haskakko = true;
    } else {
      // When stpos has no opening parenthesis, the next part is checked instead. If stpos is the
      // last part, the result is 0.
      chkpos++;
      if(chkpos >= partslist.size()) {
        return result;
      }
      nowpart = partslist.get(chkpos);
      nowword = nowpart.getWord();
      if (nowword.contains("(") || nowword.contains("（")) {
        nowword.length();
        nowword.replaceAll("\\(", "");
        nowword.replaceAll("（", "");
        int st1len = nowword.length();
        nowword.replaceAll("\\)", "");
        nowword.replaceAll("）", "");
        int st2len = nowword.length();

        depth = st1len - st2len;
        haskakko = true;

        result ++;
      }
    }

    if(haskakko) {

      if(depth > 0) {
        // check next
        chkpos++;
        // A negative kakariNo scans up to the last part.
        int lastpos = kakariNo;
        if(lastpos < 0) {
          lastpos = partslist.size() - 1;
        }
        for (int i = chkpos; i <= lastpos; i++) {
          nowpart = partslist.get(i);
          nowword = nowpart.getWord();

          nowword.length();
          nowword.replaceAll("\\(", "");
          nowword.replaceAll("（", "");
          int st1len = nowword.length();
          nowword.replaceAll("\\)", "");
          nowword.replaceAll("）", "");
          int st2len = nowword.length();

          depth += (st1len - st2len);
          if(depth <= 0) {
            haskakko = false;
            break;
          }
          result++;
        }
        if(haskakko || depth > 0) {
          result = 0;
        }
      }
    }
    return result;
  }

  /**
   * kakariSrc[i] is indexed by part index. Returns the ids reachable from index, excluding index
   * itself, with each child listed after its own descendants. An out-of-range index gives an empty
   * list. The structure must be acyclic, or the recursion never ends.
   */
  private ArrayList<Integer> getPartsIds(int index, ArrayList<KNPParts>[] kakariSrc) {
    ArrayList<Integer> result = new ArrayList<Integer>();
    if(index < 0 || kakariSrc.length <= index) {
      return result;
    }
    KNPParts nowpart = null;
    for(Iterator<KNPParts> piter = kakariSrc[index].iterator(); piter.hasNext(); ) {
      nowpart = piter.next();
      getPartsIds(nowpart, kakariSrc, result);
    }
    return result;
  }

  private void getPartsIds(KNPParts target, ArrayList<KNPParts>[] kakariSrc, ArrayList<Integer> list) {
    int myid = target.getMyIndex();
    ArrayList<Integer> result = getPartsIds(myid, kakariSrc);
    list.addAll(result);
    list.add(myid);
  }

  private ArrayList<Integer> checkComplex(KNPResult target) {
    ArrayList<Integer> result = new ArrayList<Integer>();

    int partsnum = target.getParts().size();

    int[] kakariNum = new int[partsnum];
    for(int i=0; i<partsnum;i++) {
      kakariNum[i] = 0;
    }

    KNPParts nowpart;
    Iterator<KNPParts> piter = target.getParts().iterator();
    while(piter.hasNext()) {
      nowpart = piter.next();
      String str = nowpart.getWord();
      String type = nowpart.getType();

      int kakariIndex = nowpart.getKakariIndex();
      // Only targets 1 to partsnum-1 are counted. Negative and out-of-range kakari indexes are
      // skipped.
      if(0 < kakariIndex && kakariIndex < partsnum) {
        kakariNum[kakariIndex]++;
      }
    }

    return result;
  }

  /**
   * Appends matches to findnparts and findnpartsids at the same positions, and returns only this
   * call's matches. A parse detail containing 二重否定 short-circuits everything else.
   */
  private ArrayList<String> checkDoubleNegative(KNPParts target, ArrayList<KNPParts> preparts, 
                                  ArrayList<String> findnparts, ArrayList<ArrayList<Integer>> findnpartsids) {
    ArrayList<String> result = new ArrayList<String>();
    boolean hasPrefix = false;
    boolean hasPostfix = false;
    boolean hasDoubleNegative = false;

    String nowword;
    String nowtype;
    Iterator<String> titer = target.getWordPartTypes().iterator();
    Iterator<String> biter = target.getWordPartBases().iterator();

    String parseDetail = target.getParseDetail();
    if((parseDetail != null) && parseDetail.contains("二重否定")) {
      // 解析情報に二重否定の解釈が含まれている場合
      result.add(target.getWord());
      findnparts.add(target.getWord());
      ArrayList<Integer> ids = new ArrayList<Integer>();
      ids.add(target.getMyIndex());
      findnpartsids.add(ids);

      return result;
    }

    // Walks types and bases in step and stops at the shorter list. A prefix resets the negation
    // flag, so two ない suffixes or ぬ auxiliaries count as a double negative only when no prefix
    // comes between them.
    for(; titer.hasNext(); ) {
      nowtype = titer.next();
      if(!biter.hasNext()) {
        break;
      }
      nowword = biter.next();

      if(nowtype.equals("接頭辞")) {
        if(negativePrefix_.contains(nowword)) {
          hasPrefix = true;
        }
        hasPostfix = false;
      }
      if(nowtype.equals("接尾辞") && nowword.contains("ない")) {
        if(hasPostfix) {
          hasDoubleNegative = true;
          break;
        }
        hasPostfix = true;
      }
      if(nowtype.equals("助動詞") && nowword.contains("ぬ")) {
        if(hasPostfix) {
          hasDoubleNegative = true;
          break;
        }
        hasPostfix = true;
      }
    }
    // The target may be recorded here and then again below, paired with an earlier part.
    if((hasPrefix && hasPostfix) || hasDoubleNegative){
      result.add(target.getWord());
      findnparts.add(target.getWord());
      ArrayList<Integer> ids = new ArrayList<Integer>();
      ids.add(target.getMyIndex());
      findnpartsids.add(ids);
    }
    if(!hasPostfix) {
      return result;
    }

    // 句読点で終わる文節まで遡って，否定表現との組み合わせを探す
    ListIterator<KNPParts> srciter = preparts.listIterator(preparts.size());
    // Scans earlier parts from nearest to farthest. Within a part, morphemes are read from the
    // end, and a 格助詞 stops only that part. Each earlier part can contribute at most one pairing.
    while(srciter.hasPrevious()) {
      KNPParts nowsrc = srciter.previous();
      String prevword = nowsrc.getWord();
      if(endsWithPeriodOrComma(prevword)) {
        break;
      }

      int itemnum = nowsrc.getWordPartTypes().size();
      ListIterator<String> ltiter = nowsrc.getWordPartTypes().listIterator(itemnum);
      itemnum = nowsrc.getWordPartBases().size();
      ListIterator<String> lbiter = nowsrc.getWordPartBases().listIterator(itemnum);
      itemnum = nowsrc.getWordPartDetailTypes().size();
      ListIterator<String> ldtiter = nowsrc.getWordPartDetailTypes().listIterator(itemnum);
      String nowdtype;
      for(; ltiter.hasPrevious(); ) {
        nowtype = ltiter.previous();
        // The type, base and detail lists are expected to be the same length. The scan stops when
        // any of them runs out.
        if(!lbiter.hasPrevious() || !ldtiter.hasPrevious()) {
          break;
        }
        nowdtype = ldtiter.previous();

        if(nowdtype.equals("格助詞")) {
          // 格助詞があればそこで打ち切る
          break;
        }

        nowword = lbiter.previous();
        if (nowtype.equals("接頭辞") && negativePrefix_.contains(nowword)) {
          // 否定の接頭辞との組み合わせ
          String totalstr = nowsrc.getWord() + target.getWord();

          result.add(totalstr);
          findnparts.add(totalstr);
          ArrayList<Integer> ids = new ArrayList<Integer>();
          ids.add(nowsrc.getMyIndex());
          ids.add(target.getMyIndex());
          findnpartsids.add(ids);
          break;
        }
        if ((nowtype.equals("接尾辞") && nowword.contains("ない")) ||
            (nowtype.equals("助動詞") && nowword.contains("ぬ"))) {
          // 否定表現の連続
          String totalstr = nowsrc.getWord() + target.getWord();

          result.add(totalstr);
          findnparts.add(totalstr);
          ArrayList<Integer> ids = new ArrayList<Integer>();
          ids.add(nowsrc.getMyIndex());
          ids.add(target.getMyIndex());
          findnpartsids.add(ids);
          break;
        }
      }
    }
    return result;
  }

  private boolean isSameMeans(String word1, String word2) {
    boolean result = false;

    return result;
  }

  /**
   * Text is checked after cutting the period. A single non-kanji character is a stopword, as is
   * text made only of ASCII or full-width digits and . - +. For example, "3.14" and "－５" are
   * stopwords, while "山" is not.
   */
  private boolean isStopword(String target) {
    boolean result = false;
    String tmpword = StringUtility.cutPeriod(target);

    // 漢字以外の一文字，および数値のみの語はストップワード
    if((tmpword.length() == 1) && !(tmpword.matches("^[一-龠]*$"))) {
      result = true;
    }
    if(tmpword.matches("^[0-9.\\-+]+$")) {
      result = true;
    }
    if(tmpword.matches("^[０-９．－＋]+$")) {
      result = true;
    }

    return result;
  }

  private boolean isHeadline(int lineNo) {
    Iterator<Integer> liter = allHeadlines_.keySet().iterator();
    for(; liter.hasNext(); ) {
      Integer nowno = liter.next();
      int nowval = nowno.intValue();
      if(nowval == lineNo) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns 1 for a non-headline. Otherwise the depth comes from the number of dot-separated
   * number parts: "1 概要" gives 2, "1.2 範囲" gives 3, and "1.2.3 x" gives 4.
   */
  private int isHeadline(String basestr, KNPResult linedata) {
    int result = 1;
    if(basestr == null) {
      return result;
    }

    String tmpstr = basestr.trim();
    if(tmpstr.length() == 0) {
      return result;
    }

    if(!Character.isDigit(tmpstr.codePointAt(0))) {
      return 1;
    }

    String lastword = tmpstr;
    if(linedata != null) {
      ArrayList<KNPParts> parts = linedata.getParts();
      // When linedata is given, its parts must be non-empty.
      KNPParts lastpart = parts.get(parts.size() - 1);
      lastword = lastpart.getWord();
    }

    if(lastword.endsWith("．") || lastword.endsWith("．") || lastword.endsWith(".")) {
      // 文の終端は見出しではない
      return 1;
    }
    String nostr = StringUtility.getHeadlineNoPart(tmpstr);
    if(nostr.compareTo(tmpstr) == 0) {
      // 見出し文字列の先頭にヘッダー番号では始まっていない
      return 1;
    }

    // This index is in range because a number part equal to the whole string has already returned
    // 1.
    char titlefirstchar = tmpstr.charAt(nostr.length());
    if(!Character.isWhitespace(titlefirstchar)) {
      // 見出し番号の直後に空白文字が無い
      return 1;
    }
    // split drops trailing empty strings, so "1." has one part.
    String[] noParts = nostr.split("[\\.．]");
    if(noParts.length == 1) {
      result = 2;
    } else if(noParts.length == 2) {
      result = 3;
    } else {
      result = 4;
    }
    return result;
  }

  private HeadlineInfo getHeadline(int lineno) {
    Iterator<Integer> liter = allHeadlines_.keySet().iterator();
    for(; liter.hasNext(); ) {
      Integer nowno = liter.next();
      int nowval = nowno.intValue();
      if(nowval == lineno) {
        return allHeadlines_.get(nowno);
      }
    }
    return null;
  }

  /**
   * Relies on headlineLineNos_ being ascending, as doPreCheck fills it. Returns the nearest
   * headline at or before lineno. Returns null before the first headline, for a negative lineno,
   * or when there are no headlines.
   */
  private HeadlineInfo getCurrentHeadline(int lineno) {
    int hitNo= -1;

    if(headlineLineNos_.size() == 0) {
      return null;
    }
    if(lineno < 0) {
      return null;
    }
    Iterator<Integer> liter = headlineLineNos_.iterator();
    hitNo = liter.next().intValue();
    if(lineno < hitNo) {
      return null;
    }
    for(; liter.hasNext(); ) {
      int nextval = liter.next().intValue();
      if(lineno < nextval) {
        return getHeadline(hitNo);
      }
      hitNo = nextval;
    }
    return getHeadline(hitNo);
  }

  /**
   * Collects the base forms of morphemes lying wholly inside character positions [offset, offset +
   * sentence length) of the joined surface text. For example, offset 2 and length 3 take morphemes
   * within characters 2 to 4. The word and base lists must be the same length.
   */
  private ArrayList<String> makeBaseWordList(String sentence, int offset, KNPResult linedata) {
    ArrayList<String> result = new ArrayList<String>();

    int lastpos = offset + sentence.length();

    int counter = 0;
    KNPParts nowparts;
    String word;
    ArrayList<String> words;
    ArrayList<String> baseWords;
    String nowword;

    for(Iterator<KNPParts> s1piter = linedata.getParts().iterator(); s1piter.hasNext(); ) {
      nowparts = s1piter.next();
      word = nowparts.getWord();
      if(!(counter + word.length() < 0)) {
        words = nowparts.getWordParts();
        baseWords = nowparts.getWordPartBases();
        for(int i=0; i<words.size(); i++) {
          nowword = words.get(i);
          if(offset <= counter && counter + nowword.length() <= lastpos) {
            result.add(baseWords.get(i));
          }
          counter += nowword.length();
        }
      }
      if(counter >= lastpos) {
        break;
      }
    }
    return result;
  }

  /**
   * Returns true when baseWords2 is a prefix of baseWords1. The sentence texts are not used, and
   * an empty baseWords2 always matches.
   */
  private boolean isSameMeanCase(String sentence1, ArrayList<String> baseWords1,
                                 String sentence2, ArrayList<String> baseWords2) {
    if(baseWords1 == null || baseWords2 == null) {
      return false;
    }

    if(baseWords1.size() < baseWords2.size()) {
      return false;
    }

    Iterator<String> b1iter = baseWords1.iterator();
    Iterator<String> b2iter = baseWords2.iterator();
    while(b2iter.hasNext()) {
      String b1;
      String b2;
      b1 = b1iter.next();
      b2 = b2iter.next();
      if(!b1.equals(b2)) {
        return false;
      }
    }
    return true;
  }
}
