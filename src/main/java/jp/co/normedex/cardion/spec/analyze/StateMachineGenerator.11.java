package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

public class StateMachineGenerator {
	boolean jpnmode_ = true;
	HashMap<String, ArrayList<String> > jpnEngDictionary_;
	HashMap<String, String> ruigiDictionary_;

	File cmdlog_ = null;
	HashMap<String, String> definedParams_;
	private int errorCode_;
	private int progress_;

	int parammode_ = 1;
	String nowparam_ = null;
	private void parseParameter(String linedata) {					// 基礎解析パラメータの読み込み
		if (linedata == null || linedata.length() == 0) {
			return;
		}
		// Runs of full-width spaces collapse to one, so that the value always sits at a fixed
		// index. Half-width spaces are not separators.
		linedata = linedata.replaceAll("[　]+", "　");
		String[] parts = linedata.split("　");
		if (parts.length == 1) {
			if (parammode_ == 1) {
				String headpart = parts[0].replace("_", "");
				if (headpart.matches("[0-9a-zA-Z]+")) {
					char headc = parts[0].charAt(0);
					if ('0' <= headc && headc <= '9') {
						return;
					}
				} else {
					return;
				}
				// A name never starts with '-' or a digit, so the mode-2 check below does nothing
				// for this same token. The value must come on a later line.
				nowparam_ = parts[0];
				parammode_ = 2;
			}
			// In mode 2, a lone token that does not start with '-' or a digit is ignored, and the
			// pending name stays in place.
			if (parammode_ == 2) {
				char headc = parts[0].charAt(0);
				if (headc == '-' || ('0' <= headc && headc <= '9')) {
					StringBuilder builder = new StringBuilder();
					builder.append(headc);
					boolean useDot = false;
					for (int i = 1; i < parts[0].length(); i++) {
						char nowc = parts[0].charAt(i);
						if (nowc == '.' && !useDot) {
							builder.append(nowc);
							useDot = true;
						} else if (nowc < '0' || '9' < nowc) {
							break;
						} else {
							builder.append(nowc);
						}
					}
					definedParams_.put(nowparam_, builder.toString());
					nowparam_ = null;
					parammode_ = 1;
				}
			}
			return;
		}
		if (parts.length < 3) {
			return;
		}
		if (parts[0].length() == 0 || parts[2].length() == 0) {
			return;
		}
		String headpart = parts[0].replace("_", "");
		if (headpart.matches("[0-9a-zA-Z]+")) {
			char headc = parts[0].charAt(0);
			if ('0' <= headc && headc <= '9') {
				return;
			}
		} else {
			return;
		}
		// parts[1] is never read; only the first and third fields matter.
		String lastpart = parts[2];
		char headc = lastpart.charAt(0);
		// Keeps the leading numeric prefix: an optional '-', then digits with at most one '.'. It
		// stops at the first other character, so "-12.5ms" becomes "-12.5" and "3.1.4" becomes
		// "3.1". A value that does not start with '-' or a digit is stored verbatim.
		if (headc == '-' || ('0' <= headc && headc <= '9')) {
			StringBuilder builder = new StringBuilder();
			builder.append(headc);
			boolean useDot = false;
			for (int i = 1; i < lastpart.length(); i++) {
				char nowc = lastpart.charAt(i);
				if (nowc == '.' && !useDot) {
					builder.append(nowc);
					useDot = true;
				} else if (nowc < '0' || '9' < nowc) {
					break;
				} else {
					builder.append(nowc);
				}
			}
			definedParams_.put(parts[0], builder.toString());
		} else {
			definedParams_.put(parts[0], lastpart);
		}
	}

	private void addUnknownWord(String readstr) {
		// Expects at least four space-separated fields, with the word in field 0 and its class in
		// field 3. Words that are one character long, numeric only, a heading number only, or
		// symbols only are rejected.
		String[] parts = readstr.split(" ");
		if (!parts[3].equals("未定義語")) {									// とりあえず未定義語だけが対象
			return;
		}
		if (parts[0].length() <= 1) {								// 1文字だったら無視
			return;
		}
		if (StringUtility.isNumber(parts[0])) {						// 数字のみだったら無視
			return;
		}
		
		String headlineNo = StringUtility.getHeadlineNoPart(parts[0]);
		if (headlineNo.equals(parts[0])) {							// 見出し番号だけだったら無視
			return;
		}

		if (StringUtility.isSymbolCharacterOnly(parts[0])) {
			return;
		}
	}

