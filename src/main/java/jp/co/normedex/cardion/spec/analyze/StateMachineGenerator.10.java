package jp.co.normedex.cardion.spec.analyze;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.util.StringUtility;

public class StateMachineGenerator {
	// 解析ツール種別
	private static int TOOL_TYPE_CABOCHA = 2;
	ArrayList<KNPResult> outputKnpResult_;
	ArrayList<String> periodCharacters_;
	ArrayList<String> commaCharacters_;
	HashMap<String, String> flickDictionary_;
	/**
	 * Error codes found for the line being checked; checkUsedWord appends to it.
	 */
	ArrayList<Integer> currentLineError_;

	/**
	 * Adds errCode to currentLineError_ for each keyword of list that occurs in target as a whole
	 * word of the part containing it.
	 */
	private void checkUsedWord(String target,int checktype,int checksubtype,int errCode,String msgkey,
			ArrayList<String> list,int stpos,KNPResult linedata) {
		Resource.getInstance();
		ArrayList<KNPParts> lineparts = linedata.getParts();
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		// 各文節の先頭文字位置を求める
		int[] partsoffsets = new int[linedata.getParts().size()];
		for(int i=0;i<partsoffsets.length;i++) {
			partsoffsets[i] = -1;
		}
		int pcount = 0;
		int pidx = 0;
		KNPParts nowparts = null;
		// Parts "システム", "が", "起動" give start offsets 0, 4 and 5.
		while(piter.hasNext()) {
			partsoffsets[pidx] = pcount;
			nowparts = piter.next();
			pcount += nowparts.getWord().length();
			pidx++;
		}
		Iterator<String> iter = list.iterator();
		while(iter.hasNext()) {
			String nowkeyword = iter.next();
			if(target.contains(nowkeyword)) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				int[] findoffset = new int[10];
				int findnum = 0;
				int offset = 0;
				String tmpstr = new String(target);
				while(tmpstr.length() > 0) {
					int pos = tmpstr.indexOf(nowkeyword);
					if(pos >= 0) {
						// offset counts the characters already cut from tmpstr, so nowpos is a
						// position in the whole line; stpos is where target starts in that line.
						int nowpos = stpos + pos + offset;
						findoffset[findnum++] = nowpos;
						// 出現位置を含む文節を探す
						int findid = -1;
						boolean match = false;
						// The containing part is the one before the first start offset beyond
						// nowpos. Past the last offset it is the last part, and before offset 0 it
						// is -1, meaning none.
						for(int i=0;i<partsoffsets.length;i++) {
							if(nowpos < partsoffsets[i]) {
								findid = i - 1;
								match = true;
								break;
							}
						}
						if(!match) findid = partsoffsets.length - 1;
						// 文節内に単語として含まれるか確認
						boolean findkey = false;
						if(findid >= 0) {
							KNPParts nowpart = lineparts.get(findid);
							Iterator<String> witer = nowpart.getWordParts().iterator();
							while(witer.hasNext()) {
								String nowword = witer.next();
								if(nowword.equals(nowkeyword)) {
									findkey = true;
									break;
								}
							}
						}
						if(findkey) ids.add(Integer.valueOf(findid));
						offset += pos + nowkeyword.length();
						tmpstr = tmpstr.substring(pos + nowkeyword.length());
					} else {
						tmpstr = "";
					}
				}
				// The error code is added once per keyword, however many occurrences match a whole
				// word of their part.
				if(ids.size() > 0) {
					currentLineError_.add(Integer.valueOf(errCode));
				}
			}
		}
	}

	/**
	 * Only ASCII digits 0 to 9 count; full-width digits do not.
	 */
	private boolean hasNumber(String target) {
		String otherstr = target.replaceAll("[0-9]", "");
		if(otherstr.equals(target)) return false;
		return true;
	}

	/**
	 * True for an adnominal or compound-particle tag, or a predicate or case tag whose third field
	 * starts with 形 or 名. A null detail gives false.
	 */
	private boolean isRentaiSyusyoku(KNPParts targetpart) {
		String detailinfo = targetpart.getParseDetail();
		if(detailinfo == null) return false;
		if(detailinfo.contains("<連体修飾>")) return true;
		if(detailinfo.contains("複合辞連用")) return true;
		boolean result = false;
		String[] keyword = {"述語項構造","格解析結果"};
		for(int ki=0;ki<keyword.length;ki++) {
			// The tag must not start the string. Its text runs to the next '>' and is split on
			// ':'.
			int pos = detailinfo.indexOf(keyword[ki]);
			if(pos > 0) {
				int endpos = detailinfo.indexOf(">", pos);
				String relpart = detailinfo.substring(pos, endpos);
				String[] parts = relpart.split(":");
				if(parts.length >= 3 && (parts[2].startsWith("形") || parts[2].startsWith("名"))) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	private String cutLastCommaPeriod(String baseword) {
		int initlen = baseword.length();
		// Repeats until a full pass removes nothing, so "完了，、" becomes "完了". "。" is not stripped.
		while(true) {
			if(baseword.endsWith("，")) baseword = baseword.substring(0, baseword.length() - 1);
			if(baseword.endsWith("、")) baseword = baseword.substring(0, baseword.length() - 1);
			if(baseword.endsWith("．")) baseword = baseword.substring(0, baseword.length() - 1);
			if(baseword.endsWith("．")) baseword = baseword.substring(0, baseword.length() - 1);
			if(baseword.length() == initlen) return baseword;
			initlen = baseword.length();
		}
	}

	public boolean lookLikePredicate(KNPParts target,int tooltype) {
		boolean result = false;
		// A verb sets the result and a later particle clears it, so it ends true only when the
		// last verb seen has no particle after it.
		if(tooltype == TOOL_TYPE_CABOCHA) {
			Iterator<String> wtypeiter = target.getWordPartTypes().iterator();
			while(wtypeiter.hasNext()) {
				String nowtype = wtypeiter.next();
				if(nowtype.contains("動詞")) {
					result = true;
					continue;
				}
				if(nowtype.contains("非自立動詞") && result) {
					result = false;
					continue;
				}
				if(nowtype.contains("助詞") && result) {
					result = false;
				}
			}
		} else {
			result = target.isPredicate();
			if(!result) {
				String detailinfo = target.getParseDetail();
				if(detailinfo != null && detailinfo.contains("<格解析結果:")) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * True for a verb in its base form, or for an independent verb in its continuative form.
	 */
	public boolean lookLikePredicateCabocha(String basetype,String subtype,String subtype2) {
		boolean result = false;
		if(basetype.contains("動詞")) {
			if(subtype2.equals("基本形")) result = true;
			if(subtype.equals("自立") && subtype2.equals("連用形")) result = true;
		}
		return result;
	}

	public boolean hasVerb(KNPParts target) {
		Iterator<String> wtypeiter = target.getWordPartTypes().iterator();
		while(wtypeiter.hasNext()) {
			String nowtype = wtypeiter.next();
			if(nowtype.contains("動詞")) return true;
		}
		return false;
	}

	/**
	 * Returns basedata itself when it has no more than size items.
	 */
	private String[] checkKakuItemParts(String[] basedata,int size) {
		if(basedata.length <= size) return basedata;
		// 余分な項目は3番目の項目に連結する
		String[] result = new String[size];
		result[0] = basedata[0];
		result[1] = basedata[1];
		result[2] = basedata[2];
		// With size 6 and 8 items, diff is 2, so item 2 becomes b2/b3/b4 and items 3 to 5 take b5
		// to b7.
		int diff = basedata.length - 6;
		for(int i=0;i<diff;i++) {
			result[2] = result[2] + "/" + basedata[3 + i];
		}
		for(int i=3;i<size;i++) {
			result[i] = basedata[i + diff];
		}
		return result;
	}
	
	private boolean isJapaneseSentence(KNPResult linedata) {
		String allstr = Normalizer.normalize(linedata.getFullSentence(),Normalizer.Form.NFKC);
		int len = allstr.length();
		int cp;
		int type;
		// Returns true at the first character that is not a cased letter, a decimal digit or
		// whitespace. Kanji and kana have no case, so they end the scan. NFKC first turns
		// full-width Latin letters and digits into plain ones. An empty line gives false.
		for(int i=0;i<len;i++) {
			cp = allstr.codePointAt(i);
			type = Character.getType(cp);
			if(type == Character.UPPERCASE_LETTER 
					|| type == Character.LOWERCASE_LETTER ||type == Character.DECIMAL_DIGIT_NUMBER) {
				continue;
			}
			if(Character.isWhitespace(cp)) continue;
			return true;
		}
		return false;
	}

 	public KNPResult makeKNPResultObject() {
		KNPResult result = new KNPResult();
		return result;
	}
	

	private boolean isMeaningSentence(KNPResult linedata) {
		// 有意かどうかの判断（ASCIIコードのみの列の場合、除外）
		String fullstr=linedata.getFullSentence()
				.replaceAll("[ \t　]", "");
		// 全角さえもない場合は無視
		if(StringUtility.isAllAscii(fullstr)) return false;

		// A line of only nouns and particles, or with no parts, is not meaningful.
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while(piter.hasNext()) {
			KNPParts nowpart = piter.next();
			Iterator<String> typeiter = nowpart.getWordPartTypes().iterator();
			while(typeiter.hasNext()) {
				String nowtype = typeiter.next();
				if(nowtype.contains("名詞")) continue;
				if(nowtype.contains("助詞")) continue;
				return true;
			}
		}
		return false;
	}
	
	private String searchParalellPredicate(KNPResult linedata,KNPParts predpart,String baseword) {
		String result = baseword;
		// 並列している述語があるか調査
		if(predpart.getKakariType() != 'P') return baseword;
		int kakariIdx =predpart.getKakariIndex();
		if(kakariIdx < 0) return baseword;
		KNPParts parapart = linedata.getParts().get(kakariIdx);
		if(!parapart.isPredicate()) return baseword;
		// それが述語の場合、そっちを主述語とする
		String parabaseword = parapart.getWordPartBases().get(0);
		String paraType = parapart.getWordPartTypes().get(0);
		String paraDetailType = parapart.getWordPartDetailTypes().get(0);
		if(paraType.contains("動詞")) {
			result = parabaseword;
		} else if (paraDetailType.equals("サ変名詞")) {
			// サ変名詞の場合、+する
			result = parabaseword + "する";
		}
		return result;
	}
	
	private boolean isFigTitle(KNPResult linedata) {
		String fullline=linedata.getFullSentence();
		String nowhead = "";
		if(nowhead == "") return false;
		fullline = fullline.substring(nowhead.length()).trim();
		String[] parts = fullline.split(" ");
		fullline = parts[0].replace("-", "");
		fullline = fullline.replace(".", "");
		try {
			Integer.parseInt(fullline);
			return true;
		} catch(Exception e) { return false;}
	}
	
	private class SituationData {
		String conditionPart_;
		String woPartWord_;
		String niPartWord_;
		String predicate_;
		String msgpredicate_;
		String lineNo_;
		String jointWord_;
		boolean isDeny_;
		public SituationData(String condition) {
			conditionPart_=condition;
			woPartWord_="";
			niPartWord_="";
			predicate_="";
			msgpredicate_="";
			isDeny_=false;
			lineNo_="";
		}
		public String dump() {
			
			return " condition[" + conditionPart_ + "]"
						+ ", WO[" + woPartWord_ + "]" 
						+	", NI[" + niPartWord_ + "]"
						+ " pred[" + predicate_ +"]" 
						+ " isDeny_[" + isDeny_ + "]"
						+ " IN[" + lineNo_ + "]";
		}
		
		/**
		 * WO "ファイル", NI "サーバ" and predicate "送信する" give "ファイルをサーバに送信する". An empty part is left out
		 * together with its particle.
		 */
		public String getMessage() {
			StringBuilder builder = new StringBuilder();
			if(woPartWord_.length() > 0) {
				builder.append(woPartWord_);
				builder.append("を");
			}
			if(this.niPartWord_.length() > 0) {
				builder.append(this.niPartWord_);
				builder.append("に");
			}
			builder.append(this.msgpredicate_);
			return builder.toString();
		}
	}
	/**
	 * Paired by index with unclearKeywordTypes_: など as 助詞, など as 副助詞, and 等 as 接尾辞.
	 */
	static final String[] unclearKeywords_ = {"など","など","等"};
	static final String[] unclearKeywordTypes_ = {"助詞","副助詞","接尾辞"};
	static final String nakaguroStr = "・" ;
	// 用語定義
	static final int CHECK_TERM_MODE_BEFORE = 0;
	static final int CHECK_TERM_MODE_NOW = 1;
	static final int CHECK_TERM_MODE_FINISH = 2;
	
	/**
	 * Moves through BEFORE, NOW and FINISH while a term and its meaning are read.
	 */
	int checkTermMode_ = CHECK_TERM_MODE_BEFORE;
	// 用語
	String findTerm_;
	// 意味
	String findMeanpart_;

	// 位置
	String[] meanPartLocation_;
	int termLineNo_;
	
	// 用語調査用
	int skipline_ = 0;
	int totalcolumn_ = 0;
	
	boolean finditemcol_ = false;
	boolean findmeancol_ = false;
	
	private boolean isSameLocation(String[] baseLocation,String[] nextLocation) {
		// Two null locations are not the same location.
		if(baseLocation == null || nextLocation == null) return false;
		if(baseLocation.length != nextLocation.length) return false;
		for(int i=0;i<baseLocation.length;i++) {
			if(!baseLocation[i].equals(nextLocation[i])) return false;
		}
		return true;
	}
	
	private boolean isNormOnly(KNPResult linedata) {
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while(piter.hasNext()) {
			KNPParts nowpart = piter.next();
			Iterator<String> titer = nowpart.getWordPartTypes().iterator();
			Iterator<String> witer = nowpart.getWordParts().iterator();
			// witer moves in step with titer, so each part needs as many words as word types.
			while(titer.hasNext()) {
				String nowword = witer.next();
				String nowtype = titer.next();
				if(!nowtype.equals("名詞") && !nowtype.equals("接尾辞")) return false;
			}
		}
		String fullword = linedata.getFullSentence();
		// 括弧があるかを調査
		if(withOpenKakko(fullword) > 0 && withCloseKakko(fullword) > 0) return false;

		return true;
	}
	
	public static String[]  openKakko_ = {"(","{","[","<","（","〔","［","｛","「","【","《","『","＜","≪"};
	public static String[]  closeKakko_ = {")","}","]",">","）","〕","］","｝","】","》","」","』","＞","≫"};
	/**
	 * Counts bracket kinds, not brackets, so "((" counts as 1.
	 */
	private int withOpenKakko(String word) {
		int count = 0;
		for(int i=0;i<openKakko_.length;i++) {
			if(word.contains(openKakko_[i])) count++;
		}
		return count;
	}
	private int withCloseKakko(String word) {
		int count = 0;
		for(int i=0;i<closeKakko_.length;i++) {
			if(word.contains(closeKakko_[i])) count++;
		}
		return count;
	}
	private boolean isOpenKakko(String word) {
		for(int i=0;i<openKakko_.length;i++) {
			if(word.equals(openKakko_[i])) return true;
		}
		return false;
	}
	private boolean isCloseKakko(String word) {
		for(int i=0;i<closeKakko_.length;i++) {
			if(word.equals(closeKakko_[i])) return true;
		}
		return false;
	}
	
	private boolean isPeriodOrComma(String word) {
		if (word.equals(".")) return true;
		if (word.equals(",")) return true;
		if (word.equals("，")) return true;
		if (word.equals("．")) return true;
		if (word.equals("、")) return true;
		if (word.equals("．")) return true;
		return false;
	}
	private String getItemblock(KNPResult linedata,int keyidx,String lastword) {
		// 項目部分の取り出し
		int targetidx = keyidx;
		StringBuilder builder = new StringBuilder();
		// Walks back from keyidx and stops at the first part whose target lies outside the last
		// taken part to keyidx. With parts 1→2 and 2→3 and keyidx 3, the result is
		// word1+word2+lastword; the key part's own word is not included.
		for(int i=keyidx-1;i>=0;i--) {
			KNPParts nowpart = linedata.getParts().get(i);
			// 現在の探索位置が係り対象でなければ、中断
			if(nowpart.getKakariIndex() < targetidx) break;
			// 係り先がキー位置より後ろであれば、中断
			if(keyidx < nowpart.getKakariIndex()) break;
			// 確定
			builder.insert(0,nowpart.getWord());
			targetidx = nowpart.getMyIndex();
		}
		builder.append(lastword);
		return builder.toString();
	}
	/**
	 * Collects every direct and indirect dependent of keypos, depth first. The map must have no
	 * cycle, or the recursion does not end. Gives an empty list on a null map, an out-of-range
	 * keypos or a null entry.
	 */
	private ArrayList<Integer> mergePartsIds(int keypos,ArrayList<Integer>[] kakariMap) {
		ArrayList<Integer> result = new ArrayList<Integer> ();
		if(kakariMap == null) return result;
		if(keypos < 0 || kakariMap.length <= keypos) return result;
		if(kakariMap[keypos] == null) return result;
		result.addAll(kakariMap[keypos]);
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while(iter.hasNext()) {
			// 次の単語IDの取得
			Integer nowid = iter.next();
			// 存在チェック
			ArrayList<Integer> otherlist = mergePartsIds(nowid,kakariMap);
			if(otherlist != null) result.addAll(otherlist);
		}
		return result;
	}

	private boolean endsWithPeriodOrComma(String target) {
		if(endsWithPeriod(target)) return true;
		return endsWithComma(target);
	}

	private boolean endsWithPeriod(String target) {
		Iterator<String> citer = periodCharacters_.iterator();
		while(citer.hasNext()) {
			String nowword = citer.next();
			if(target.endsWith(nowword)) return true;
		}
		return false;
	}

	private boolean endsWithComma(String target) {
		Iterator<String> citer = commaCharacters_.iterator();
		while(citer.hasNext()) {
			String nowword = citer.next();
		    if(target.endsWith(nowword)) return true;
		}
	    return false;
	}
	
	/**
	 * Counts all direct and indirect dependents. Unlike mergePartsIds, this has no null checks, so
	 * every reachable entry must be non-null.
	 */
	private int calcKakariNum(int keypos, ArrayList[] kakariMap) {
		int result = kakariMap[keypos].size();
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while(iter.hasNext()) {
			Integer nextpos = iter.next();
			result += calcKakariNum(nextpos,kakariMap);
		}
		return result;
	}
	
	/**
	 * Builds the phrase headed by keypos: the dependents' phrases in map order, then the part's
	 * own word.
	 */
	private String makeKakariWord(int keypos, ArrayList[] kakariMap,ArrayList<KNPParts> partslist) {
		KNPParts base = partslist.get(keypos);
		if(base == null) return "";
		StringBuilder builder = new StringBuilder();
		StringBuilder brotherbuilder = new StringBuilder();
		// 位置関係をもとに並べ直す
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		int prevb = -1;
		while(iter.hasNext()) {
			Integer nextpos = iter.next();
			KNPParts nowparts = partslist.get(nextpos);
			String substr = makeKakariWord(nextpos,kakariMap,partslist);
			if(substr != null) {
				// A parallel dependent that does not directly follow the previous sibling goes to
				// brotherbuilder, which is placed before the rest. prevb starts at -1, so a
				// dependent at index 0 counts as following.
				if((keypos + 1) < kakariMap.length && nowparts.getKakariType() == 'P') {
					// 並列の場合は位置を調整
					if((prevb+1) == nextpos) {
						builder.append(substr);
					} else {
						brotherbuilder.append(substr);
					}
				} else {
					builder.append(substr);
				}
			}
			prevb = nextpos;
		}
		// 兄弟のパートは先頭に連結
		builder.insert(0,brotherbuilder.toString());
		builder.append(base.getWord());
		return builder.toString();
	}
	
	/**
	 * Maps the noun phrase that heads line lineno to findword in flickDictionary_. The phrase ends
	 * at a full-width space, and a leading headline number is removed. If that line's first part
	 * holds a non-noun, earlier lines are tried back to the first empty one. The first line whose
	 * leading words are nouns is then used. The line must exist and have at least one part.
	 */
	private void entryFlickWord(String findword,int lineno) {
		// フリック単語の登録
		boolean isnoun = true;
		KNPResult nowline = outputKnpResult_.get(lineno);
		StringBuilder builder = new StringBuilder();
		KNPParts nowpart = nowline.getParts().get(0);
		Iterator<String> witer = nowpart.getWordParts().iterator();
		Iterator<String> titer = nowpart.getWordPartTypes().iterator();
		String noww,nowt;
		while(witer.hasNext()) {
			noww = witer.next();
			nowt=titer.next();
			if(noww.equals("　")) break;
			if(!nowt.equals("名詞")) {
				isnoun=false;
				break;
			}
			builder.append(noww);
		}
		if(isnoun) {
			String baseword=builder.toString();
			String headline = StringUtility.getHeadlineNoPart(baseword);
			if(headline.length() > 0) {
				baseword = StringUtility.leftTrim(baseword.substring(headline.length()));
			}
			// A phrase equal to findword is not registered.
			if(!baseword.equals(findword)) {
				// 辞書に登録
				flickDictionary_.put(baseword, findword);
			}
			return;
		}
		
		for(int i=lineno-1;i>=0;i--) {
			boolean allnoun = true;
			nowline = outputKnpResult_.get(i);
			String linestr = nowline.getFullSentence();
			// 空行の場合は中断
			if(linestr == null || linestr.length()==0) break;
			nowpart = nowline.getParts().get(0);
			witer = nowpart.getWordParts().iterator();
			titer = nowpart.getWordPartTypes().iterator();
			String baseword = "";
			while(titer.hasNext()) {
				noww = witer.next();
				nowt=titer.next();
				if(nowt.equals("名詞")) {
					// 連続した名詞の場合は連結する。
					if(noww.equals("　")) {
						break;
					} else {
						// 連結
						baseword = baseword + noww;
						continue;
					}
				} else {
					// 名詞ではないので単語を追加せず対象外にする
					if(!noww.equals("　")) allnoun = false;
					break;
				}
			}
			if(allnoun) {
				String headline = StringUtility.getHeadlineNoPart(baseword);
				if(headline.length() > 0) {
					baseword = StringUtility.leftTrim(baseword.substring(headline.length()));
				}
				if(!baseword.equals(findword)) {
					// 辞書に登録
					flickDictionary_.put(baseword, findword);
				}
				return;
			}
		}
	}
	
	int parammode_ = 1;
	String nowparam_ = null;

}
