/*
 * Keeps a word list in which each word has a hiragana reading, a katakana reading and an integer
 * part-of-speech type. These are held in three HashMaps keyed by the word, next to the inherited
 * words_ collection. addWord fills all four structures together and rejects duplicates, while
 * deleteWord, clear and replace empty them together, so the maps stay in step with words_. clone
 * deep-copies the maps, equals compares the entries one by one, and toXML writes each entry as an
 * item element inside a dictionary element.
 */
package jp.co.normedex.cardion.spec.model;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * KNP用辞書・ユーザ辞書.
 */
@SuppressWarnings("serial")
public class KnpDictionary extends CardionSpecDictionary {
	/**
	 * 単語の読み(ひらがな)
	 */
	HashMap<String,String> yomiList_ = new HashMap<String,String>();
	
	/**
	 * 単語の読み(カタカナ)
	 */
	HashMap<String,String> yomiKataList_ = new HashMap<String,String>();
	
	/**
	 * 単語品詞種別
	 */
	HashMap<String,Integer> typeList_ = new HashMap<String,Integer>();
	
	/**
	 * 辞書オブジェクトを構築する。
	 * 
	 * @param name 辞書名
	 */
	public KnpDictionary(String name) {
		// Delegates with newflag false.
		this(name,false);
	}
	
	/**
	 * 辞書追加モードを指定して辞書オブジェクトを構築する。
	 * 
	 * @param name 辞書名
	 * @param newflag 新規辞書追加モードか
	 */
	public KnpDictionary(String name,boolean newflag) {
		super(name,2,newflag);
	}
	
	/**
	 * 単語を追加する.
	 * yomiにひらがな・カタカナが指定されている場合に両方の指定を受け付けるが、
	 * 内部表現としてはひらがな・カタカナのそれぞれに変換して保持しておく。
	 * 
	 * @param word 単語名
	 * @param yomi 単語の読み
	 * @param type 単語の品詞種別
	 * @return 登録に成功した場合には true を返す。
	 */
	public boolean addWord(String word,String yomi,int type) {
		// The readings are not checked for content here. An empty string is accepted and stored.
		if (word == null || yomi == null) return false;
		
		// Both conversions run on the same input, so either script is accepted. For example, a
		// katakana reading gives a hiragana copy from the first call and comes through the second
		// call in katakana.
		String yomiHira = StringUtility.changeKataToHira(yomi);
		String yomiKata = StringUtility.changeHiraToKata(yomi); 
		
		// The four-argument overload does the duplicate check and the storing.
		return addWord(word,yomiHira,yomiKata,type);
	}
	
	/**
	 * 単語を追加する.
	 * 
	 * @param word 単語名
	 * @param yomiHira 単語の読み（ひらがな）
	 * @param yomiKata 単語の読み（カタカナ）
	 * @param type 単語の品詞種別
	 * @return 登録に成功した場合には true を返す。
	 */
	public boolean addWord(String word,String yomiHira,String yomiKata,int type) {
		if (word == null || yomiHira == null) return false;
		
		// Duplicates are refused rather than overwritten. To change a word's readings, delete it
		// first.
		if (words_.contains(word)) return false;

		// A null katakana reading is derived from the hiragana one, so both reading maps always
		// get a non-null value for each added word.
		if (yomiKata == null) {
			yomiKata = StringUtility.changeHiraToKata(yomiHira); 
		}
		
		// All four structures are written together. The other methods assume that a word in words_
		// has an entry in each map.
		words_.add(word);
		yomiList_.put(word,yomiHira);
		yomiKataList_.put(word,yomiKata);
		typeList_.put(word,type);
		
		return true;
	}
	
	/**
	 * 単語を削除する.
	 * 
	 * @param word 単語名
	 */
	public void deleteWord(String word) {
		// Removing an absent word is a no-op in every structure.
		words_.remove(word);
		yomiList_.remove(word);
		yomiKataList_.remove(word);
		typeList_.remove(word);
	}
	
	/**
	 * 単語が存在するかどうかを判定する.
	 * 
	 * @param word 単語名（ひらがな）
	 * @return 単語が存在する場合には true
	 */
	public boolean isExists(String word) {
		// Membership is tested on the reading map rather than words_. The two agree as long as
		// words are only added through addWord.
		return yomiList_.containsKey(word);
	}
	
	/**
	 * 単語の読みを取得する.
	 * 
	 * @param word 単語名（ひらがな）
	 * @return 単語の読み（ひらがな）
	 */
	public String getYomi(String word) {
		return yomiList_.get(word);
	}

	/**
	 * 単語の読みを取得する.
	 * 
	 * @param word 単語名（ひらがな）
	 * @return 単語の読み（カタカナ）
	 */
	public String getYomiKana(String word) {
		return yomiKataList_.get(word);
	}
	
	/**
	 * 単語の品詞種別を設定する。
	 * 
	 * @param word 単語名（ひらがな）
	 * @param type 品詞種別
	 */
	public void setType(String word,int type) {
		typeList_.put(word,type);
	}
	
	/**
	 * 単語の品詞種別を取得する.
	 * 
	 * @param word 単語名（ひらがな）
	 * @return 品詞種別
	 */
	public int getType(String word) {
		Integer val = typeList_.get(word);
		// An unknown word yields -1 instead of throwing on unboxing.
		if (val == null) return -1;
		return val;
	}
	
	/**
	 * 辞書内のすべての単語を削除する.
	 */
	public void clear() {
		words_.clear();
		yomiList_.clear();
		yomiKataList_.clear();
		typeList_.clear();
	}

