package jp.co.normedex.cardion.spec.model;

import java.util.ArrayList;

/**
 * 構文解析結果の文節1つ分のデータ
 * 文節を構成する単語（品詞・詳細・原形・読み・活用形）と係り受けの情報を保持する
 */
public class KNPParts {
	/** 記号とみなす品詞（MeCab, Juman） */
	private static final String[] SYMBOL_TYPES = {"記号", "特殊"};

	ArrayList<String> wordParts_ = new ArrayList<String>();				// 単語
	ArrayList<String> wordPartTypes_ = new ArrayList<String>();			// 品詞
	ArrayList<String> wordPartDetailTypes_ = new ArrayList<String>();	// 品詞詳細
	ArrayList<String> wordPartBases_ = new ArrayList<String>();			// 原形
	ArrayList<String> wordPartYomis_ = new ArrayList<String>();			// 読み
	ArrayList<String> wordPartForms_ = new ArrayList<String>();			// 活用形
	String type_;														// 係のタイプ（格）
	int kakariIndex_;													// 係り先の文節番号
	char kakariType_;													// 係り受けタイプ（D, P等）
	int myIndex_ = -1;													// 自身の文節番号
	boolean predicate_ = false;											// 述語かどうか
	boolean taigenDome_ = false;										// 体言止めかどうか
	String parseDetail_ = "";											// 解析結果の詳細情報
	int baseWordNum_ = 0;												// 基本句の数
	ArrayList<String> coreferInfos_ = new ArrayList<String>();			// 基本句ごとの照応情報

	/**
	 * @param word 最初の単語（空文字の場合は単語を持たない文節）
	 * @param wordType 最初の単語の品詞
	 * @param type 係のタイプ．最初の単語の品詞詳細にもなる
	 */
	public KNPParts(String word, String wordType, String type, int kakariIndex, char kakariType,
			String base, String yomi, String form) {
		type_ = type;
		kakariIndex_ = kakariIndex;
		kakariType_ = kakariType;
		if (word.length() > 0) {
			addWord(word, wordType, type, base, yomi, form);
		}
	}

	public void addWord(String word, String type, String detail, String base) {
		addWord(word, type, detail, base, "", "");
	}

	public void addWord(String word, String type, String detail, String base, String yomi, String form) {
		wordParts_.add(word);
		wordPartTypes_.add(type);
		wordPartDetailTypes_.add(detail);
		// 原形の無い語（未知語の"*"など）は表層形を原形とする
		wordPartBases_.add((base == null || base.length() == 0 || base.equals("*")) ? word : base);
		wordPartYomis_.add(yomi);
		wordPartForms_.add(form);
	}

	/** 文節の表層文字列 */
	public String getWord() {
		return getWord(false);
	}

	/**
	 * @param withoutSymbol trueの場合は記号（句読点など）を除く
	 */
	public String getWord(boolean withoutSymbol) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < wordParts_.size(); i++) {
			if (withoutSymbol && isSymbolType(wordPartTypes_.get(i))) {
				continue;
			}
			builder.append(wordParts_.get(i));
		}
		return builder.toString();
	}

	private static boolean isSymbolType(String type) {
		for (String symbol : SYMBOL_TYPES) {
			if (symbol.equals(type)) return true;
		}
		return false;
	}

	/** 文節の各単語を原形にして連結した文字列 */
	public String getBaseWord() {
		return String.join("", wordPartBases_);
	}

	public ArrayList<String> getWordParts() { return wordParts_; }
	public ArrayList<String> getWordPartTypes() { return wordPartTypes_; }
	public ArrayList<String> getWordPartDetailTypes() { return wordPartDetailTypes_; }
	public ArrayList<String> getWordPartBases() { return wordPartBases_; }

	public String getType() { return type_; }
	public void setType(String type) { type_ = type; }
	public int getKakariIndex() { return kakariIndex_; }
	public char getKakariType() { return kakariType_; }
	public int getMyIndex() { return myIndex_; }
	public void setMyIndex(int index) { myIndex_ = index; }
	public boolean isPredicate() { return predicate_; }
	public void setPredicate(boolean predicate) { predicate_ = predicate; }
	public void setTaigenDome(boolean taigenDome) { taigenDome_ = taigenDome; }

	public String getParseDetail() { return parseDetail_; }
	public void setParseDetail(String detail) { parseDetail_ = detail; }
	/** 詳細情報を追加する（述語の文節では基本句ごとの情報を連ねる） */
	public void addParseDetail(String detail) { parseDetail_ = parseDetail_ + detail; }

	/**
	 * 基本句を1つ数え，その照応情報を記録する
	 */
	public void incrementBaseWordNum(String coreferInfo) {
		baseWordNum_++;
		coreferInfos_.add(coreferInfo);
	}
}