	private void addUnknownWordFromMecabResult(String readstr) {
		// Expects a word, then a tab, then comma-separated features; the first feature gives the
		// word class.
		String[] parts = readstr.split("\t");
		String[] infos = parts[1].split(",");
		if (!infos[0].equals("未知語")) {									// とりあえず未知語だけが対象
			return;
		}
		if (parts[0].length() <= 1) {								// 1文字だったら無視
			return;
		}
		if (StringUtility.isNumber(parts[0])) {						// 数字のみだったら無視
			return;
		}
		
		String headlineNo = StringUtility.getHeadlineNoPart(parts[0]);
		if (headlineNo.equals(parts[0])) {							// 見出し番号だけだったら無視
			return;
		}

		if (StringUtility.isSymbolCharacterOnly(parts[0])) {
			return;
		}
	}

	/**
	 * Counts lines that begin with "EOS", one per analysed sentence. Any read error is swallowed,
	 * and the count reached so far is returned.
	 */
	private int countEOSLines(File filename) {
		int count = 0;
		InputStreamReader isreader = null;
		BufferedReader reader = null;
		try {
			// Only on Mac is the file decoded as UTF-8; elsewhere the platform default charset is
			// used.
			if (Global.isMac()) {
				isreader = new InputStreamReader(FileUtility.createInputStream(filename), "UTF-8");
			} else {
				isreader = new InputStreamReader(new FileInputStream(filename));
			}
			reader = new BufferedReader(isreader);
			String readstr;
			while ((readstr = reader.readLine()) != null) {
				if (readstr.startsWith("EOS")) {
					count++;
				}
			}
		} catch (Exception e) {
		}
		try {
			// Closing the BufferedReader also closes the wrapped reader, so only one of them needs
			// to be closed.
			if (reader != null) {
				reader.close();
			} else if (isreader != null) {
				isreader.close();
			}
		} catch (Exception e) {
		}
		return count;
	}

	public int getProgress() {
		return progress_;
	}