	/**
	 * 全単語を、指定された辞書からコピーする.
	 * 
	 * @see jp.co.normedex.cardion.spec.model.CardionSpecDictionary#replace(CardionSpecDictionary)
	 */
	@Override
	public void replace(CardionSpecDictionary srcdict) {
		// The source's editable flag is taken over as well as its words.
		this.editable_ = srcdict.editable_;
		words_.clear();
		yomiList_.clear();
		yomiKataList_.clear();
		typeList_.clear();
		words_.addAll(srcdict.words_);
		// These casts require srcdict to be a KnpDictionary. Because of the clears above, the maps
		// are copies of the source's contents, not shared references.
		yomiList_.putAll(((KnpDictionary)srcdict).yomiList_);
		yomiKataList_.putAll(((KnpDictionary)srcdict).yomiKataList_);
		typeList_.putAll(((KnpDictionary)srcdict).typeList_);
		// The dictionary counts as unchanged right after a full replacement.
		changed_ = false;
	}
	
	/**
	 * 当該辞書オブジェクトを複製して、同じ名前・同じ単語リストを持つ新たな辞書を構築する。
	 * 
	 * @see jp.co.normedex.cardion.spec.model.CardionSpecDictionary#clone()
	 */
	@Override
	public Object clone() {
		// super.clone() covers the inherited state. The three maps are then replaced so that the
		// clone does not share them with this object.
		KnpDictionary clone_ = (KnpDictionary)super.clone();
		clone_.yomiList_ = new HashMap<String,String>();
		Iterator<String> kiter = yomiList_.keySet().iterator();
		while (kiter.hasNext()) {
			String nowkey = kiter.next();
			String nowval = yomiList_.get(nowkey);
			// Keys and values are copied into new String objects. Editing one dictionary's maps
			// therefore never affects the other's.
			clone_.yomiList_.put(new String(nowkey),new String(nowval));
		}
		clone_.yomiKataList_ = new HashMap<String,String>();
		kiter = yomiKataList_.keySet().iterator();
		while (kiter.hasNext()) {
			String nowkey = kiter.next();
			String nowval = yomiKataList_.get(nowkey);
			clone_.yomiKataList_.put(new String(nowkey),new String(nowval));
		}
		clone_.typeList_ = new HashMap<String,Integer>();
		kiter = typeList_.keySet().iterator();
		while (kiter.hasNext()) {
			String nowkey = kiter.next();
			Integer nowval = typeList_.get(nowkey);
			clone_.typeList_.put(new String(nowkey),new Integer(nowval.intValue()));
		}
		return clone_;
	}
	
	/**
	 * 辞書オブジェクトの内容が同じものかどうかを判定する.<br>
	 * 内容が同じ場合には true を返す。
	 * 
	 * @param target 比較対象の辞書
	 * @return 辞書内容が同じ場合には true
	 */
	public boolean equals(KnpDictionary target) {
		// This overload takes a KnpDictionary, so it is chosen at compile time. A call through an
		// Object reference goes to equals(Object) instead. The name must match and the sizes must
		// be equal, and then each word of this dictionary must match in the target.
		if (!getName().equals(target.getName())) return false;
		if (getWords().size() != target.getWords().size()) return false;
		Iterator<String> witer = getWords().iterator();
		while (witer.hasNext()) {
			String nowword = witer.next();
			String nowyomi = yomiList_.get(nowword);
			String nowkana = yomiKataList_.get(nowword);
			Integer nowtype = typeList_.get(nowword);
			String targetyomi = target.yomiList_.get(nowword);
			String targetkana = target.yomiKataList_.get(nowword);
			Integer targettype = target.typeList_.get(nowword);
			// A word missing from the target makes the dictionaries unequal. Together with the
			// equal-size check, this means both dictionaries hold the same set of words.
			if (targetyomi == null) return false;
			if (!nowyomi.equals(targetyomi)) return false;
			if (!nowkana.equals(targetkana)) return false;
			// Types are compared by int value, not by Integer identity.
			if (nowtype.intValue() != targettype.intValue()) return false;
		}
		return true;
	}

	/**
	 * 当該辞書のXML表現を返す.
	 * 
	 * @return 当該辞書のXML表現
	 */
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<dictionary");
		builder.append(" id=\"");
		builder.append(id_);
		builder.append("\"");
		builder.append(" name=\"");
		builder.append(StringUtility.escapeXMLString(name_));
		builder.append("\"");
		builder.append(" type=\"");
		builder.append(type_);
		builder.append("\">");
		// Items come out in HashMap iteration order, so the order of item elements is not defined.
		Iterator<String> witer = yomiList_.keySet().iterator();
		while (witer.hasNext()) {
			String nowkey = witer.next();
			String yomistr = yomiList_.get(nowkey);
			String katastr = yomiKataList_.get(nowkey);
			Integer type = typeList_.get(nowkey);
			builder.append("<item word=\"");
			// Each attribute value passes through StringUtility.escapeXMLString. The type is
			// written as a plain decimal number.
			builder.append(StringUtility.escapeXMLString(nowkey));
			builder.append("\" yomi=\"");
			builder.append(StringUtility.escapeXMLString(yomistr));
			builder.append("\" kata=\"");
			builder.append(StringUtility.escapeXMLString(katastr));
			builder.append("\" type=\"");
			builder.append(type.toString());
			builder.append("\"/>");
		}
		builder.append("</dictionary>");
		return builder.toString();
	}
}