	/**
	 * Returns "" when no log file is set. Every line, the last included, ends in "\n". On an
	 * IOException the text read so far is returned after the error is logged.
	 */
	private String loadLog() {
		if (cmdlog_ == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(cmdlog_), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
			int lineCounter = 0;
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				builder.append(linedata);
				builder.append("\n");
			}
			br.close();
		} catch (IOException ioe) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:1002");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("基礎解析ツールの実行ログの読み込み中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", ioe.getMessage()));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(ioe));
			DebugLog.println(msgbuilder.toString(), true);
		}
		return builder.toString();
	}

	/**
	 * Translates each term of an "and"/"or" expression on its own and then rejoins the terms with
	 * the same connectors. In Japanese mode the name is returned unchanged.
	 */
	private String changeEnglishName(String jpnname) {
		StringBuilder builder = new StringBuilder();
		if (jpnname == null || jpnname.length() == 0) {
			return "";
		}
		if (jpnmode_) {
			return jpnname;
		}
		String[] parts = jpnname.split(" and ");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				builder.append(" and ");
			}
			String[] subparts = parts[i].split(" or ");
			for (int j = 0; j < subparts.length; j++) {
				if (j > 0) {
					builder.append(" or ");
				}
				boolean isNot = false;
				String nowword = subparts[j];
				ArrayList<String> vals = getJpnEngDictionaryItems(nowword);
				// Fallback lookups, in order: the word plus "状態", the word without a leading "!"
				// (the "!" is put back on the result), that stripped word plus "状態", and finally,
				// for a word ending in "スイッチ", the word plus "ON".
				if (vals == null || vals.size() == 0) {
					if (!subparts[j].endsWith("状態")) {
						nowword = subparts[j] + "状態";
						vals = getJpnEngDictionaryItems(nowword);
					}
					if ((vals == null || vals.size() == 0) && nowword.startsWith("!")) {
						nowword = subparts[j].substring(1);
						vals = getJpnEngDictionaryItems(nowword);
						if (vals != null) {
							isNot = true;
						}
					}
					if ((vals == null || vals.size() == 0) && !nowword.endsWith("状態")) {
						nowword = nowword + "状態";
						vals = getJpnEngDictionaryItems(nowword);
						if (vals != null) {
							isNot = true;
						}
					}
					if ((vals == null || vals.size() == 0) && subparts[j].endsWith("スイッチ")) {
						nowword = subparts[j] + "ON";
						vals = getJpnEngDictionaryItems(nowword);
					}
				}
				// Only the first English entry is used. A term with no match is copied through
				// untranslated.
				if (vals != null && vals.size() != 0) {
					if (isNot) {
						builder.append("!");
					}
					builder.append(vals.get(0));
				} else {
					builder.append(subparts[j]);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Falls back to the synonym table for a single hop: the synonym's own synonyms are not
	 * followed.
	 */
	private ArrayList<String> getJpnEngDictionaryItems(String name) {
		ArrayList<String> result;
		result = jpnEngDictionary_.get(name);
		if (result == null) {
			String ruiginame = ruigiDictionary_.get(name);
			if (ruiginame != null) {
				result = jpnEngDictionary_.get(ruiginame);
			}
		}
		return result;
	}

	public class PredicateResult {
		String predicate_;														// 述語
		HashMap<String, String> normatives_;									// NomType => 引数 の形で名詞：Nominative
		ArrayList<String> others_;												// その他の単語
		ArrayList<PredicateResult> children_;									// 従属している述語
		ArrayList<ArrayList<String> > wordOrder_;								// 単語が現れる順（述語，NomType，その他単語順）

		public static final String NOMINATIVE_TYPE_GA = "normativeTypeGa";
		public static final String NOMINATIVE_TYPE_WO = "normativeTypeWo";
		public static final String NOMINATIVE_TYPE_NI = "normativeTypeNi";
		public static final String NOMINATIVE_TYPE_KARA = "normativeTypeKara";
		public static final String NOMINATIVE_TYPE_HE = "normativeTypeHe";
		public static final String NOMINATIVE_TYPE_TO = "normativeTypeTo";
		public static final String NOMINATIVE_TYPE_YORI = "normativeTypeYori";
		public static final String NOMINATIVE_TYPE_MADE = "normativeTypeMade";
		public static final String NOMINATIVE_TYPE_DE = "normativeTypeDe";

		public PredicateResult(String predicate) {							// 述語で初期化
			predicate_ = predicate;
			normatives_ = new HashMap<String, String>();
			others_ = new ArrayList<String>();
			children_ = new ArrayList<PredicateResult>();
			wordOrder_ = new ArrayList<ArrayList<String> >();
		}

		public String getPredicate() {										// 述語
			return predicate_;
		}

		public void addNominative(String type, String value) {				// 名詞へのNominativeType情報の追加
			normatives_.put(type, value);
		}

		public void setNominativeGa(String value) {							// 名詞格Gaの追加
			addNominative(NOMINATIVE_TYPE_GA, value);
		}
		public void setNominativeWo(String value) {							// 名詞格Woの追加
			addNominative(NOMINATIVE_TYPE_WO, value);
		}
		public void setNominativeNi(String value) {							// 名詞格Niの追加
			addNominative(NOMINATIVE_TYPE_NI, value);
		}
		public void setNominativeKara(String value) {						// 名詞格Karaの追加
			addNominative(NOMINATIVE_TYPE_KARA, value);
		}
		public void setNominativeHe(String value) {							// 名詞格Heの追加
			addNominative(NOMINATIVE_TYPE_HE, value);
		}
		public void setNominativeTo(String value) {							// 名詞格Toの追加
			addNominative(NOMINATIVE_TYPE_TO, value);
		}
		public void setNominativeYori(String value) {						// 名詞格Yoriの追加
			addNominative(NOMINATIVE_TYPE_YORI, value);
		}
		public void setNominativeMade(String value) {						// 名詞格Madeの追加
			addNominative(NOMINATIVE_TYPE_MADE, value);
		}
		public void setNominativeDe(String value) {							// 名詞格Deの追加
			addNominative(NOMINATIVE_TYPE_DE, value);
		}

		public HashMap<String, String> getNominatives() {					// NominativeType => 引数のハッシュ取り出し
			return normatives_;
		}

		/**
		 * An absent case yields "" rather than null.
		 */
		public String getNominative(String type) {							// 指定タイプの名詞取り出し
			String res = normatives_.get(type);
			if (res == null) {
				return "";
			}
			return res;
		}

		public String getNominativeGa() {									// 名詞格Ga取り出し
			return getNominative(NOMINATIVE_TYPE_GA);
		}
		public String getNominativeWo() {									// 名詞格Wo取り出し
			return getNominative(NOMINATIVE_TYPE_WO);
		}
		public String getNominativeNi() {									// 名詞格Ni取り出し
			return getNominative(NOMINATIVE_TYPE_NI);
		}
		public String getNominativeKara() {									// 名詞格Kara取り出し
			return getNominative(NOMINATIVE_TYPE_KARA);
		}
		public String getNominativeHe() {									// 名詞格He取り出し
			return getNominative(NOMINATIVE_TYPE_HE);
		}
		public String getNominativeTo() {									// 名詞格To取り出し
			return getNominative(NOMINATIVE_TYPE_TO);
		}
		public String getNominativeYori() {									// 名詞格Yori取り出し
			return getNominative(NOMINATIVE_TYPE_YORI);
		}
		public String getNominativeMade() {									// 名詞格Made取り出し
			return getNominative(NOMINATIVE_TYPE_MADE);
		}
		public String getNominativeDe() {									// 名詞格De取り出し
			return getNominative(NOMINATIVE_TYPE_DE);
		}

		public void addOtherWord(String value) {							// その他の単語の追加
			others_.add(value);
		}
		/**
		 * The words are joined with "," in the order they were added, with no trailing comma.
		 */
		public String getOtherWords() {										// その他の単語一覧取り出し（,区切り）
			if (others_.size() == 0) {
				return "";
			}
			StringBuilder builder = new StringBuilder();
			Iterator<String> iter = others_.iterator();
			builder.append(iter.next());
			while (iter.hasNext()) {
				builder.append(",");
				builder.append(iter.next());
			}
			return builder.toString();
		}
		/**
		 * Returns the live list, so changes to it alter this result.
		 */
		public ArrayList<String> getOtherWordsList() {						// その他の単語一覧をリストで取得
			return others_;
		}

		public void addChild(PredicateResult child) {						// 子供の述語を追加
			children_.add(child);
		}
		public ArrayList<PredicateResult> getChildren() {					// 子供の述語一覧を取り出し
			return children_;
		}

		public void addWordOrder(ArrayList<String> order) {					// 単語が現れる順の追加（述語，NomType，その他単語順）
			wordOrder_.add(order);
		}

		public ArrayList<ArrayList<String> > getWordOrder() {				// 単語が現れる順を取り出し
			return wordOrder_;
		}
	}

	public class KNPResult {
		ArrayList<KNPParts> parts_ = new ArrayList<KNPParts>();						// KNPの解析結果データ

		public String getFullSentence() {
			StringBuilder builder = new StringBuilder();
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				builder.append(piter.next().getWord());
			}
			return builder.toString();
		}

		/**
		 * Sums the lengths of the words in UTF-16 units, which equals the length of
		 * getFullSentence(), since the words are joined with no separator.
		 */
		public int length() {
			int result = 0;
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				result += piter.next().getWord().length();
			}
			return result;
		}

		public void addPart(KNPParts part) {
			parts_.add(part);
		}

		public ArrayList<KNPParts> getParts() {
			return parts_;
		}

		public void dump() {														// ＤＵＭＰ用ルーチン
			int index = 0;
			System.out.println(" One Sentence DUMP start -----");
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				System.out.println("No." + index + " parts[" + piter.next().toString() + "]");
				index++;
			}
			System.out.println(" One Sentence DUMP end -----");
		}

	}

	class HeadlineInfo {															// 見出し情報
		String headline_;
		int depth_;

		/**
		 * A heading built without arguments has an empty text and depth 1.
		 */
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

}
