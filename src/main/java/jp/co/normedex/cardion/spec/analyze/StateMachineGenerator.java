/*
 * Turns a plain-text specification into a UML state machine. The input is normalized and split
 * into one sentence per line in a working file. An external analysis script (Juman and KNP in
 * chunks of knpMaxLine_ lines, or MeCab and CaboCha in one run) parses that file, and its output
 * is read back into one KNPResult per sentence in outputKnpResult_, so index i stands for
 * working-file line i+1; the headline, transition and next-line searches all rely on that
 * alignment. generateStateMachineImpl then collects state-name candidates and transition-keyword
 * lines, creates StateSymbol elements only for names the in-file dictionary marks with the S_
 * prefix, nests them, and adds Transition elements with guard, event and action labels plus
 * initial-state arrows. generateStateMachine runs the steps in the order initialize, doPreCheck,
 * analysis, generation; saveResult then writes the diagram as XML and as PlantUML text, and every
 * stage works on the instance's shared fields.
 */
package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.StandardOpenOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import jp.co.normedex.cardion.spec.CardionSpecManager;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.io.XMLWriter;
import jp.co.normedex.cardion.spec.model.CardionSpecMappedDictionary;
import jp.co.normedex.cardion.spec.model.ElementContainer;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.model.RelationshipElement;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.StateVertexSymbol;
import jp.co.normedex.cardion.spec.model.Transition;
import jp.co.normedex.cardion.spec.model.VersionedDiagram;
import jp.co.normedex.cardion.spec.model.ViewElement;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * Stateful analyzer: getInstance hands out one lazily created shared instance, while the public
 * constructor also allows independent ones. initialize clears headline state and rebuilds
 * resultStateMachine_, but it does not clear jpnEngDictionary_, ruigiDictionary_ or
 * entryStateIds_.
 */
public class StateMachineGenerator {

	/**
	 * Headline sentence text and its depth, one of the HEADLINE_* values returned by isHeadline.
	 * doPreCheck stores one per headline sentence in allHeadlines_, keyed by the 1-based sentence
	 * counter.
	 */
	class HeadlineInfo {
		String headline_;
		int depth_;
		/**
		 * The default depth of 1 equals HEADLINE_NONE.
		 */
		HeadlineInfo() {
			headline_ = "";
			depth_ = 1;
		}
		HeadlineInfo(String headlinestr, int depth) {
			headline_ = headlinestr;
			depth_ = depth;
		}
		String getHeadline() { return headline_; }
		int getDepth() { return depth_; }
		public String toString() {
			return "Headline[" + headline_ + "] depth[" + depth_ + "]";
		}
	}
	
	//自身のインスタンス
	public static StateMachineGenerator object_ = null;
	//作成エンコード
	static boolean CABOUTF = false;
	
	//辞書に登録されていないワードに割り振るキー
	public static String OTHER_WORDKEY = "other";
	public static String UNKNOWN_KEY   = "未知語";
	
	//形態素解析ツール種類:KNP
	private static int TOOL_TYPE_KNP     = 1;
	//形態素解析ツール種類:CaboCha
	private static int TOOL_TYPE_CABOCHA = 2;
	
	//----------------
	// 結果表示ステップ
	//----------------
	public static final int SIMPLEMODE = 1;
	/**
	 * runMode_ starts as FULLMODE. generateStateMachine only tests for SIMPLEMODE, and in that
	 * mode it keeps the diagram built by initialize instead of making another one.
	 */
	public static final int FULLMODE   = 2;
	public static final int DIFFMODE   = 3;
	//----------------
	// 解析実行モード区分
	//----------------
	//状態図解析
	public static final int MODE_PARSE_STATE_DIAGRAM = 1; 
	//パラメータ検出
	public static final int MODE_PARSE_PARAMETER = 2; 
	
	//デバッグモード
	boolean debugMode_ = false;
	//実行モード
	int runMode_ = FULLMODE;
		
	//解析モード
	int parseMode_ = MODE_PARSE_STATE_DIAGRAM;
	//抽出結果 メッセージコード
	int extractResult_ = 0;
	//日本語で記載されているか
	boolean jpnmode_ = true;
	//保存モード
	boolean saveFlag_;
	//作成日時
	private Date createDate_;
	//形態素解析ツールの警告フラグ
	boolean baseToolWarnings_;
	
	//形態素解析ツールタイプ(KNP or CaboCha)。CaboChaが初期値。
	int analyzerType_;
	
	/**
	 * Seeded by the constructor with a single empty "num" entry.
	 */
	HashMap<String, String> exportItems = new HashMap<String, String>();
	
	//KNPの文末とみなすパターン
	ArrayList<String> knpEndTypes_;
	//KNP解析結果
	ArrayList<KNPResult> outputKnpResult_;
	//句点とみなす文字
	ArrayList<String> periodCharacters_;
	//読点とみなす文字
	ArrayList<String> commaCharacters_;
	//項目の先頭とみなす文字
	ArrayList<String> itemsPrefix_;
	//状態を検索するキーワード
	ArrayList<String> stateFindKeywords_;
	//トリガーを検索するキーワード
	ArrayList<String> triggerKeywords_;
	//ガードを検索するキーワード
	ArrayList<String> guardKeywords_;
	//ガードを検索するキーワード2
	ArrayList<String> guardKeywords2_;
	//振る舞いを検索するキーワード
	ArrayList<String> transitionKeywords_;
	//～ に遷移するというキーワード
	ArrayList<String> toTransKeywords_;
	//buzzwords
	ArrayList<String> buzzWords_;
	//State Machine Generation Optionで使用。 EntryStateに登録したStateのIDを保持
	HashMap<String, Integer> entryStateIds_;
	//Flick分類を定義する辞書
	HashMap<String, String> flickDictionary_;
	//日本語→英単語の併記辞書
	HashMap<String, ArrayList<String>> jpnEngDictionary_;
	//類義語を1つのワードに変換する辞書
	HashMap<String, String> ruigiDictionary_;
	//KNPテキスト出力する際の行制限数
	int knpMaxLine_ = 5;
	//状態遷移抽出PAS解析
	boolean extractPAS_;
	//コマンドログ出力ファイル
	File cmdlog_ = null;
	
	//見出し番号
	private static final int HEADLINE_NONE = 1;
	/**
	 * isHeadline derives these depths from the number of dot-separated number parts; three or more
	 * parts all map to HEADLINE_PARAGRAPH.
	 */
	private static final int HEADLINE_CHAPTER   = 2;
	private static final int HEADLINE_SECTION   = 3;
	private static final int HEADLINE_PARAGRAPH = 4;
	//現在解析中の行位置カウンタ
	int lineCounter_;
	//読点
	String userTouten_ = "，";
	//句点
	String userKuten_  = "，";
	
	//フリック用キーワード
	ArrayList<String> flickKeywords_;
	//フリック用の単語とオリジナルワードの関係マップ。マニュアルキー:[nextwords1,nextwords2...]
	HashMap<String, ArrayList<String>> flickWordMap_;
	//用語集
	CardionSpecMappedDictionary termWordsDict_;
	//パラメータ定義に使用する辞書
	HashMap<String, String> definedParams_;
	//パラメータ通知チェック用の否定語プレフィックス
	ArrayList<String> negativePrefix_;
	
	//解析対象ファイル
	private File baseFile_ = null;
	//ファイルのロード時間
	private long loadTime_;
	//元ファイル
	private File originalFile_ = null;
	//buzzword抽出後ファイル
	private File cutBuzzwordFile_ = null;
	//buzzwordを抜いたファイルの行数カウント
	int cutBuzzwordFileLineNum_ = 0;
	
	/**
	 * Set by stopParse and cleared at the start of generateStateMachine. The chunk loop,
	 * runOuterCommand and the MeCab wait loop poll it to abort.
	 */
	private boolean stopFlag_ = false;
	/**
	 * True from the start of generateStateMachine until it ends. postProcess also clears it, and
	 * generateStateMachine skips generation when an analyzer has done so.
	 */
	private boolean active_ = false;
	/**
	 * Percentage for the current phase only: each analysis phase resets it to 0. The Juman/KNP
	 * chunk loop and the Juman read cap it at 99, and the final read sets 100.
	 */
	private int progress_;
	
	/**
	 * Codes set in this class: 1005 for I/O and 1006 for interruption while running tools, 1007
	 * for a CaboCha read failure, 1008 for generation, 1009 and 1010 for the XML and PlantUML
	 * saves, or the MeCab script's non-zero exit value.
	 */
	private int errorCode_;
	
	//中間ファイルのプレフィックス
	private static final String JUMAN_FILE_PREFIX = "Juman";
	private static final String KNP_FILE_PREFIX   = "Knp";
	
	/**
	 * Filled by doPreCheck with the 1-based positions of input lines (dictionary-block lines not
	 * counted) that divideSentence split into more than one sentence.
	 */
	private ArrayList<Integer> dividePositions_;
	/**
	 * At the same index, how many sentences each of those lines produced; getOriginalLineNo uses
	 * the pair to map a sentence index back to an input line.
	 */
	private ArrayList<Integer> divideNums_;
	
	private int lineOffset_;
	
	//Juman中間ファイル
	File jumanfile;

	//KNP中間ファイル
	File knpfile;

	//MeCab中間ファイル
	File mecabfile;

	//CaboCha中間ファイル
	File cabochafile;
	
	//シンメトリー違反
	HashMap<String, String> symmetryWarns_;
	//変数かどうかを推測するチェック
	static final String[] checkCasePostfix_ = { "は", "，", "、" };
	//否定体系
	static final String[] otherCaseKeys_ = { "以外", "ない" };
	//「それ以外」を表すキー
	static final String[] otherTimeKeys_ = { "それ以外", "これ以外", "その他" };
	
	//現在解釈している見出し
	ArrayList<String> currentHeadline_;
	/**
	 * Set to the headline number of the headline governing each transition line just before
	 * parseTransition runs; empty when the line comes before every headline.
	 */
	String currentHeadlineNo_;
	/**
	 * 1-based sentence counters of headline sentences, ascending because doPreCheck appends them
	 * as it reads; getCurrentHeadline depends on that order.
	 */
	ArrayList<Integer> headlineLineNos_;
	/**
	 * The same headline sentences keyed by sentence counter, each with its text and depth.
	 */
	HashMap<Integer, HeadlineInfo> allHeadlines_;
	
	/**
	 * Diagram under construction. Every state, initial state and transition takes its element ID
	 * from this diagram's counter, and entryStateIds_ maps state names to those IDs.
	 */
	private StateDiagram resultStateMachine_ = null;
	
	//現在解析中の行で発生したエラーコード(連番)
	ArrayList<Integer> currentLineError_;
	
	//同一状態の状況データ
	HashMap<String, ArrayList<SituationData>> sameSituations_;
	boolean findWarnComplex_;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static StateMachineGenerator getInstance() {
		if (object_ == null) {
			object_ = new StateMachineGenerator();
		}
		return object_;
	}
	
	/**
	 * Sets up the built-in keyword and punctuation lists before loadSearchKeywords runs, so
	 * entries from the keyword file are appended to them without duplicates. The analyzer type
	 * defaults to CaboCha, which generateStateMachine treats as the MeCab path.
	 */
	public StateMachineGenerator() {
		
		//デフォルトはCaboCha
		analyzerType_ = TOOL_TYPE_CABOCHA;
		
		exportItems.put("num", new String(""));
		
		// A bunsetsu whose KNP dependency type (taken from the <係: tag) is in this list is treated
		// as sentence-final: its dependency index becomes -1, and it is flagged as either
		// predicate or noun-ending.
		knpEndTypes_ = new ArrayList<String>();
		knpEndTypes_.add("文末");
		
		// One KNPResult per analysed working-file line, in file order. generateStateMachine clears
		// it and the chosen analyzer refills it.
		outputKnpResult_ = new ArrayList<KNPResult>();
		
		// Characters that endsWithPeriod treats as sentence ends.
		periodCharacters_ = new ArrayList<String>();
		periodCharacters_.add(".");
		periodCharacters_.add("．");
		periodCharacters_.add("．");
		
		// Characters that endsWithComma treats as clause separators.
		commaCharacters_ = new ArrayList<String>();
		commaCharacters_.add(",");
		commaCharacters_.add("、");
		commaCharacters_.add("，");
		
		itemsPrefix_ = new ArrayList<String>();
		itemsPrefix_.add("(");
		itemsPrefix_.add("[");
		itemsPrefix_.add("（");
		itemsPrefix_.add("【");
		itemsPrefix_.add("・");
		
		// Replaced again in initialize and in generateStateMachine, so this instance only serves
		// until the first run.
		resultStateMachine_ = new StateDiagram();
		
		// isNegativeWord treats a word starting with any of these as negated, and
		// checkDoubleNegative pairs them with negation endings.
		negativePrefix_ = new ArrayList<String>();
		negativePrefix_.add("不");
		negativePrefix_.add("非");
		negativePrefix_.add("未");
		negativePrefix_.add("無");
		negativePrefix_.add("反");
		negativePrefix_.add("異");
		
		// getFlickKeyword looks words up in this map, first by key and then among the values.
		flickWordMap_ = new HashMap<String, ArrayList<String>>();
		
		termWordsDict_ = null;
		
		symmetryWarns_ = new HashMap<String, String>();
		
		// Headline tracking. resetCondition clears these so that each run sees only its own
		// headlines.
		currentHeadline_ = new ArrayList<String>();
		headlineLineNos_ = new ArrayList<Integer>();

		allHeadlines_    = new HashMap<Integer, HeadlineInfo>();
		
		runMode_ = FULLMODE;
		loadTime_ = 0;
		
		createDate_ = new Date();
		saveFlag_  = true;
		
		dividePositions_ = new ArrayList<Integer>();
		divideNums_      = new ArrayList<Integer>();
		
		lineOffset_ = 0;

		// findStateWord looks for these inside each bunsetsu word, and parseTransitionImpl blanks
		// a source or target name that equals one of them. "statekey:" lines in the keyword file
		// add more.
		stateFindKeywords_ = new ArrayList<String>();
		stateFindKeywords_.add("状態");
		stateFindKeywords_.add("中");
		stateFindKeywords_.add("間");
		
		// parseTransitionImpl takes the noun phrase before any of these as the event.
		// "triggerkey:" lines add more.
		triggerKeywords_ = new ArrayList<String>();
		triggerKeywords_.add("トリガ");
		triggerKeywords_.add("理由");
		triggerKeywords_.add("切り替");
		triggerKeywords_.add("指示");
		triggerKeywords_.add("押下");
		
		// A bunsetsu whose surface or base form contains one of these supplies the guard text in
		// parseTransitionImpl.
		guardKeywords_ = new ArrayList<String>();
		guardKeywords_.add("条件");
		guardKeywords_.add("満足");
		guardKeywords_.add("満たす");
		
		// Guard keywords that are kept at the end of the guard text, appended when the noun phrase
		// lacks them. findGuardFromNextLine searches continuation lines with this list only.
		guardKeywords2_ = new ArrayList<String>();
		guardKeywords2_.add("条件");
		guardKeywords2_.add("あり");
		guardKeywords2_.add("有り");
		guardKeywords2_.add("なし");
		guardKeywords2_.add("無し");

		//buzzword
		buzzWords_ = new ArrayList<String>();
		// containBuzzWord rejects any state-name candidate containing one of these.
		buzzWords_.add("制御");
		buzzWords_.add("管理");

		//振る舞い
		transitionKeywords_ = new ArrayList<String>();
		// A sentence containing any of these is a transition line (see hasTransKeyword), and a
		// predicate containing one is never turned into an action. "transkey:" lines in the
		// keyword file add more.
		transitionKeywords_.add("遷移");
		transitionKeywords_.add("開始");
		transitionKeywords_.add("終了");
		transitionKeywords_.add("移行");
		transitionKeywords_.add("中止");
		transitionKeywords_.add("変更");
		transitionKeywords_.add("戻る");
		transitionKeywords_.add("解除");
		transitionKeywords_.add("押下");
		transitionKeywords_.add("トグル");
		
		toTransKeywords_ = new ArrayList<String>();
		toTransKeywords_.add("遷移");
		toTransKeywords_.add("移行");
		toTransKeywords_.add("戻る");
		
		// Name-to-ID registry of every state created by addStateSymbol. All later lookups
		// (getStateId, initial states, checkHiera, getBrotherState) go through it.
		entryStateIds_ = new HashMap<String, Integer>();
		
		loadSearchKeywords();
		// Base word to alias, filled by entryFlickWord from "別名：" lines; convertFlickWord rewrites
		// aliases back to the base word.
		flickDictionary_ = new HashMap<String, String>();
		// Dictionary-block key to its comma-separated values. The first value's prefix (S_, E_ or
		// F_) decides whether the key can name a state, an event or an action.
		jpnEngDictionary_ = new HashMap<String, ArrayList<String>>();
		// Key to the earlier key sharing the same first value, so such names resolve to one
		// dictionary entry.
		ruigiDictionary_ = new HashMap<String, String>();
		
		// Parameter name to value text, filled by parseParameter while the parser is in parameter
		// mode.
		definedParams_ = new HashMap<String, String>();

	}
	
	//追加の検索キーワードをstateKeywords.txtから読み込む
	private void loadSearchKeywords() {
		// Any read failure is swallowed, keeping whatever keywords were added before it.
		try {
			File workdir = Global.getInfoDir();
			File dicfile = new File(workdir, "stateKeywords.txt");
			// When the keyword file does not exist, the built-in lists stay as they are.
			if (FileUtility.exists(dicfile) == false) {
				return;
			}
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(dicfile), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				// The substring offsets equal the prefix lengths: 9 for "statekey:", 11 for
				// "triggerkey:" and 9 for "transkey:". Lines with any other prefix are ignored.
				if (linedata.startsWith("statekey:")) {
					linedata = linedata.substring(9).trim();
					if (stateFindKeywords_.contains(linedata) == false) {
						stateFindKeywords_.add(linedata);
					}
				} else if (linedata.startsWith("triggerkey:")) {
					linedata = linedata.substring(11).trim();
					if (triggerKeywords_.contains(linedata) == false) {
						triggerKeywords_.add(linedata);
					}
				} else if (linedata.startsWith("transkey:")) {
					linedata = linedata.substring(9).trim();
					if (transitionKeywords_.contains(linedata) == false) {
						transitionKeywords_.add(linedata);
					}
				}
			}
			br.close();
		} catch (Exception e) {
			
		}
	}


	//形態素解析ツール種類
	public int getAnalyzerType() { return analyzerType_; }
	/**
	 * Only TOOL_TYPE_KNP selects the Juman/KNP path; any other value makes generateStateMachine
	 * run MeCab and CaboCha.
	 */
	public void setAnalyzerType(int type) { analyzerType_ = type; }
	public boolean getSaveMode() { return saveFlag_; }
	public void setSaveMode(boolean flag) { saveFlag_ = flag; }
	
	//作成から指定時間が経過しているかを判定
	public boolean isPassedObject(long msec) {
		// Compares wall-clock time since construction with msec. An object made 1500 ms ago gives
		// true for 1000 but false for 1500, because the difference must be strictly greater.
		Date nowtime = new Date();
		long difftime = nowtime.getTime() - createDate_.getTime();
		if (difftime > msec) {
			return true;
		}
		return false;
	}
	
	//KNP解析結果を取得
	public ArrayList<KNPResult> getKNPResult() { return outputKnpResult_; }
	
	public void resetDictionary() {
	}
	
	/**
	 * A null argument empties the current dictionary but keeps the reference. A non-null one
	 * replaces it and has replaceWhitespace applied to it in place.
	 */
	public void setTermWordDictionary(CardionSpecMappedDictionary dict) {
		if (dict == null) {
			if (termWordsDict_ != null) {
				termWordsDict_.clear();
			}
			return;
		}
		termWordsDict_ = dict;
		termWordsDict_.replaceWhitespace();
	}
	
	/**
	 * Clears the headline bookkeeping. generateStateMachine calls it (through initialize and again
	 * directly) before doPreCheck fills these structures anew, so headlines from an earlier run
	 * never mix in. parseMode_ is not reset here.
	 */
	public void resetCondition() {
		currentHeadline_.clear();
		headlineLineNos_.clear();
		allHeadlines_.clear();
		extractPAS_ = false;
	}
	
	//フリックワードからキーワードを検索する
	private String getFlickKeyword(String targetword) {
		// An exact key wins. Otherwise the first key whose list holds the word is returned, in
		// HashMap iteration order, so with several matches the winner is unspecified. Returns null
		// when nothing matches.
		if (flickWordMap_.containsKey(targetword) == true) {
			return targetword;
		}
		//存在しない場合は逆引きを行う
		for (Iterator<String> keyiter = flickWordMap_.keySet().iterator(); keyiter.hasNext();) {
			String nowkey = keyiter.next();
			ArrayList<String> nowval = flickWordMap_.get(nowkey);
			if (nowval.contains(targetword) == false) {
				continue;
			}
			return nowkey;
		}
		return null;
	}
	
	public void setOriginalFile(String filepath) {
		originalFile_ = new File(filepath);
	}
	
	public File getOriginalFile() { return originalFile_; }
	
	public void setExtractResultCode(int code) { extractResult_ = code; }
	public int getExtractResultCode() { return extractResult_; }
	
	/**
	 * Ends an analysis run: unless debugging, it deletes the Juman, KNP and MeCab intermediate
	 * files, stores the code and clears active_. A code of 0 means cleanup only; a positive code
	 * is also logged.
	 */
	private void postProcess(int errorCode, Exception exp) {
		if (CardionSpecManager.isDebug() == false) {
			//中間ファイルを削除
			if (jumanfile != null) {
				FileUtility.deleteAll(jumanfile);
			}
			if (knpfile != null) {
				FileUtility.deleteAll(knpfile);
			}
			if (mecabfile != null) {
				FileUtility.deleteAll(mecabfile);
			}
		}
		this.errorCode_ = errorCode;
		active_ = false;
		
		if (errorCode > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("Error code:");
			builder.append(this.errorCode_);
			builder.append(System.getProperty("line.separator"));
			// Default message. When there is no exception and a command log exists, the log
			// decides the message instead: a "command not found" log names the first tool found in
			// the order Juman, KNP, CaboCha, MeCab, and the "指定されたパスが見つかりません" text maps to
			// CaboCha.
			String showmsg = Resource.getInstance().getMessage("checResCmdError2");
			if (exp == null) {
				if (cmdlog_ != null) {
					String logmsg = loadLog();
					String uppermsg = logmsg.toUpperCase();
					// The log is upper-cased first, so the English markers match in any letter
					// case.
					if (uppermsg.contains("COMMAND NOT FOUND")) {
						String toolname = "";
						if (uppermsg.contains("JUMAN")) {
							toolname = "Juman";
						} else if (uppermsg.contains("KNP")) {
							toolname = "KNP";
						} else if (uppermsg.contains("CABOCHA")) {
							toolname = "CaboCha";
						} else if (uppermsg.contains("MECAB")) {
							toolname = "MeCab";
						}
						if (Global.isMac()) {
							showmsg = Resource.getInstance().getMessage("commandNotFoundOSX", toolname);
							// The Mac message resource uses "BR" as a line-break placeholder.
							showmsg = showmsg.replaceAll("BR", System.getProperty("line.separator"));
						} else {
							showmsg = Resource.getInstance().getMessage("commandNotFound", toolname);
						}
					} else if (uppermsg.contains("指定されたパスが見つかりません")) {
						showmsg = Resource.getInstance().getMessage("commandNotFound", "CaboCha");
						showmsg = showmsg.replaceAll("BR", System.getProperty("line.separator"));
					} else if (uppermsg.contains("PERMISSION DENIED")) {
						showmsg = Resource.getInstance().getMessage("checResPermissionDenied");
						builder.append(showmsg);
					} else {
						// An unrecognised failure shows the whole log text.
						showmsg = logmsg;
					}
				}
				if (showmsg != null) {
					builder.append(showmsg);
				}
				DebugLog.println(builder.toString(), true);
			} else {
				// With an exception, the command log is not consulted.
				DebugLog.println(builder.toString(), exp, true);
			}
		}
	}

	/**
	 * Only requests a stop; the running loops notice the flag at their next poll.
	 */
	public void stopParse() { stopFlag_ = true; }
	public boolean isActive() { return active_; }
	
	public void setMode(int mode) { runMode_ = mode; }
	public void setBaseFile(String filepath) { baseFile_ = new File(filepath);  }
	public File getBaseFile() { return baseFile_; }
	
	public void initialize() {
		initialize(false);
	}
	
	/**
	 * Loads the in-file dictionary and writes a normalized copy of baseFile_ named "nobuzz" plus
	 * the file name into the work directory. It is the only place that reads the dictionary block,
	 * so it must run before generation. doPreCheck later points cutBuzzwordFile_ at a file under
	 * the info tmp directory, and that copy is what the analyzers read. baseFile_ must be set
	 * beforehand.
	 */
	public void initialize(boolean modifyMode) {
		
		//前回の履歴はリセットする
		resetCondition();
		resultStateMachine_ = new StateDiagram();
		
		String filename = baseFile_.getName();
		File workdir = CardionSpecManager.getWorkDir();
		cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);
		
		Resource res = Resource.getInstance();
		try {
			// When the input does not exist or cannot be read, the problem is only logged and the
			// method returns with a fresh empty diagram.
			if (FileUtility.exists(baseFile_) == false) {
				DebugLog.println(res.getMessage("checResNoBasefile", baseFile_.getAbsolutePath()));
				return;
			}
			if (FileUtility.canRead(baseFile_) == false) {
				DebugLog.println(res.getMessage("checResNoBasefilePerm", baseFile_.getAbsolutePath()));
				return;
			}
			
			String outencode = Global.getFileEncode();
			// Detected input encoding; when detection gives null, the output encoding is used for
			// reading too.
			String inencode = FileUtility.detectFileEncoding(baseFile_);
			if (inencode == null) {
				inencode = outencode;
			}
	        
	        boolean dictPart = false;
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(baseFile_), inencode);
	        OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(cutBuzzwordFile_), outencode);
	        BufferedReader br = new BufferedReader(isreader);
	        BufferedWriter bw = new BufferedWriter(oswriter);
	        String linedata = null;
	        while ((linedata = br.readLine()) != null) {
	        	linedata = StringUtility.rightTrim(linedata);
	        	
	        	//辞書定義部分の開始・終了
	        	if (linedata.startsWith("@start cardion_jdic")) {
	        		// From the dictionary start marker up to the next "@end" line; the two marker
	        		// lines themselves are dropped.
	        		dictPart = true;
	        		continue;
	        	}
	        	if (dictPart == true && linedata.startsWith("@end")) {
	        		dictPart = false;
	        		continue;
	        	}
	        	
	        	// Dictionary lines are registered and never copied to the working file.
	        	if (dictPart == true) {
	        		//辞書部分は出力しない
	        		addCardionDictionary(linedata);
	        		continue;
	        	}
	        	
	        	//行分割対応
	        	ArrayList<String> sentences = new ArrayList<String>();
	        	// One input line may give several sentences, and each is written as a line of its
	        	// own.
	        	divideSentence(linedata, sentences);
	        	Iterator<String> siter = sentences.iterator();
	        	while (siter.hasNext()) {
	        		linedata = siter.next();
		        	
		            //記号をすべて消す
		            linedata = resetAllSignedCharsLine(linedata);
		
		            bw.write(linedata, 0, linedata.length());
		            bw.newLine();
		            // Flushed per sentence, so a later failure still leaves the sentences written
		            // so far.
		            bw.flush();
	        	}

	        }
	        br.close();
	        bw.close();
		} catch (Exception e) {
			DebugLog.println(res.getMessage("checResFileIOError", baseFile_.getAbsolutePath()), e);
		}

	    // Replaced once more so that the run starts from an empty diagram whatever happened above.
	    resultStateMachine_ = new StateDiagram();

	}
	
	//辞書定義行を登録する
	private void addCardionDictionary(String linedata) {

		// Expects "key,value1,value2,...": e.g. "電源ON状態,S_PowerOn" gives key "電源ON状態" with values
		// [S_PowerOn]. Empty lines and lines without a comma are ignored.
		if (linedata.length() == 0) { return; }
		
		String[] parts = linedata.split(",");
		if (parts.length < 2) { return; }
		
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 1; i < parts.length; i++) {
			values.add(parts[i].trim());
		}
		//類義語を検索
		String ruiginame = checkEntriedDictionary(parts[1].trim());
		// If an earlier key already has the same first value, this key becomes a synonym of that
		// key in ruigiDictionary_. So of two lines with equal first values, only the first becomes
		// a real entry. A repeated key overwrites its earlier values.
		if (ruiginame == null) {
			jpnEngDictionary_.put(parts[0].trim(), values);
		} else {
			ruigiDictionary_.put(parts[0].trim(), ruiginame);
		}
	}

	/**
	 * Linear scan. If several keys share the first value, the one met first in HashMap order is
	 * returned; null when none matches.
	 */
	private String checkEntriedDictionary(String keyword) {
		for (Iterator<String> kiter = jpnEngDictionary_.keySet().iterator(); kiter.hasNext();) {
			String nowkey = kiter.next();
			ArrayList<String> nowval = jpnEngDictionary_.get(nowkey);
			if (nowval.size() > 0 && nowval.get(0).equals(keyword) == true) {
				return nowkey;
			}
		}
		return null;
	}
	
	/**
	 * originalFile_ is deleted only when it sits directly in the work directory. baseFile_ and
	 * cutBuzzwordFile_ are deleted wherever they are.
	 */
	public void removePreviousFiles() {
		
		File workdir = CardionSpecManager.getWorkDir();
		if (originalFile_ != null && originalFile_.exists() == true) {
			if (workdir.equals(originalFile_.getParentFile())) {
				FileUtility.deleteAll(originalFile_);
			}
		}
		if (baseFile_ != null && baseFile_.exists() == true) {
			FileUtility.deleteAll(baseFile_);
		}
		if (cutBuzzwordFile_ != null && cutBuzzwordFile_.exists() == true) {
			FileUtility.deleteAll(cutBuzzwordFile_);
		}
	}
	
	/** 行データの文字を正規化する
	 * @param linedata	行データ
	 * @return 変換後の行データ
	 */
	private String resetAllSignedCharsLine(String linedata) {
		// Full-width spaces are made half-width first so that the single-byte test below counts
		// them as one byte. findflag ends up true only for a line made of single-byte characters
		// that holds no ASCII letter or digit.
		boolean findflag = false;
		// 全角空白は半角空白と同様
		linedata = linedata.replaceAll("　", " ");
		// すべて英数字以外の1バイト文字か
		final int basenum = linedata.length();
		// getBytes uses the platform charset; equal byte and char counts mean no character needed
		// more than one byte.
		final byte[] linebytes = linedata.getBytes();
		if (linebytes.length == basenum) {
			findflag = true;
			for (int i = 0;i < basenum;i++) {
				final int code = linebytes[i];
				if ((0x30 <= code && code <= 0x39) || (0x41 <= code && code <= 0x5a) || (0x61 <= code && code <= 0x7a)) {
					findflag = false;
					break;
				}
			}
		}
		// A line like "----" becomes the same number of full-width spaces. It keeps its length but
		// carries no text. Any other line has its half-width spaces and tabs turned into
		// full-width spaces, and parseParameter later splits fields on those.
		if (findflag) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0;i < basenum;i++) builder.append("　");
			linedata = builder.toString();
		}
		else {
			// 空白とタブを全角空白に変換
			linedata = linedata.replaceAll("[ \t]", "　");
		}
		// 英数字は半角へ
		linedata = StringUtility.toHalfAlnum(linedata);
		// 半角文字を全角へ置き換え
		linedata = linedata.replaceAll("/", "／");
		// These ASCII signs become their full-width forms, so a ':' in a parameter or alias line
		// arrives later as '：'.
		linedata = linedata.replaceAll("<", "＜");
		linedata = linedata.replaceAll(">", "＞");
		linedata = linedata.replaceAll("#", "＃");
		linedata = linedata.replaceAll("\\*", "＊");
		linedata = linedata.replaceAll(":", "：");
		linedata = linedata.replaceAll(";", "；");
		linedata = linedata.replaceAll("\\+", "＋");
		// 丸数字は全角数字へ（macのみ）
		if (Global.isMac()) {
			// Twenty circled-number code points map to one full-width digit each; the second ten
			// reuse １ through ０ in the same order.
			linedata = linedata.replaceAll("(\u2460)", "１");
			linedata = linedata.replaceAll("(\u2461)", "２");
			linedata = linedata.replaceAll("(\u2462)", "３");
			linedata = linedata.replaceAll("(\u2463)", "４");
			linedata = linedata.replaceAll("(\u2464)", "５");
			linedata = linedata.replaceAll("(\u2465)", "６");
			linedata = linedata.replaceAll("(\u2466)", "７");
			linedata = linedata.replaceAll("(\u2467)", "８");
			linedata = linedata.replaceAll("(\u2468)", "９");
			linedata = linedata.replaceAll("(\u2469)", "０");
			linedata = linedata.replaceAll("(\u246a)", "１");
			linedata = linedata.replaceAll("(\u246b)", "２");
			linedata = linedata.replaceAll("(\u246c)", "３");
			linedata = linedata.replaceAll("(\u246d)", "４");
			linedata = linedata.replaceAll("(\u246e)", "５");
			linedata = linedata.replaceAll("(\u246f)", "６");
			linedata = linedata.replaceAll("(\u2470)", "７");
			linedata = linedata.replaceAll("(\u2471)", "８");
			linedata = linedata.replaceAll("(\u2472)", "９");
			linedata = linedata.replaceAll("(\u2473)", "０");
		}
		// 半角カタカナを全角カタカナへ変換
		linedata = StringUtility.changeKatakanaHanToZen(linedata);
		return linedata;
	}
	/** 長文を文ごとに分割
	 * @param inputstring	入力文字列
	 * @param result		分割された文字列
	 */
	private void divideSentence(String inputstring,ArrayList<String> result) {
		// result is cleared first. An empty input gives one empty sentence, so blank lines keep
		// their place in the working file.
		result.clear();
		if (inputstring.length() == 0) {
			result.add(inputstring);
			return;
		}
		// 括弧内で文が切れている部分を別に保持する
		ArrayList<String> substrs = new ArrayList<String>();
		int depth = 0;
		// Minimum length a piece must exceed before the full-width period compared in the length
		// check below ends it. "1．" has only two characters, so it stays attached to its heading
		// text.
		final int limit = 3;
		int counter = 0;
		StringBuilder builder = new StringBuilder();
		for (int i = 0;i < inputstring.length();i++) {
			char nowchar = inputstring.charAt(i);
			// 開き括弧の加算
			if (nowchar == '(' || nowchar == '（') depth++;
			// 閉じ括弧の対応
			if (nowchar == ')' || nowchar == '）') {
				// 括弧の外で文が切れていないか調べる
				String tmpstr = builder.toString();
				String chkstr = tmpstr.replaceAll("．", "．");
				// At a closing parenthesis, when the text so far ends in "ため" or "から" (optionally
				// followed by a period), the parenthesized part is moved out. For example,
				// "停止する（異常のため）．" gives "停止する．" and then "（異常のため）", because moved parts are
				// appended after all other sentences.
				if (chkstr.endsWith("ため") || chkstr.endsWith("から") || chkstr.endsWith("ため．") || chkstr.endsWith("から．")) {
					// 文が切れているので、文中に括弧の組で含まれているか調べる
					int pos = tmpstr.lastIndexOf('(');
					// The ASCII '(' is preferred; the full-width one is searched only when no
					// ASCII one is found. When neither exists, the ')' simply stays in place.
					if (pos < 0) pos = tmpstr.lastIndexOf('（');
					if (pos >= 0) {
						// 括弧の対になっている文字列を抜き出し、別文字列バッファに入れる
						String substr = tmpstr.substring(pos) + nowchar;
						substrs.add(substr);
						// 前の文章として保存
						String reststr = tmpstr.substring(0,pos);
						builder = new StringBuilder();
						builder.append(reststr);
						counter = reststr.length();
					}
					else {
						// 保存
						builder.append(nowchar);
						counter++;
					}
				}
				else {
					builder.append(nowchar);
					counter++;
				}
				// 括弧の深さを戻す
				depth--;
			}
			else {
				// コピーする
				builder.append(nowchar);
				counter++;
			}
			// 句点の対応
			if (nowchar == '．' || nowchar == '．' || nowchar == '｡') {
				// 全角ピリオドは最低文字数以下の長さのときは区切らない
				if (nowchar != '．' || builder.length() > limit) {
					result.add(builder.toString());
					builder = new StringBuilder();
				}
				counter = 0;
			}
		}
		// Trailing text is kept unless it is only whitespace; the text added is the untrimmed one.
		if (builder.length() > 0) {
			String lastline = builder.toString();
			lastline = StringUtility.trimWithMultiSpace(lastline);
			if (lastline.length() > 0) {
				result.add(builder.toString());
			}
		}
		for (int i = 0;i < substrs.size();i++) {
			result.add(substrs.get(i));
		}
	}
	/** 状態遷移図生成
	 * @param infile		入力テキストファイル
	 * @param packagetitle	パッケージタイトル
	 */
	public void generateStateMachine(File infile,String packagetitle) {
		// Runs the whole analysis in the calling thread. isActive, getProgress and stopParse are
		// the hooks for watching or aborting it.
		stopFlag_ = false;
		active_ = true;
		Resource.getInstance();
		progress_ = 0;
		baseFile_ = infile;
		// initialize reads the dictionary block, so it has to come before doPreCheck, which skips
		// that block. resetCondition is called again below so that the headline lists are empty
		// when doPreCheck fills them.
		initialize();
		FileUtility.getLineNumber(baseFile_);
		// ファイル長が0の場合
		if (FileUtility.length(baseFile_) == 0) {
			// An empty file ends the run through postProcess with code 0, which only cleans up.
			DebugLog.println(" file["+ baseFile_.getAbsolutePath() + "] is NO data");
			active_ = false;
			postProcess(0,null);
			return;
		}
		// リセット
		resetCondition();
		if (stopFlag_) {
			active_ = false;
			return;
		}
		// 初期化
		outputKnpResult_.clear();
		errorCode_ = 0;
		// 結果の状態遷移のインスタンスを生成
		if (runMode_ != SIMPLEMODE) resultStateMachine_ = new StateDiagram();
		// doPreCheck writes the sentence-per-line working file and fills headlines and the
		// sentence count. It returns false only when the input does not exist or cannot be read,
		// and the run then ends without postProcess.
		if (!doPreCheck()) {
			active_ = false;
			return;
		}
		// Intermediate file handles are reset, so postProcess only deletes files set by this run's
		// analyzer.
		jumanfile		= null;
		knpfile 		= null;
		mecabfile 		= null;
		cabochafile 	= null;
		baseToolWarnings_ = false;
		// 解析
		progress_ = 0;
		// analyzerType_ TOOL_TYPE_KNP selects Juman/KNP with predicate-argument extraction off; any other
		// value selects MeCab.
		if (analyzerType_ == TOOL_TYPE_KNP) {
			extractPAS_ = false;
			analyzeJumanKnp();
		}
		else{
			analyzeMecab();
		}
		if (stopFlag_) {
			active_ = false;
			return;
		}
		progress_ = 50;
		// Analyzers call postProcess on failure or stop, which clears active_; generation is then
		// skipped.
		if (!active_) {
			return;
		}
		// 状態遷移図生成
		try {
			// The package title is cut at its first '.', so "spec.v2.txt" becomes "spec"; an empty
			// result or "untitled" in any letter case becomes the fixed default name.
			int pos = packagetitle.indexOf(".");
			if (pos >= 0) packagetitle = packagetitle.substring(0,pos);
			if (packagetitle.length() == 0 || packagetitle.toLowerCase().equals("untitled")) packagetitle = "CARDION_SPEC";
			resultStateMachine_.setPathName(packagetitle);
			generateStateMachineImpl();
		}
		catch (Exception de) {
			// Generation failures are logged with code 1008, and the run still ends normally with
			// active_ cleared.
			errorCode_ = 1008;
			final StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("解析処理中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
			DebugLog.println(msgbuilder.toString(),true);
			de.printStackTrace();
		}
		active_ = false;
	}
	/** 状態遷移図取得
	 * @return 変換後の状態遷移図
	 */
	public StateDiagram getStateMachine() { return resultStateMachine_; }
	/** CARDION辞書取得
	 * @return CARDIONの辞書
	 */
	public HashMap<String, ArrayList<String>> getCardionDictionary() { return jpnEngDictionary_; }
	/** 類義マップ取得
	 * @return マップ
	 */
	public HashMap<String, String> getRuigiMap() { return ruigiDictionary_; }
	/** 検出したパラメータを取得
	 * @return パラメータ
	 */
	public HashMap<String, String> getDefinedParameters() { return definedParams_; }
	/** 結果をファイルに保存
	 * @param savefile	保存ファイル
	 */
	public void saveResult(File savefile) {
		// Writes two files. The first is an XML file next to savefile, named by replacing ".txt"
		// with "xml.txt" ("a.txt" becomes "axml.txt"). The second is PlantUML text written into
		// savefile itself. Each file is deleted again if writing it fails, and a failure of the
		// first does not stop the second.
		String outencode = Global.getFileEncode(true);
		// NIRVANA XMLへの出力
		String name = savefile.getName();
		name = name.replace(".txt", "xml.txt");
		File nirvanafile = new File(savefile.getParentFile(),name);
		try {
			// 出力ストリームの作成
			XMLWriter writer = new XMLWriter(FileUtility.createOutputStream(nirvanafile));
			writer.writeDiagram(resultStateMachine_);
		}
		catch (Exception de) {
			errorCode_ = 1009;
			final StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("ステートマシン図のXMLファイル保存中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
			DebugLog.println(msgbuilder.toString(),true);
			de.printStackTrace();
			// 出力ファイルが存在すれば削除
			if (nirvanafile.exists()) FileUtility.deleteAll(nirvanafile);
		}
		// txtへPlantUML形式で出力する
		String filename = savefile.getName();
		filename = filename.replace(".txt","");
		try {
			OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(savefile),outencode);
			// ライタの生成
			BufferedWriter bw = new BufferedWriter(oswriter);
			{
				String strbuf = "@startuml{" + resultStateMachine_.getPathName() + ".png}";
				bw.write(strbuf,0,strbuf.length()); bw.newLine();
			}
			// Only the first initial state at the top level is written, as "[*] --> state".
			Enumeration<ViewElement> elems = resultStateMachine_.getContent().elements(false);
			// とりあえず初期状態を探して出力
			ArrayList<StateSymbol> hasChilds = new ArrayList<StateSymbol>();
			boolean outputInitState = false;
			for (;elems.hasMoreElements();) {
				ViewElement element = elems.nextElement();
				if (element instanceof InitialStateSymbol && !outputInitState) {
					writeInitialStateSymbol(bw,(InitialStateSymbol)element,1);
					outputInitState = true;
					break;
				}
			}
			elems = resultStateMachine_.getContent().elements(false);
			// Each top-level state's outgoing transitions are written in diagram order. States
			// with content are collected here and written afterwards as nested blocks.
			for (;elems.hasMoreElements();) {
				ViewElement element = elems.nextElement();
				if (element instanceof StateSymbol) {
					if (hasChild((StateSymbol)element)) hasChilds.add((StateSymbol)element);
					writeStateSymbol(bw,(StateSymbol)element,1);
				}
			}
			// 子状態のある状態は後ろへ出力
			{
				for (Iterator<StateSymbol> siter = hasChilds.iterator();siter.hasNext();)
					writeStateSymbolDef(bw,siter.next(),1);
			}
			{
				String strbuf = "@enduml";
				bw.write(strbuf,0,strbuf.length()); bw.newLine();
			}
			// 出力ストリームとファイル閉じる
			bw.close();
		}
		catch (Exception de) {
			errorCode_ = 1010;
			final StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("PlantUMLファイル保存中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
			DebugLog.println(msgbuilder.toString(),true);
			de.printStackTrace();
			// 出力ファイルが存在すれば削除
			if (savefile.exists()) FileUtility.deleteAll(savefile);
		}
	}
	/** PlantUML状態遷移の出力
	 * @param bw		書き込む先
	 * @param symbol	状態を表すシンボル
	 * @param indent	インデントレベル
	 * @throws IOException 書き込みのエラー
	 */
	private void writeStateSymbol(BufferedWriter bw,StateSymbol symbol,int indent) throws IOException {
		// Emits one "from --> to" line per related transition that ends at another StateSymbol. A
		// related transition whose target is this symbol itself, a self-loop included, is skipped,
		// and so are targets that are not StateSymbols, such as initial states.
		String myname = symbol.getNameDiagramText().getString();
		Enumeration<RelationshipElement> relelems = symbol.getRelatedElements();
		for (;relelems.hasMoreElements();) {
			final RelationshipElement nowrel = relelems.nextElement();
			StateVertexSymbol reltarget = ((Transition)nowrel).getTargetState();
			// 自己遷移以外
			if (reltarget != symbol) {
				// 別状態
				if (reltarget instanceof StateSymbol) {
					String targetname = ((StateSymbol)reltarget).getNameDiagramText().getString();
					StringBuilder builder = new StringBuilder();
					for (int i = 0;i < indent;i++) builder.append("  ");
					builder.append(changeEnglishName(myname));
					builder.append(" --> ");
					builder.append(changeEnglishName(targetname));
					// イベント、ガード、エフェクトのいずれかがあればラベルを付ける
					String guardname = ((Transition)nowrel).getGuardString();
					String eventname = ((Transition)nowrel).getEventString();
					String actionname = ((Transition)nowrel).getEffectString();
					// The label follows "event[guard]/action" with empty parts left out, e.g.
					// "押下[条件あり]/表示". Names pass through changeEnglishName, which leaves them
					// unchanged while jpnmode_ is true.
					if (guardname.length() > 0 || eventname.length() > 0 || actionname.length() > 0) {
						builder.append(" : ");
						if (eventname != null) builder.append(changeEnglishName(eventname));
						if (guardname != null && guardname.length() > 0) {
							builder.append("[");
							builder.append(changeEnglishName(guardname));
							builder.append("]");
						}
						if (actionname.length() > 0) {
							builder.append("/");
							builder.append(changeEnglishName(actionname));
						}
					}
					writeString(bw,builder.toString());
				}
			}
		}
	}
	/** PlantUML状態定義の出力
	 * @param bw		書き込む先
	 * @param symbol	状態を表すシンボル
	 * @param indent	インデントレベル
	 * @throws IOException 書き込みのエラー
	 */
	private void writeStateSymbolDef(BufferedWriter bw,StateSymbol symbol,int indent) throws IOException {
		// Writes "state Name{", then the child initial state, the children's transitions and,
		// recursively, blocks for children that have content of their own, then the closing brace.
		// Indentation is two spaces per level.
		StringBuilder builder = new StringBuilder();
		String myname = symbol.getNameDiagramText().getString();
		// 括弧
		for (int i = 0;i < indent;i++) builder.append("  ");
		builder.append("state ");
		builder.append(changeEnglishName(myname));
		builder.append("{");
		writeString(bw,builder.toString());
		indent++;
		// 子状態の遷移
		Enumeration<ViewElement> elems = symbol.getContent().elements(false);
		// とりあえず初期状態を探して出力
		for (;elems.hasMoreElements();) {
			ViewElement element = elems.nextElement();
			if (element instanceof InitialStateSymbol) {
				writeInitialStateSymbol(bw,(InitialStateSymbol)element,indent);
				break;
			}
		}
		elems = symbol.getContent().elements(false);
		ArrayList<StateSymbol> hasChilds = new ArrayList<StateSymbol>();
		for (;elems.hasMoreElements();) {
			ViewElement element = elems.nextElement();
			if (element instanceof StateSymbol) {
				if (hasChild((StateSymbol)element)) hasChilds.add((StateSymbol)element);
				writeStateSymbol(bw,(StateSymbol)element,indent);
			}
		}
		// 子状態のある状態は後ろへ出力
		{
			for (Iterator<StateSymbol> siter = hasChilds.iterator();siter.hasNext();)
				writeStateSymbolDef(bw,siter.next(),indent);
		}
		indent--;
		// 括弧の閉じ
		builder = new StringBuilder();
		for (int i = 0;i < indent;i++) builder.append("  ");
		builder.append("}");
		writeString(bw,builder.toString());
	}
	/** 子状態があるかを調べる
	 * @param symbol	調べる状態
	 * @return 子状態があればtrue
	 */
	private boolean hasChild(StateSymbol symbol) {
		// Counts every element in the state's content, so an initial state stored there also makes
		// it a parent.
		if (symbol.getContent().countElement(false) > 0) return true;
		return false;
	}
	/** PlantUML初期状態定義の出力
	 * @param bw		書き込む先
	 * @param symbol	初期状態を表すシンボル
	 * @param indent	インデントレベル
	 * @throws IOException 書き込みのエラー
	 */
	private void writeInitialStateSymbol(BufferedWriter bw,InitialStateSymbol symbol,int indent) throws IOException {
		// Writes "[*] --> target" for the initial state's outgoing transition to a StateSymbol.
		StringBuilder builder = new StringBuilder();
		for (int i = 0;i < indent;i++) builder.append("  ");
		builder.append("[*]");
		Enumeration<RelationshipElement> relelems = symbol.getRelatedElements();
		for (;relelems.hasMoreElements();) {
			final RelationshipElement nowrel = relelems.nextElement();
			StateVertexSymbol reltarget = ((Transition)nowrel).getTargetState();
			// 自己遷移以外
			if (reltarget != symbol) {
				// 別状態
				if (reltarget instanceof StateSymbol) {
					String targetname = ((StateSymbol)reltarget).getNameDiagramText().getString();
					builder.append(" --> ");
					builder.append(changeEnglishName(targetname));
					writeString(bw,builder.toString());
				}
			}
		}
	}
	/** 文字列書き込み
	 * @param bw		書き込むBufferedWriter
	 * @param outstr	文字列
	 * @throws IOException 書き込みエラー
	 */
	private void writeString(BufferedWriter bw,String outstr) throws IOException {
		bw.write(outstr,0,outstr.length());
		bw.newLine();
	}

	/**
	 * Jumanの形態素解析とKNPの構文解析を行なう.
	 */
	private void analyzeJumanKnp()
	{
		// Runs the Juman/KNP script on cutBuzzwordFile_ in chunks of knpMaxLine_ lines, appends
		// each chunk's output to jumanfile and knpfile, and then parses knpfile into
		// outputKnpResult_. conCatFile and the S-ID:1 padding below keep the results aligned to
		// input lines in blocks of knpMaxLine_ even when KNP drops a sentence.
		Resource res=Resource.getInstance();
		StringBuilder progmsg = new StringBuilder();
		progmsg.append(res.getLabel("smgenerate.parseingNow"));
		final String filename = this.cutBuzzwordFile_.getName();
    	// Intermediate files go to a tmp directory under the info directory; mkdir creates only
    	// that last level.
    	final File workdir = new File(Global.getInfoDir(), "tmp");
    	if( !FileUtility.exists(workdir) ) {
    		workdir.mkdir();
    	}
    	this.jumanfile = new File(workdir, "juman" + filename);
    	this.knpfile = new File(workdir, "knp" + filename);

		final File cmdroot = new File( System.getProperty("user.dir"));
		// The scripts are taken from the process's working directory: parse.bat on Windows,
		// parse.sh elsewhere.
		File jumancmd = new File(cmdroot, "parse.bat");
		if(!Global.isWindows()) {
			jumancmd = new File(cmdroot, "parse.sh");
		}
		//解析データの削除処理
		if(jumanfile != null) {
			// Output from an earlier run is removed first, because conCatFile only appends.
			FileUtility.deleteAll(jumanfile);
		}
		if(knpfile != null) {
			FileUtility.deleteAll(knpfile);
		}
		File inppartsfile = new File(workdir, "inpparts" + filename);
		File jumanpartsfile = new File(workdir, "jumanparts" + filename);
		File knppartsfile = new File(workdir, "knpparts" + filename);
		if(jumanpartsfile != null) {
			FileUtility.deleteAll(jumanpartsfile);
		}
		if(knppartsfile != null) {
			FileUtility.deleteAll(knppartsfile);
		}

		//進捗の単位の計算
		final int keyline = cutBuzzwordFileLineNum_ / knpMaxLine_;
		float progressunit = 100.0f;
		if(keyline != 0) {
			progressunit = 100.0f / keyline;
			if(progressunit == 0.0f) {
				progressunit = 1.0f;
			}
		} else {
			progressunit = this.cutBuzzwordFileLineNum_;
		}
		int loopcount=0;

		//コマンドログファイルの初期化
		this.cmdlog_ = new File( cmdroot, "baseParseCmd.log");
		// Every script run writes here. runOuterCommand deletes the file before each start, so it
		// only ever holds the latest command's output.
		if( FileUtility.exists(this.cmdlog_) ) {
			FileUtility.deleteAll(this.cmdlog_);
		}

		int lastLine = 0;
		// lastLine is the count of working-file lines already handed to the tool, as returned by
		// copyNoBuzzFile.
		while(lastLine < this.cutBuzzwordFileLineNum_) {
			try {
				// Copies up to knpMaxLine_ lines from lastLine on into the chunk input and returns
				// where the next chunk starts; for example, 0 gives 5 on a 12-line file.
				lastLine = copyNoBuzzFile(this.cutBuzzwordFile_, inppartsfile, lastLine);
				// Script arguments are the tool root, chunk input, Juman output, KNP output and a
				// mode word. "withana" is tried first; after a non-zero exit and a 200 ms pause,
				// the same chunk is run with "noana".
				ProcessBuilder jumanprocbuilder =
						 new ProcessBuilder(
								 FileUtility.getAbsolutePath(jumancmd),
								 FileUtility.getAbsolutePath(cmdroot),
								 FileUtility.getAbsolutePath(inppartsfile),
								 FileUtility.getAbsolutePath(jumanpartsfile),
								 FileUtility.getAbsolutePath(knppartsfile),
								 "withana");
				jumanprocbuilder.redirectErrorStream(true);
				jumanprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(this.cmdlog_));
				int cmdres = runOuterCommand(jumanprocbuilder);
				//中断された場合
				if(cmdres == -2) {
					// -2 means the run was stopped: the chunk files are removed and postProcess
					// ends the run without an error code.
					this.stopParse();
					FileUtility.deleteAll(inppartsfile);
					FileUtility.deleteAll(jumanpartsfile);
					FileUtility.deleteAll(knppartsfile);
					postProcess(0, null);
    				return;
				} else if(cmdres == -1) {
					Thread.sleep(200);
					jumanprocbuilder =
							 new ProcessBuilder(
									 FileUtility.getAbsolutePath(jumancmd),
									 FileUtility.getAbsolutePath(cmdroot),
									 FileUtility.getAbsolutePath(inppartsfile),
									 FileUtility.getAbsolutePath(jumanpartsfile),
									 FileUtility.getAbsolutePath(knppartsfile),
									 "noana");
					jumanprocbuilder.redirectErrorStream(true);
					jumanprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(this.cmdlog_));
					cmdres = runOuterCommand(jumanprocbuilder);
					//中断された場合
					if(cmdres == -2) {
						this.stopParse();
						FileUtility.deleteAll(inppartsfile);
						FileUtility.deleteAll(jumanpartsfile);
						FileUtility.deleteAll(knppartsfile);
						postProcess(0, null);
	    				return;
					}
				}

				// showErrorMsg turns known KNP limit messages in the log into warnings that name
				// this chunk's line range.
				String dbglogstr = this.loadLog();
				if(dbglogstr.length() >0) {
					if(this.showErrorMsg(dbglogstr, lastLine)) {
						if(dbglogstr.contains("COMMAND NOT FOUND"));
					}
				}
				if(keyline == 0) {
					int finishnum = this.countEOSLines(knppartsfile);
					progress_ = (int)((finishnum *100) / progressunit);
				} else {
					progress_ = (int)(progressunit * loopcount);
				}
				// Capped at 99 so that 100 is only reported after parsing finishes.
				if(progress_ >99) {
					progress_ = 99;
				}
				// Chunk outputs are appended. For KNP, conCatFile also writes dummy sentences when
				// KNP produced fewer than the chunk held.
				conCatFile(jumanpartsfile, jumanfile, false, lastLine);
				conCatFile(knppartsfile, knpfile, true, lastLine);
			} catch (IOException ioe) {
				// I/O failures end the run with 1005, and interruption with 1006, after the chunk
				// files are removed.
				this.stopParse();
				ioe.printStackTrace();
				FileUtility.deleteAll(jumanpartsfile);
				FileUtility.deleteAll(knppartsfile);
				FileUtility.deleteAll(inppartsfile);
				postProcess(1005, ioe);
				return;
			} catch (InterruptedException ie) {
				this.stopParse();
				ie.printStackTrace();
				FileUtility.deleteAll(jumanpartsfile);
				FileUtility.deleteAll(knppartsfile);
				FileUtility.deleteAll(inppartsfile);
				postProcess(1006, ie);
				return;
			}
			loopcount++;

			//ストップボタンが押された場合
			if(stopFlag_) {
				break;
			}
		}

		//一時ファイルの削除処理
		FileUtility.deleteAll(jumanpartsfile);
		FileUtility.deleteAll(knppartsfile);
		FileUtility.deleteAll(inppartsfile);

		//ストップボタンが押された場合
		if(stopFlag_) {
			postProcess(0, null);
			return;
		}

		// Jumanの出力ファイルの読み込み
		this.progress_ = 0;
		// A line count of 0 becomes 1 so the percentage division never divides by zero.
		int linenum = FileUtility.getLineNumber(this.jumanfile);
		if(linenum == 0) {
			linenum = 1;
		}
		try{
			InputStreamReader isreader = null;
			// On Mac the tool output is read as UTF-8, elsewhere in the platform default charset.
			if(Global.isMac()) {
				isreader = new InputStreamReader(FileUtility.createInputStream(this.jumanfile), "UTF-8");
			} else {
				isreader = new InputStreamReader(new FileInputStream(this.jumanfile));
			}
			BufferedReader reader= new BufferedReader(isreader);

		    String readstr=null;
		    int count=0;
		    while ( (readstr = reader.readLine()) != null)
		    {
		    	count++;
		    	this.progress_ = (count*100)/linenum;
		    	if(this.progress_ >99) {
					this.progress_ = 99;
				}
		    	if(readstr.startsWith("EOS")) {
		    		continue;
		    	}
		    	this.addUnknownWord(readstr);
		    }
		    reader.close();
		} catch (Exception je) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("解析結果から未知語の抽出に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(res.getMessage("exceptionMsg", je.getMessage()));
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(je));
			DebugLog.println(msgbuilder.toString(), true);
		}

	    this.progress_ = 0;
		linenum = FileUtility.getLineNumber(this.knpfile);
		if(linenum == 0) {
			linenum = 1;
		}
		// KNP feature tags read below: the dependency type, the case from case analysis, and the
		// case of an adnominal relation.
		final String kakuKey = "<係:";
		final String parseKakuKey = "<解析格:";
		final String parseRenKakuKey = "<解析連格:";
		try{
			InputStreamReader isreader = null;
			if(Global.isMac()) {
				isreader = new InputStreamReader(FileUtility.createInputStream(this.knpfile), "UTF-8");
			} else {
				isreader = new InputStreamReader(new FileInputStream(this.knpfile));
			}
			BufferedReader reader= new BufferedReader(isreader);
		    int linecount=0;
		    int nowindex=0;
		    KNPResult nowres=null;
		    KNPParts nowpart=null;
			boolean needMyIndex = false;

		    String readstr=null;
		    while ( (readstr = reader.readLine()) != null)
		    {
		    	linecount++;
		    	this.progress_ = (linecount*100)/linenum;
		    	//KNPのヘッダ行かどうか
		    	if(readstr.startsWith("# ")) {
		    		// Header lines start with "# ". Each chunk's sentence numbering restarts at
		    		// S-ID:1, so at every such header the result list is padded with empty results
		    		// to a multiple of knpMaxLine_. For example, 4 results (one sentence lost)
		    		// become 5, which keeps chunk k at indexes 5k to 5k+4.
		    		if(readstr.contains("S-ID:1 ")) {
		    			//結果の数をknpMaxLine_の倍数に揃える
				    	int makenum = outputKnpResult_.size();
				    	int amari = makenum %knpMaxLine_;
				    	if(amari != 0) {
				    		for(int i=amari; i<knpMaxLine_; i++) {
					    		KNPResult nullres = new KNPResult();
					    		outputKnpResult_.add(nullres);
					    	}
				    	}
		    		}
		    		continue;
		    	}
		    	//文の終わりの場合
		    	if(readstr.startsWith("EOS")) {
		    		//格要素を追加
		    		if(nowpart != null) {
		    			if(nowres == null) {
		    				nowres = new KNPResult();
		    			}
		    			nowres.addPart(nowpart);
		    			nowpart=null;
		    		}
		    		// EOS closes the sentence. A sentence with no parts still adds an empty
		    		// KNPResult so that blank working-file lines keep their index.
		    		if(nowres != null) {
		    			outputKnpResult_.add(nowres);
		    			nowres = null;
		    		} else {
		    			//解析対象の文ではない行に対するダミークラス
		    			KNPResult nullres = new KNPResult();
		    			outputKnpResult_.add(nullres);
		    		}
		    		nowindex=0;
		    		continue;
		    	}

		    	String parts[] = readstr.split(" ");
		    	StringUtility.trimWithMultiSpace(parts[0]);
		    	// A "* " line opens a bunsetsu. parts[1] holds the dependency target and type:
		    	// "3D" gives index 3 and 'D', and "-1D" gives -1. parts[2] holds the feature tags.
		    	if(readstr.startsWith("* ")) {
		    		if(nowres == null) {
		    			nowres = new KNPResult();
		    		}
		    		if(nowpart != null) {
		    			nowres.addPart(nowpart);
		    			nowpart =null;
		    		}
		    		String indexval = parts[1].substring(0, parts[1].length() -1);
		    		int kindex  = -1;
		    		try{
		    			kindex = Integer.parseInt(indexval);
		    		}catch(Exception ke) {
		    		}
		    		char ktype = 'D';
		    		ktype = parts[1].charAt(parts[1].length()-1);
		    		String nowtype = "";
		    		int pos =parts[2].indexOf(kakuKey);
		    		if(pos>=0) {
		    			nowtype = getKNPKakuType(parts[2].substring(pos+kakuKey.length()));
		    		}
		    		boolean isPredicate = false;
		    		boolean isTaigendome = false;

		    		// Sentence-final bunsetsu get no dependency target and are marked either as
		    		// noun-ending (体言止 or a "<ID:?に対し" tag) or as predicate.
		    		if(knpEndTypes_.contains(nowtype)) {
		    			kindex = -1;
		    			if(parts[2].contains("<体言止>") || parts[2].contains("<ID:?に対し")) {
		    				isTaigendome = true;
		    			} else {
		    				isPredicate = true;
		    			}
		    		}
		    		// needMyIndex lets only the first "+ " lines after this bunsetsu refine its
		    		// case type and predicate details.
		    		needMyIndex = true;
		    		nowpart = new KNPParts("", null, nowtype, kindex, ktype, parts[2], "", "");
		    		nowpart.setMyIndex(nowindex);
		    		nowpart.setPredicate(isPredicate);
		    		nowpart.setTaigenDome(isTaigendome);
		    		nowindex++;
		    	} else if(readstr.startsWith("+ ")) {
		    		// A "+ " line is a tag unit inside the current bunsetsu.
		    		boolean setDetail = false;
		    		if(needMyIndex && nowpart != null) {
		    			String indexval = parts[1].substring(0, parts[1].length() -1);
			    		int kindex  = -1;
			    		try{
			    			kindex = Integer.parseInt(indexval);
			    		}catch(Exception ke) {
			    		}
		    			//係のタイプがなかった場合
			    		if(nowpart.getType().length() == 0 ||
			    			nowpart.getType().equals("未格") || nowpart.getType().equals("文末") ) {
			    			// When the bunsetsu has no usable case yet (empty, 未格 or 文末), the
			    			// case-analysis tag supplies one: "<解析格:ガ>" gives "ガ格".
			    			String nowtype = null;
				    		int pos =parts[2].indexOf(parseKakuKey);
				    		if(pos>=0) {
				    			nowtype = getKNPParseKakuType(parts[2].substring(pos+parseKakuKey.length()));
				    		}
				    		if(nowtype != null) {
				    			nowpart.setType(nowtype);
				    			needMyIndex = false;
				    		}
			    		} else {
			    			needMyIndex = false;
			    		}
			    		String nowtype = null;
			    		// A case-analysis result without a "<受:" tag marks the bunsetsu as a
			    		// predicate unless it is noun-ending.
			    		if(parts[2].contains("<格解析結果:") && !parts[2].contains("<受:")) {
			    			if(parts[2].contains("<体言止>") || parts[2].contains("<ID:?に対し")) {
			    				nowpart.setTaigenDome(true);
			    				nowpart.setPredicate(false);
			    			} else {
			    				nowpart.setPredicate(true);
			    			}
			    		}

			    		int pos =parts[2].indexOf(parseRenKakuKey);
			    		if(pos>=0) {
			    			nowtype = getKNPParseKakuType(parts[2].substring(pos+parseRenKakuKey.length()));
			    		}

			    		if(nowpart.isPredicate()) {
			    			// Predicates accumulate the detail text of each tag; other bunsetsu
			    			// keep only the latest one.
			    			nowpart.addParseDetail(parts[2]);
			    		} else {
			    			nowpart.setParseDetail(parts[2]);
			    		}
			    		setDetail = true;
		    		}
		    		if(nowpart != null) {
		    			// Coreference tags from every tag line are passed to incrementBaseWordNum.
		    			nowpart.incrementBaseWordNum( pickupCorefereInfo(parts[2]));
		    		}
		    		// Later tags can still turn a non-predicate bunsetsu into a predicate when
		    		// they carry case analysis or a verb predicate-argument structure, unless they
		    		// mark a noun ending or a noun-argument candidate.
		    		if(!nowpart.isPredicate() &&
		    			(parts[2].contains("<格解析結果:") ||
		    				containPredicateStructure(parts[2], "verb"))){
		    			if(parts[2].contains("<体言止>") || parts[2].contains("<名詞項候補")) {
		    				nowpart.setTaigenDome(true);
		    				nowpart.setPredicate(false);
		    			} else {
		    				nowpart.setPredicate(true);
		    				if(!setDetail) {
		    					if(!needMyIndex) {
		    						nowpart.addParseDetail(parts[2]);
		    					} else {
		    						nowpart.setParseDetail(parts[2]);
		    					}
		    				}
		    			}
		    		}
		    	} else {
		    		// Any other line is a morpheme line, and space-separated fields 0, 3, 2, 1 and
		    		// 9 go to the part. Normally a "* " line has already opened the part. The
		    		// detail field is taken from index 5, or from index 7 when index 5 is "*".
		    		if(nowpart == null) {
		    			nowpart = new KNPParts(parts[0], parts[3], "", -1, 'D', parts[2], parts[1], parts[9]);
		    			nowpart.setMyIndex(nowindex);
		    			nowindex++;
		    		} else {
		    			int detailpos =5;
		    			if(parts[5].equals("*")) {
		    				detailpos= 7;
		    			}
		    			nowpart.addWord(parts[0], parts[3],  parts[detailpos], parts[2], parts[1], parts[9]);
		    		}
		    	}
		    }
		    // A final bunsetsu not followed by EOS is still stored as a sentence.
		    if(nowpart != null) {
		    	if(nowres == null) {
    				nowres = new KNPResult();
    			}
		    	nowres.addPart(nowpart);
	    		outputKnpResult_.add(nowres);
	    		nowres = null;
	    		nowpart = null;
	    	}
		    reader.close();
		}catch(Exception ioe) {
			// A read failure only prints the stack trace; results read up to that point stay in
			// outputKnpResult_.
			ioe.printStackTrace();
		}
		this.progress_ = 100;

	    if(debugMode_) {
	    	System.out.println (" ---- KNP result dump -----");
	    	Iterator<KNPResult> diter=  outputKnpResult_.iterator();
	    	while(diter.hasNext()) {
	    		KNPResult nowdp = diter.next();
	    		nowdp.dump();
	    	}
	    	System.out.println (" ---- KNP result dump end -----");
	    }
	    return;
	}

	/**
	 * 外部コマンドを実行して終了を待つ.
	 *
	 * @return 正常終了:1 異常終了:-1 中断:-2
	 */
	private int runOuterCommand(ProcessBuilder procbuilder) throws IOException, InterruptedException
	{
		// Deleting the log first means that loadLog afterwards sees only this command's output.
		if( FileUtility.exists(this.cmdlog_) ) {
			FileUtility.deleteAll(this.cmdlog_);
		}

		Process nowproc = procbuilder.start();
		int result = 1;

		// Polls every 200 ms; exitValue throws IllegalThreadStateException while the process is
		// running. Returns 1 for exit code 0 and -1 for any other code. Returns -2 when stopFlag_
		// is set, after destroying the process and, on Windows, force-killing any process with the
		// knp.exe image name.
		while(true) {
			try {
				int cmdres = nowproc.exitValue();
				nowproc.getErrorStream().close();
				nowproc.getInputStream().close();
				nowproc.getOutputStream().close();
				if(cmdres != 0) {
					result=-1;
				}
        		break;
			} catch(IllegalThreadStateException te) {
				//プロセスの終了待ち
				Thread.sleep(200);
			}
			if(stopFlag_) {
				nowproc.getErrorStream().close();
				nowproc.getInputStream().close();
				nowproc.getOutputStream().close();
				nowproc.destroy();
				if(Global.isWindows()) {
					String killcmd[] = new String[]{"taskkill","/F", "/IM", "knp.exe"};
					Runtime.getRuntime().exec(killcmd);
				}
				return -2;
			}
		}
		nowproc.getErrorStream().close();
		nowproc.getInputStream().close();
		nowproc.getOutputStream().close();
		return result;
	}

	/**
	 * 解析ログに含まれるKNPのエラーを警告として出力する.
	 *
	 * @return 警告を出力した:true
	 */
	private boolean showErrorMsg(String readstr, int lineno)
	{
		// lineno is the count of lines consumed, so the chunk runs from lineno minus knpMaxLine_
		// to lineno; e.g. 10 reports "5から10", while a range of at most one line names lineno
		// alone. Each recognised upper-cased marker logs its own warning and sets
		// baseToolWarnings_; the result is true when at least one did.
		boolean result =false;
		int stpos = lineno - this.knpMaxLine_;
		if(stpos < 0) {
			stpos =0;
		}
		StringBuilder builder = new StringBuilder();
		String endptn1 ="";
		String endptn2 ="";
		//文が1文の場合
		if(lineno - stpos <= 1) {
			builder.append(lineno);
			builder.append("の文の");
			endptn1 ="解析できませんでした．";
			endptn2 ="解析結果が正しくない可能性があります．";
		} else {
			builder.append(stpos);
			builder.append("から");
			builder.append(lineno);
			builder.append("の間の文にて");
			endptn1 ="解析できない文がありました．";
			endptn2 ="解析結果が正しくない可能性があります．";
		}
		String uppermsg = readstr.toUpperCase();
		if(uppermsg.contains("CANNOT MAKE MRPH") ||
			uppermsg.contains("TOO MANY MRPH")) {
			DebugLog.println("長文のため，形態素数がKNPの処理可能数(200形態素)を超えており，"+ builder.toString()+ endptn1, true);
			result= true;
			this.baseToolWarnings_ = true;
		}
		if(uppermsg.contains("TOO MANY PARA")) {
			DebugLog.println("文の並列表記が多いため，"+ builder.toString()+ endptn2, true);
			result= true;
			this.baseToolWarnings_ = true;
		}
		if(uppermsg.contains("TOO MANY QUOTE")) {
			DebugLog.println("文中の括弧の数が多いため，"+ builder.toString()+ endptn2, true);
			result= true;
			this.baseToolWarnings_ = true;
		}
		if(uppermsg.contains("TOO MANY PREDICATE")) {
			DebugLog.println("文中の述語の数が多いため，"+ builder.toString()+ endptn2, true);
			result= true;
			this.baseToolWarnings_ = true;
		}
		return result;
	}

	/**
	 * 状態機械クラスを構文解析結果から生成する
	 * @return true:正常 false:エラー
	 */
	private boolean generateStateMachineImpl() {
		// Makes two passes over outputKnpResult_. The first collects state-name candidates per
		// line, parent/child hints and transition-keyword lines. The second, after the states are
		// created, turns each keyword line into transitions. Line indexes below are 0-based
		// indexes into outputKnpResult_. It returns true whenever it ends normally, and exceptions
		// propagate to generateStateMachine.
		Iterator<KNPResult>	resiter = outputKnpResult_.iterator();

			{
			int linecounter;

			// 状態候補語と発見行番号のリスト、遷移キーワード発見行と遷移キーワードのリスト
			HashMap<String, ArrayList<Integer>>	findstatewords = new HashMap<>();
			// 0-based line to the transition keywords found in it, in transitionKeywords_ order.
			HashMap<Integer, ArrayList<String>>	findtranswords = new HashMap<>();

			// 親状態 子状態のリスト
			HashMap<String, ArrayList<String>> hierarcy = new HashMap<>();	// 親子要素リスト

			// 親状態 状態の兄弟要素リスト
			// この兄弟リスト内の状態は親状態の子にしない
			HashMap<String, ArrayList<String>> nohierarcy = new HashMap<>();

			// 直前の行で発見された状態のリスト
			ArrayList<String> prevState = null;
			// When set for the current line, it receives every state name found on that line.
			ArrayList<String> children;

			// 行カウンター
			linecounter = 0;
			while(resiter.hasNext() == true) {
				KNPResult nowlinedata = resiter.next();
				linecounter++;
				String linestr = nowlinedata.getFullSentence();

				// 本行に別名があるかどうか判断
				int pos = linestr.indexOf("別名：");
				// An alias line: the text after "別名：" (three characters) becomes the alias of the
				// noun heading this line or an earlier one. It is registered before any state name
				// is looked up.
				if (pos >= 0) {
					String flickword = linestr.substring(pos+3);
					entryFlickWord(flickword,linecounter-1);
				}

				// Only HEADLINE_NONE lets the line go on to the checks below; any other result
				// sets the parse mode from the text after the headline number and skips the line,
				// so that is the only place parameter mode is ever left.
				switch (isHeadline(linestr, nowlinedata)) {
				case HEADLINE_NONE:
					// A line that is exactly "パラメータ一覧" switches to parameter mode. The check below
					// then hands this very line to parseParameter, which ignores it because it is
					// not an ASCII name.
					if (linestr.equals("パラメータ一覧")) {
						parseMode_ = MODE_PARSE_PARAMETER;
						break;
					}
					break;
				default:
					// ヘッドライン番号を除いた文字列でモードを判定して読み飛ばす
					String headno;
					headno = StringUtility.getHeadlineNoPart(linestr);
					String tmpstr = linestr.substring(headno.length());
					tmpstr = StringUtility.trimWithMultiSpace(tmpstr);
					if (tmpstr.equals("パラメータ一覧") == true) {
						// パラメータ一覧なのでパラメータモードにする
						parseMode_ = MODE_PARSE_PARAMETER;
					} else {
						// 通常モードに戻す
						parseMode_ = MODE_PARSE_STATE_DIAGRAM;
					}
					continue;
				}

				if ((linestr.equals("パラメータ一覧") == true)){
					parseMode_ = MODE_PARSE_PARAMETER;
				}
				// 図・表のヘッドラインは読み飛ばす
				if (isFigHeadline(linestr) == true) {
					// Figure and table captions such as "図1.2 ..." are skipped, even in parameter
					// mode.
					continue;
				}

				// パラメータ候補の扱いはここに
				if (parseMode_ == MODE_PARSE_PARAMETER) {
					// In parameter mode every non-headline line goes to parseParameter and takes
					// no part in state detection; only a later headline ends the mode.
					parseParameter(linestr);
					continue;
				}

				// 意味のあるセンテンスか？
				if (isMeaningSentence(nowlinedata) == false) {
					// Lines that isMeaningSentence rejects (all-ASCII text, or only noun and
					// particle morphemes) are skipped.
					continue;
				}

				// 今の行に状態語があるか？
				ArrayList<String> statewords = findStateWord(linestr,nowlinedata, hierarcy);

				// 文字列に「この状態」があり、子状態等のキーワードが含まれる場合には、
				// 新しく発見した状態は直前の状態の子となる。
				children = null;
				// Phrases like "この状態には様々な…" make the states found on this line children of the
				// last state of the previous line. The previous line's states become that parent's
				// siblings, which checkHiera will not nest under it. The parent is itself the last
				// entry of prevState, so it is in its own sibling list.
				if (
					(linestr.contains("この状態") == true) ||
					(linestr.contains("その状態") == true)
				   ) {
					if (
						(linestr.contains("様々") == true) ||
						(linestr.contains("さまざま") == true) ||
						(linestr.contains("いくつか") == true) ||
						(linestr.contains("複数") == true) ||
						(linestr.contains("各種") == true)
						) {
						// Nothing happens when the previous line had no usable state.
						if ((prevState != null) && (prevState.size() > 0)) {
							children = hierarcy.get(prevState.get(prevState.size()-1));
							if (children == null) {
								children = new ArrayList<String>();
								hierarcy.put(prevState.get(prevState.size()-1), children);
							}

							// prevStateの要素は親状態の兄弟なので、nohierarcyに
							// prevStateを登録しておく
							ArrayList<String> brothers = nohierarcy.get(prevState.get(prevState.size()-1));
							if (brothers == null) {
								brothers = new ArrayList<String>();
								nohierarcy.put(prevState.get(prevState.size()-1), brothers);
							}
							brothers.addAll(prevState);
						}
					}
				}


				// 発見された状態語をリストに登録
				ArrayList<String> effectstate = new ArrayList<>();
				Iterator<String> siter = statewords.iterator();
				while(siter.hasNext() == true) {
					String stateword = siter.next();
					// ただし時や場合などは除外
					if ((stateword.endsWith("場合") == true) ||
						(stateword.endsWith("時") == true)) {
						// Names ending in 場合 or 時 describe conditions, not states, so they are
						// neither recorded nor used as parents.
						continue;
					}
					effectstate.add(stateword);
					ArrayList<Integer> setlist = findstatewords.get(stateword);
					if (setlist == null) {
						setlist = new ArrayList<Integer>();
						findstatewords.put(stateword, setlist);
					}
					// Stored 0-based so that the value matches the outputKnpResult_ index.
					setlist.add(linecounter-1);
					// 「この状態」を検出した場合には、発見した状態は前状態の子に登録する
					if (children != null) {
						if (children.contains(stateword) == false) {
							children.add(stateword);
						}
					}
				}

				// この行の状態を前状態とみなす
				// ただし場合や時などを省いた結果なので空になることもある
				prevState = (ArrayList<String>) effectstate.clone();

				// 遷移キーワードを含む文か？
				ArrayList<String> findwords = hasTransKeyword(linestr, nowlinedata);
				// hasTransKeyword may add the pseudo-keyword "中に" for phrases such as "計測中に".
				if (findwords.size() > 0) {
					findtranswords.put(linecounter-1, findwords);
				}
			}
			// findstateword調査完了
			// 稀だが状態のONのみ OFFのみが出現することへの対処を実施
			// 該当する状態を状態リストにも適宜追加しておく
			ArrayList<String> addstates = new ArrayList<String>();
			Iterator<String> fsiter = findstatewords.keySet().iterator();
			while (fsiter.hasNext() == true) {
				String nowstate = fsiter.next();
				int pos;
				// ON/OFF completion: a candidate "電源ON" with no "電源OFF" adds "電源OFF", and the
				// reverse, so both halves of a switch pair can become states. A match at index 0
				// is ignored, and indexOf uses the first occurrence.
				pos = nowstate.indexOf("ON");
				if (pos > 0) {
					// ONならOFFがあるか確認
					String newname = nowstate.substring(0, pos) + "OFF";
					if (findstatewords.containsKey(newname) == false) {
						// 存在しないのでリストに追加
						addstates.add(newname);
					}
				}
				pos = nowstate.indexOf("OFF");
				if (pos > 0) {
					// OFFならONがあるか確認
					String newname = nowstate.substring(0, pos) + "ON";
					if (findstatewords.containsKey(newname) == false) {
						// 存在しないのでリストに追加
						addstates.add(newname);
					}
				}
			}
			// ダミーリストを追加
			ArrayList<Integer> dmylist = new ArrayList<Integer>();
			// 追加状態のFINDWORDへの追加実装
			fsiter = addstates.iterator();
			while (fsiter.hasNext() == true) {
				// All added names share one empty line list; from here on only the keys matter.
				findstatewords.put(fsiter.next(), dmylist);
			}

			// 状態候補語を状態として登録する
			entryFindState(findstatewords.keySet(), hierarcy);
			// 親子階層の確認メソッド呼び出し
			checkHiera(hierarcy, nohierarcy);
			// 遷移キーワード発見行すべてを探索し、遷移を実体化する
			Iterator<Integer> titer = findtranswords.keySet().iterator();
			// Each keyword line is resolved against the states created above. HashMap order
			// decides the order in which lines add transitions, and that order matters for
			// duplicate merging in isExistsTransition.
			while (titer.hasNext() == true) {
				Integer findline = titer.next();
				ArrayList<String> findwords = findtranswords.get(findline);

				// The governing headline is looked up with the 0-based line index.
				HeadlineInfo nowheadline = getCurrentHeadline(findline);
				// ヘッドラインがまだ無い行では空文字をセットする
				if (nowheadline == null) {
					currentHeadlineNo_ = "";
				} else {
					currentHeadlineNo_ = StringUtility.getHeadlineNoPart(nowheadline.getHeadline());
				}
				parseTransition(findline, findwords);
			}

			// ステートのマージ、ネスト化を行う
			mergeState();

			// 状態図に対して初期状態シンボル開始状態遷移を作っていく
			HashMap<ElementContainer, InitialStateSymbol> inisymbols = new HashMap<ElementContainer, InitialStateSymbol>();
			// Every registered state whose name ends in OFF or OFF状態 gets an initial-state arrow.
			// One initial symbol is made per container and reused, so two OFF states at the top
			// level share one 初期状態.
			Iterator<String> siter = entryStateIds_.keySet().iterator();
			while(siter.hasNext() == true) {
				String nowname = siter.next();
				if (nowname.endsWith("OFF") || nowname.endsWith("OFF状態")) {
					Integer nowid = entryStateIds_.get(nowname);
					StateSymbol nowsym = (StateSymbol)resultStateMachine_.getElementByElementID(nowid);

					// 初期状態シンボルを置く
					ElementContainer symowner = nowsym.getContainer();
					InitialStateSymbol inisym = null;
					// 既存のセットに存在するならそれを使う
					if (inisymbols.keySet().contains(symowner) == false) {
						inisym = addInitialStateSymbol(symowner);
						inisymbols.put(symowner, inisym);
					} else {
						inisym = inisymbols.get(symowner);
					}

					// 初期状態から状態への遷移を作る 初期状態遷移線でトリガーなし
					addTransition("", "", "", inisym.getElementID(),nowsym.getElementID());
				}
			}


			return true;
		}
	}

	/**
	 * 階層構造の妥当性を確認する処理
	 *
	 * @param hiera 作成済階層リスト
	 * @param brothers 作成済兄弟リスト
	 */
	private void checkHiera(HashMap<String, ArrayList<String>> hiera, HashMap<String, ArrayList<String>> brothers) {
		// メインとなる状態(子リストが空の親状態)
		String parentname = null;

		// The main parent is the first key in HashMap order whose child list is empty, i.e. a
		// parent announced by "この状態…" on a line that itself held no usable state. When there is
		// none, nothing is nested.
		Iterator<String> piter = hiera.keySet().iterator();
		while(piter.hasNext() == true) {
			String nowpname = piter.next();
			ArrayList<String> children = hiera.get(nowpname);
			if (children.size() == 0) {
				parentname = nowpname;
				break;
			}
		}

		// ひとつも発見されなかった
		if (parentname ==null) {
			return;
		}
		// Siblings recorded for that parent; these stay where they are.
		ArrayList<String> allbrother = brothers.get(parentname);

		// 親が登録されていない場合には「状態」付きで探す
		Integer parentid = entryStateIds_.get(parentname);
		// Registered names usually end in 状態 because addStateSymbol appends it, so the bare key is
		// retried with that suffix.
		if (parentid == null) {
			parentname += "状態";
			parentid = entryStateIds_.get(parentname);
		}

		// 親に登録する
		if ((resultStateMachine_ == null) ||
			(parentid == null)) {
			return;
		}
		StateSymbol parentsym = (StateSymbol)resultStateMachine_.getElementByElementID(parentid);
		if (parentsym == null) {
			return;
		}

		// 後は兄弟でないものを親の子にする
		Iterator<String> siter = entryStateIds_.keySet().iterator();
		while (siter.hasNext() == true) {
			String nowname = siter.next();
			// ONやOFFを含む状態は対象外
			if ((nowname.contains("ON") == true) ||
				(nowname.contains("OFF") == true)) {
				// ON/OFF states are left alone here; entryFindState moves them together with their
				// partner.
				continue;
			}

			// nowsubname is the other spelling, with every 状態 removed or with 状態 appended, so a
			// sibling listed in either form is recognised.
			String nowsubname = nowname;	// "状態"とありなし比較用
			if (nowname.endsWith("状態") == true) {
				nowsubname = nowname.replace("状態", "");		// 状態付きの時用
			} else {
				nowsubname = nowname + "状態";					// 状態なしの時用
			}

			if ((allbrother.contains(nowname) == false) &&		// 自分自身
				(allbrother.contains(nowsubname) == false)) {	// 状態付きの場合用
				Integer nowid = entryStateIds_.get(nowname);
				if (nowid == null) {
					nowid = entryStateIds_.get(nowsubname);
				}
				if (nowid == null) {
					continue;
				}
				StateSymbol nowsym = (StateSymbol)resultStateMachine_.getElementByElementID(nowid);
				if (nowsym == null) {
					continue;
				}
				// Only states still at the top level are moved; states already nested elsewhere
				// stay where they are.
				if (nowsym.getContainer() instanceof VersionedDiagram) {
					nowsym.changeContainer(parentsym, null);
					// ネスト時に更新
					nowsym.setIsRealContainer(false);
				}
			}
		}
	}

	/**
	 * ステートのマージおよびネストを行う
	 */
	private void mergeState() {
	}

	/**
	 * 指定された行が図のヘッドラインか判定する
	 * @param targetstr ヘッドライン文字列の候補
	 * @return true:ヘッドライン false:それ以外
	 */
	private boolean isFigHeadline(String targetstr) {
		// True for captions that start with 表 or 図 followed, after trimming, by at least one
		// digit, '.' or '_', e.g. "図 1.2 構成" or "表3"; "図面" gives false.
		int	alnumlen;
		char	nowc;
		int		nowcode;
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		// <表・図>
		if ((targetstr.startsWith("表") == false) &&
			(targetstr.startsWith("図") == false)) {
			return false;
		}
		targetstr = StringUtility.trimWithMultiSpace(targetstr.substring(1));

		// 先頭が数字か.か_で始まっている
		alnumlen = 0;
		int len = targetstr.length();
		for(int i = 0; i < len; i++) {
			nowc = targetstr.charAt(i);
			nowcode = targetstr.codePointAt(i);
			if (Character.isDigit(nowcode) == false) {
				if ((nowc != '.') && (nowc != '_')) {
					break;
				}
			}
			alnumlen++;
		}
		if (alnumlen > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 指定された行とフレーズを調べて状態作成候補語を返す
	 * @param linestr 文字列
	 * @param linedata KNPResult
	 * @param hierarcy 親子Map
	 * @return 状態語リスト 空のときは空リスト
	 */
	private ArrayList<String> findStateWord(String linestr, KNPResult linedata, HashMap<String, ArrayList<String>> hiera) {
		String parentname = null;

		// Each bunsetsu is tested against every state keyword, so one bunsetsu may give several
		// candidates. A bunsetsu that gives none may still give one through the case fallback
		// below.
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<KNPParts> partslist = linedata.getParts();
		Iterator<KNPParts> piter = partslist.iterator();
		int nowpos = 0;
		while(piter.hasNext() == true) {
			KNPParts nowparts = piter.next();
			String partsword = nowparts.getWord();
			// 状態キーを含むか？
			Iterator<String> keyiter = stateFindKeywords_.iterator();
			// 自分のインデックスと係り先のインデックスを用意
			int keyindex = nowparts.getMyIndex();
			// keyindex is this bunsetsu's own index and keyindex2 is its dependency target; case
			// phrases depending on either are folded into the name.
			int keyindex2 = nowparts.getKakariIndex();
			boolean findflag = false;
			while(keyiter.hasNext() == true) {
				String nowkey = keyiter.next();
				if (partsword.contains(nowkey) == false) {
					continue;
				}
				// キーワードの直後に名詞が続く場合は状態名候補から無視する
				if (isNounPartsWord(nowparts,nowkey,(piter.hasNext() == true) ? partslist.get(nowpos+1) : null) == true) {
					continue;
				}
				// ONかOFFか
				boolean isonoff = false;
				if ((nowkey.equals("ON") == true) ||
					(nowkey.equals("OFF") == true)) {
					isonoff = true;
				}
				// 状態候補語の物理名を取得、作成する
				String findstate = null;
				int lastpos = -1;
				// 場合・時のときは後続のパーツから状態名を取得する
				if (nowkey.equals("場合") == true) {
					findstate = getStateFromBaai(nowpos+1, partslist);
					lastpos = nowpos;
				} else if (nowkey.equals("時") == true) {
					findstate = getStateFromToki(nowpos+1, partslist);
					lastpos = nowpos;
				} else {
					StringBuilder builder = new StringBuilder();
					// ONOFFのときには、その文字までを利用する。
					if (isonoff == true) {
						int oopos;
						oopos = partsword.indexOf("ON");
						if (oopos >= 0) {
							oopos += 2;
						} else {
							oopos = partsword.indexOf("OFF");
							if (oopos >= 0) {
								oopos += 3;
							}
						}
						if (oopos > 0) {
							builder.append(partsword.substring(0, oopos));
						}
					} else {
						builder.append(partsword);
					}

					// 直前の名詞をつなげる
					lastpos = -1;
					for(int i = nowpos-1; i >= 0; i--) {
						KNPParts prevpart = partslist.get(i);
						// 名詞は接頭語として利用する
						if (prevpart.getType().contains("名詞") == true) {
							builder.insert(0, prevpart.getWord());
							continue;
						}
						if (prevpart.getType().equals("連体化") == true) {
							builder.insert(0, getNounPart(prevpart));
							lastpos = i;
							break;
						}
						lastpos = i + 1;
						break;
					}

					findstate = builder.toString();
				}

				// 係り先がキーワードのパーツである格の名詞を補う
				if (lastpos >= 0) {
					StringBuilder builder = new StringBuilder();
					for(int i = 0; i < lastpos; i++) {
						KNPParts prevpart = partslist.get(i);
						// ONOFFの場合、ガ格の名詞を用いる
						if ((isonoff == true) && prevpart.getType().equals("ガ格")) {
							if ((prevpart.getKakariIndex() == keyindex) ||
								(prevpart.getKakariIndex() == keyindex2)) {
								builder.insert(0, getNounPart(prevpart));
							}
						}
						// ONOFFの場合、ヲ格の名詞を用いる
						if ((isonoff == true) && prevpart.getType().equals("ヲ格")) {
							if ((prevpart.getKakariIndex() == keyindex) ||
								(prevpart.getKakariIndex() == keyindex2)) {
								builder.insert(0, getNounPart(prevpart));
							}
						}
						// すべての場合でニ格の名詞は用いる
						if (prevpart.getType().equals("ニ格") == true) {
							if ((prevpart.getKakariIndex() == keyindex) ||
								(prevpart.getKakariIndex() == keyindex2)) {
								builder.append(getNounPart(prevpart));
							}
						}
					}
					findstate = builder.toString() + findstate;
				}

				// 文字列整形 符号以降をけす
				int blen = findstate.length();
				findstate = cutSignChars(findstate);
				// 符号文字列が消えてて長さが異なるなら発見されなかったとみなす
				if ((findstate != null) &&
					(findstate.length() < blen)) {
					findstate = null;
				}
				// BUZZWORDは候補名から排除
				if (containBuzzWord(findstate) == true) {
					findstate = null;
				}

				if (findstate != null) {
					// ON・OFF以外はキーワード以降を除去
					if (!isonoff) {
						int keypos = findstate.indexOf(nowkey);
						if (keypos >= 0) {
							findstate = findstate.substring(0, keypos);
						}
					}
					// 英数字のみなら状態名としない
					if (StringUtility.isAllAscii(findstate) == true) {
						findstate = "";
					}

					if (findstate.length() > 0) {
						result.add(findstate);
						findflag = true;
						if ((partsword.contains("において") == false) &&
							(partsword.contains("にて") == false) &&
							(partsword.contains("であり") == true)) {
						}
					}
				}
			}	// キーワードループここまで
			// キーワードで見つからなかった場合
			if (findflag == false) {
				// 格が遷移キーワードにつながっているなら状態候補語として扱う
				String nowtype = nowparts.getType();
				if ((nowtype.equals("ヲ格") == true) ||
					(nowtype.equals("ニ格") == true)) {
					if (keyindex2 > 0) {
						// 係り先の語に遷移キーワードが含まれるか調べる
						KNPParts kakaripart = partslist.get(keyindex2);
						String kakariword = kakaripart.getWord();

						Iterator<String> titer = transitionKeywords_.iterator();
						while (titer.hasNext() == true) {
							String nowtkey = titer.next();
							if (kakariword.contains(nowtkey) == true) {
								// 格部分に含まれているものをとりだす
								String findstate = getNounPart(nowparts);
								int blen = findstate.length();
								findstate = cutSignChars(findstate);
								if ((findstate != null) && (findstate.length() == blen)) {
									// BUZZWORDは候補名から排除
									if (containBuzzWord(findstate) == false) {
										// 発見したものを状態語として登録
										result.add(findstate);
									}
								}
							}
						}
					}
				}
			}

			nowpos++;
		}

		// 状態階層処理
		if (parentname != null) {
			ArrayList<String> children = hiera.get(parentname);
			if (children == null) {
				children = new ArrayList<String>();
				hiera.put(parentname, children);
			}
			Iterator<String> riter = result.iterator();

			while(riter.hasNext() == true) {
				String nowname = riter.next();
				if (nowname.equals(parentname) == false) {
					children.add(nowname);
				}
			}
		}


		return result;
	}

	/**
	 * 指定文字列がバズワードを含んでいるかどうか判別する
	 * @param basestr 文字列
	 * @return true:バズワードを含んでいる false:含んでいない
	 */
	private boolean containBuzzWord(String basestr) {
		if ((basestr == null) || (basestr.length() == 0)) {
			return false;
		}

		Iterator<String> biter = buzzWords_.iterator();
		while (biter.hasNext() == true) {
			String nowbuzzword = biter.next();
			if (basestr.contains(nowbuzzword) == true) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 指定されたPartsから名詞部を取得する(後尾から名詞・記号→それ以外なら終わり)
	 * @param targetparts パーツ
	 * @return 整形した名詞部結合文字列
	 */
	private String getNounPart(KNPParts targetparts) {
		StringBuilder builder = new StringBuilder();

		int size = targetparts.getWordParts().size();
		ListIterator<String> witer = targetparts.getWordParts().listIterator(size);
		ListIterator<String> titer = targetparts.getWordPartTypes().listIterator(size);
		ListIterator<String> dtiter = targetparts.getWordPartDetailTypes().listIterator(size);
		boolean hasJiritu = false;

		while(witer.hasPrevious() == true) {
			String noww = witer.previous();
			String nowt = titer.previous();
			String nowdt = dtiter.previous();
			if (nowt.equals("名詞") == true) {
				// 全角スペースはアウト
				if (noww.equals("　") != true) {
					builder.insert(0, noww);
					if (nowdt.equals("非自立") == false) {
						hasJiritu = true;
					}
				}
			}
			if (nowt.equals("記号") == true) {
				if (isPeriodOrComma(noww) == false) {
					builder.insert(0, noww);
				}
			}
			// 名詞でないなら抜ける
			if ((nowt.equals("名詞") != true) &&
				(builder.length() > 0)) {
				break;
			}
		}

		// 自立語を含まない場合は空文字を返す
		if (hasJiritu == false) {
			return "";
		}

		return builder.toString();
	}

	/**
	 * 指定された文字が符号ならtrue
	 * @param targetc
	 * @return true:符号 false:それ以外
	 */
	private boolean isSignChar(char targetc) {
		if ((targetc == '(') ||
				(targetc == ')') ||
				(targetc == '[') ||
				(targetc == ']') ||
				(targetc == '（') ||
				(targetc == '）') ||
				(targetc == '「') ||
				(targetc == '」') ||
				(targetc == '【') ||
				(targetc == '】') ||
				(targetc == '→') ||	// ネットワーク→状態ON
				(targetc == '／') ||
				(targetc == '/') ||
				(targetc == '　')
			) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 最初の括弧・スラッシュ等の符号以降をカットする
	 * @param targetstr 元の文字列
	 * @return 符号カット済み文字列 空になったときは空文字でなくnull
	 */
	private String cutSignChars(String targetstr) {
		if (targetstr == null) {
			return targetstr;
		}

		// 日本語記号　括弧以外にスラッシュ、全角スペースも
		String[] signwords = { "(",")","[","]","（","）","「","」","【","】","→","／","/","　" };

		// 最初に現れる符号の位置を探す
		int pos = targetstr.indexOf(signwords[0]);
		for(int i = 1; i < signwords.length; i++) {
			int pos2 = targetstr.indexOf(signwords[i]);
			if ((pos2 != -1) &&
				((pos == -1) ||
				(pos2 < pos))) {
				pos = pos2;
			}
		}
		// 先頭が符号のときは切らない
		if (pos > 0) {
			targetstr = targetstr.substring(0, pos);
		}

		if (targetstr.length() == 0) {
			return null;	 // なにもなくなった
		}

		return targetstr;
	}

	/**
	 * キーワードの直後に名詞が続くか検索
	 * @param nowpart 現在のパーツ
	 * @param targetword 対象文字列
	 * @param nextpart 次のパーツ なければnull
	 * @return true:直後が名詞 false:それ以外
	 */
	private boolean isNounPartsWord(KNPParts nowpart, String targetword,KNPParts nextpart) {
		String nowtype;
		Iterator<String> witer = nowpart.getWordParts().iterator();
		Iterator<String> titer = nowpart.getWordPartTypes().iterator();
		while (witer.hasNext() == true) {
			String nowword = witer.next();
			nowtype = titer.next();
			if (nowword.endsWith(targetword) == false) {
				continue;
			}
			// 次の語の品詞を取得する
			String nexttype = null;
			if (witer.hasNext() == true) {
				nexttype = titer.next();
			} else if (nextpart != null){
				nexttype = nextpart.getWordPartTypes().get(0);
			}

			if ((nexttype != null) &&
				(nexttype.equals("名詞") == true)) {
				return true;
			}
			break;
		}
		return false;
	}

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
      String parentkey = piter.next();
      String parentname = convertFlickWord(parentkey);
      Integer parentid = getStateId(parentname);
      if (parentid == null) {
        continue;
      }

      StateSymbol parentsym = (StateSymbol)resultStateMachine_.getElementByElementID(parentid.intValue());

      ArrayList<String> children = hiera.get(parentkey);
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
        if (childsym.getContainer() instanceof VersionedDiagram) {
          childsym.changeContainer(parentsym, null);
        }

        // The ON/OFF partner moves with the child: "LightON" also moves "LightOFF". Only the
        // suffix is swapped.
        if (childname.endsWith("ON")) {
          childname = childname.substring(0, childname.length() - 2) + "OFF";
        } else if (childname.endsWith("OFF")) {
          childname = childname.substring(0, childname.length() - 3) + "ON";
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

  private StateSymbol addStateSymbol(String name)
  {
    if (!userDefinedName(name, "S_")) {
      if (!name.endsWith("状態")) {
        name += "状態";
        if (!userDefinedName(name, "S_")) {
          return null;
        }
      } else {
        return null;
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
          pos = parts.size() - 1;
        }
        ArrayList<String> nowres = parseTransitionImpl(stpos, pos, lineno, linedata, nowkeyword);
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
                nowbuilder.append(" and ");
              }
              nowbuilder.append(tmpword);
            }
          }
        }

        if (keyiter.hasNext()) {
          nowkeyword = keyiter.next();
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
    
    private ArrayList<String> parseTransitionImpl(int stpos, int endpos, int lineno, KNPResult linedata, String keyword) {
        // 結果を取り出し
        String guard = "";
        String trigger = "";
        String action = "";
        String fromstatename = null;
        String tostatename = null;

        ArrayList<KNPParts> parts = linedata.getParts();
        KNPParts lastpart = parts.get(endpos);
        int lastindex = lastpart.getMyIndex();

        ArrayList<String> guardlist = new ArrayList<String>();
        ArrayList<String> triggerlist = new ArrayList<String>();
        ArrayList<String> actionlist = new ArrayList<String>();


        // Step1. 条件、イベント、アクションをを見てみる
        for (int i = stpos; i <= endpos; i++) {
            KNPParts nowpart = parts.get(i);
            String nowword = nowpart.getWord();
            String nowbaseword = nowpart.getBaseWord();

            // 条件文の場合のworkを次の単語から取り出す
            Iterator<String> kiter = guardKeywords_.iterator();
            while (kiter.hasNext()) {
                String nowkey = kiter.next();
                if (nowword.contains(nowkey) || nowbaseword.contains(nowkey)) {
                    // ガードの名詞を拾い上げる(目的語)
                    guard = findNounWord(parts, i, nowkey);
                    if( guardKeywords2_.contains(nowkey) && !guard.endsWith(nowkey)){
                        guard = guard + nowkey;
                    }
                    // もし、guardそのものがnegativeであれば別名で登録する

                    if( isNegativeWord(nowpart)){
                        guard = "!" + guard;
                    } else {
                        // guardから係り受けされている状態がnegativeと関係している

                        int kindex = nowpart.getKakariIndex();
                        if( kindex >= 0 && kindex < parts.size()){
                            KNPParts ktargetpart = parts.get(kindex);
                            if( isNegativeWord( ktargetpart ) ){
                                guard = "!" + guard;
                            }
                        }
                    }
                    break;
                }
            }

            // イベント名の場合
            kiter = triggerKeywords_.iterator();
            while (kiter.hasNext()) {
                String nowkey = kiter.next();
                if (nowword.contains(nowkey)) {
                    trigger = findNounWord(parts, i, nowkey, true);
                    break;
                }
            }

            if (trigger.length() == 0) {
                // 経路が一致して、「こと」が見つかる場合対象単語の可能性大
                for (int j = stpos; j <= endpos; j++) {
                    KNPParts subpart = parts.get(j);
                    if (subpart.getKakariIndex() == lastindex) {
                        String nowt = subpart.getWordPartTypes().get(0);
                        if (nowt.equals("動詞")) {
                            String findtrg = getKakariWords(parts, stpos, j, subpart.getMyIndex());
                            if( findtrg.length() > 0){
                                trigger = findtrg;
                                break;
                            }
                        }
                        
                        // こと から記載されている場合
                        if ((j > 0) && subpart.getWord().contains("こと")) {
                            KNPParts prevpart = parts.get(j - 1);
                            nowt = prevpart.getWordPartTypes().get(0);
                            if (nowt.equals("動詞") && (prevpart.getKakariIndex() == subpart.getMyIndex())) {
                                String findtrg = getKakariWords(parts, stpos, j - 1, prevpart.getMyIndex());
                                if( findtrg.length() > 0){
                                    trigger = findtrg;
                                    break;
                                }
                            }
                        }
                    } else if (subpart.getType().equals("ガ格") || subpart.getType().equals("ヲ格")
                            || subpart.getType().equals("カラ格")) {
                        if( j+1 < endpos ){
                            KNPParts nextpart = parts.get(j+1);
                            String nextword = nextpart.getWord();

                            // 直後にオン・オフが付くものだけがトリガーになる？
                            if( nextpart.getType().equals("動詞") || nextword.startsWith("ON") || nextword.startsWith("OFF") ){
                                trigger = subpart.getWord();
                                if( subpart.getType().equals("カラ格") ){
                                    trigger = trigger.substring(0, trigger.length()-2);
                                } else {
                                    trigger = trigger.substring(0, trigger.length()-1);
                                }
                                if( nextword.startsWith("ON") ){
                                    trigger = trigger + "ON";
                                } else if( nextword.startsWith("OFF") ){
                                    trigger = trigger + "OFF";
                                } else {
                                    trigger = trigger + nextword;
                                }
                                if( !userDefinedName(trigger, "E_") ){
                                    trigger = "";
                                }
                            }
                            if( nextpart.getType().equals("名詞") || nextpart.getType().equals("ガ格") ){
                               trigger = subpart.getWord();
                               if( subpart.getType().equals("カラ格") ){
                                   trigger = trigger.substring(0, trigger.length()-2);
                               } else {
                                   trigger = trigger.substring(0, trigger.length()-1);
                               }
                               trigger = trigger + getNounPart(nextpart);
                            }
                        }
                    }
                }
            }

            if (nowpart.isPredicate()) {
                // ヲ格、次はニ格が含まれていないかチェック
                String wostr = "";
                String nistr = "";

                int wokakariidx = -1;
                int nikakariidx = -1;
                for (int j = stpos; j < i; j++) {
                    KNPParts prevpart = parts.get(j);
                    String prevword = prevpart.getWord();
                    String prevtype = prevpart.getType();
                    if (prevtype.equals("ヲ格")) {
                        wostr = prevword;
                        wokakariidx = prevpart.getKakariIndex();
                    }
                    if (prevtype.equals("ニ格")) {
                        nistr = prevword;
                        nikakariidx = prevpart.getKakariIndex();
                    }
                }

                // 単語が状態遷移キーワードか判定してから動詞を追加する
                boolean istransKey = false;
                Iterator<String> tkiter = transitionKeywords_.iterator();
                while( tkiter.hasNext() ){
                    String nowkey = tkiter.next();
                    if( nowword.contains(nowkey) ){
                        istransKey = true;
                    }
                }

                StringBuilder subbuilder = new StringBuilder();
                if (wokakariidx > 0) {
                    if (wokakariidx == nowpart.getMyIndex()) {
                        subbuilder.append(wostr);
                    }
                }
                if (nikakariidx > 0) {
                    if (nikakariidx == nowpart.getMyIndex()) {
                        subbuilder.append(nistr);
                    }
                }
                if( !istransKey){
                    if( subbuilder.length() > 0){
                        subbuilder.append(nowpart.getBaseWord());
                        action = StringUtility.trimWithMultiSpace(subbuilder.toString());
                        // 既にtriggerやguardに含まれるものを除去する
                        if( (guard.length() > 0 && action.contains(guard)) || (trigger.length() > 0 && action.contains(trigger))){
                            action = "";
                        }
                        if( guard.startsWith("!")){
                            String tmpword = guard.substring(1);
                            if( action.contains(tmpword)){
                                action = "";
                            }
                        }
                    }
                }
                action = checkAction(action);
            }

            // 対象動詞に係り受けされている名詞を抜き出す
            if (nowpart.getKakariIndex() == lastindex) {
                // 名詞がどの状態を意味するかで、Fromステート、Toステートを判断する

                // 名詞を生成する
                StringBuilder builder = new StringBuilder();
                Iterator<String> witer = nowpart.getWordParts().iterator();
                Iterator<String> titer = nowpart.getWordPartTypes().iterator();
                Iterator<String> dtiter = nowpart.getWordPartDetailTypes().iterator();
                while (witer.hasNext()) {
                    String noww = witer.next();
                    String nowt = titer.next();
                    String nowdt = dtiter.next();
                    if (nowt.equals("名詞")) {
                        builder.append(noww);
                    } else if (builder.length() > 0) {
                        if( nowdt.equals("格助詞") && builder.length()>0) {
                            if( isFromState(noww,keyword)){
                                fromstatename = builder.toString();
                                break;
                            }
                            tostatename = builder.toString();
                            break;
                        }
                        String nownown = builder.toString();
                        if(  userDefinedName(nownown,"S_") ){
                            if( isFromState(noww,keyword)){
                                fromstatename = nownown;
                                break;
                            }
                            tostatename = nownown;
                        }
                        break;
                    }
                }
            }
        }

        // 事前辞書からイベント名を検索を行う
        if( trigger.length() == 0 ){
            trigger = findEventFromDictionary(parts,stpos,endpos);
        }

        // Actionが登録されていなければ辞書から設定を行う
        if( action.length() == 0){
            action = findActionFromDictionary(parts,stpos,endpos);
        }
        System.out.println("  FIND Action[" + action + "]");

        if( trigger.equals(action)){
            action = "";
        }
        if( trigger.startsWith("!")){
            String tmpword = trigger.substring(1);
            if( tmpword.equals(action)){
                action = "";
            }
        }
        if( fromstatename != null ){
            if( fromstatename.equals(action)){
                action = "";
            }
        }
        if( tostatename != null ){
            if( tostatename.equals(action)){
                action = "";
            }
        }

        // 末尾から名詞を取得し、直前の助詞でfromStateかtoStateかを判断する
        boolean transFrom = true;
        StringBuilder builder = new StringBuilder();

        for( int i = endpos - 1 ; i >= 0; i--){
            KNPParts nowpart = parts.get(i);
            int partsnum = nowpart.getWordParts().size();
            ListIterator<String> witer = nowpart.getWordParts().listIterator(partsnum);
            ListIterator<String> titer = nowpart.getWordPartTypes().listIterator(partsnum);
            boolean hasOther = false;
            while (witer.hasPrevious()) {
                String noww = witer.previous();
                String nowt = titer.previous();
                if (nowt.equals("名詞") || (nowt.equals("記号") && !isPeriodOrComma(noww))) {
                    builder.insert(0, noww);
                    continue;
                }
                if( builder.length() > 0)
                    break;
                if( nowt.equals("助詞") ){
                    transFrom = isFromState(noww,keyword);
                    continue;
                } else {
                    hasOther = true;
                }
            }
            if( witer.hasPrevious() || hasOther) {
                break;
            }
        }
        String findnoun = builder.toString();
        if( findnoun.length() > 0 ){
            if( transFrom )
                fromstatename = findnoun;
            else
                tostatename = findnoun;
        }

        // 状態名から「時」「場合」と記号を取り除く
        if( fromstatename != null && fromstatename.length() > 0){
            fromstatename = fromstatename.replace("時", "");
            fromstatename = fromstatename.replace("場合", "");
            fromstatename = cutSignChars(fromstatename);
        }
        if( tostatename != null && tostatename.length() > 0){
            tostatename = tostatename.replace("時", "");
            tostatename = tostatename.replace("場合", "");
            tostatename = cutSignChars(tostatename);
        }
        if( fromstatename != null && StringUtility.isAllAscii(fromstatename)){
            fromstatename = "";
        }
        if( tostatename != null && StringUtility.isAllAscii(tostatename)){
            tostatename = "";
        }

        if( keyword.equals("中に") ){
            for( int i = stpos ; i < endpos; i++ ){
                KNPParts nowpart = parts.get(i);
                if( nowpart.getWord().endsWith("中に")){
                    String findstate = nowpart.getWord();
                    findstate = findstate.replace("中に", "");
                    if( entryStateIds_.containsKey(findstate)){
                        fromstatename = findstate;
                        tostatename = findstate;
                    } else {
                        String ruiginame = ruigiDictionary_.get(findstate);
                        if( ruiginame != null && entryStateIds_.containsKey(ruiginame)){
                            fromstatename = ruiginame;
                            tostatename = ruiginame;
                        }
                    }
                }
            }
        }

        // 周辺の行に条件が続く場合は別途処理を行う

        guardlist.add(guard);
        triggerlist.add(trigger);
        actionlist.add(action);
        if( guard.contains("以下") || guard.contains("次")){
            ArrayList<String> guards = findGuardFromNextLine(lineno + 1);
            guardlist.clear();
            guardlist.addAll(guards);

            ArrayList<String> reltrigger = findTriggerFromNextLine(lineno + 1);
            for( int i = 0; i < reltrigger.size(); i++){
                String nowtrig = reltrigger.get(i);
                if( nowtrig.length() > 0 ){
                    if( triggerlist.size() <= i){
                        // ここでも以下を結合させる
                        if( trigger.length() > 0){
                            nowtrig = trigger + " and " + nowtrig;
                        } 
                        triggerlist.add(nowtrig);
                    } else {
                        String prevtrig = triggerlist.get(i);
                        if( prevtrig.length() > 0){
                            prevtrig = prevtrig + " and " + nowtrig;
                        } else {
                            prevtrig = nowtrig;
                        }
                        triggerlist.set(i, prevtrig);
                    }
                }
            }
            ArrayList<String> relaction = findActionFromNextLine(lineno + 1);
            for( int i = 0; i < relaction.size(); i++){
                String nowaction = relaction.get(i);
                nowaction = checkAction(nowaction);
                if( nowaction.length() > 0 ){
                    if( actionlist.size() <= i){
                        // ここでも以下を結合させる
                        if( action.length() > 0){
                            nowaction = action + " and " + nowaction;
                        } 
                        actionlist.add(nowaction);
                    } else {
                        String prevaction = actionlist.get(i);
                        if( prevaction.length() > 0){
                            prevaction = prevaction + " and " + nowaction;
                        } else {
                            prevaction = nowaction;
                        }
                        actionlist.set(i, prevaction);
                    }
                }
            }
        }
        // triggerに続く行にtriggerやアクションが続くか確認する
        if( trigger.contains("以下") || trigger.contains("次")){
            ArrayList<String> triggers = findTriggerFromNextLine(lineno + 1);
            triggerlist.clear();
            triggerlist.addAll(triggers);

            ArrayList<String> relguard = findGuardFromNextLine(lineno + 1);
            for( int i = 0; i < relguard.size(); i++){
                String nowguard = relguard.get(i);
                if( nowguard.length() > 0 ){
                    if( guardlist.size() <= i){
                        // ここでも以下を結合させる
                        if( guard.length() > 0){
                            nowguard = guard + " and " + nowguard;
                        } 
                        guardlist.add(nowguard);
                    } else {
                        String prevguard = guardlist.get(i);
                        if( prevguard.length() > 0){
                            prevguard = prevguard + " and " + nowguard;
                        } else {
                            prevguard = nowguard;
                        }
                        guardlist.set(i, prevguard);
                    }
                }
            }
            ArrayList<String> relaction = findActionFromNextLine(lineno + 1, triggers);
            for( int i = 0; i < relaction.size(); i++){
                String nowaction = relaction.get(i);
                if( nowaction.length() > 0 ){
                    if( actionlist.size() <= i){
                        // ここでも以下を結合させる
                        if( action.length() > 0){
                            nowaction = action + " and " + nowaction;
                        } 
                        actionlist.add(nowaction);
                    } else {
                        String prevaction = actionlist.get(i);
                        if( prevaction.length() > 0){
                            prevaction = prevaction + " and " + nowaction;
                        } else {
                            prevaction = nowaction;
                        }
                        actionlist.set(i, prevaction);
                    }
                }
            }
        }

        // actionに続く行にガードやtriggerが続くか確認する
        if( action.contains("以下")  || action.contains("次") ){
            ArrayList<String> relguard = findGuardFromNextLine(lineno + 1);
            if (guardlist.size() < relguard.size()){
                for (int i = guardlist.size(); i < relguard.size(); i++) {
                    guardlist.add("");
                }
            }
            for( int i = 0; i < relguard.size(); i++){
                String nowguard = relguard.get(i);
                if( nowguard.length() > 0 ){
                    if( guardlist.size() <= i){
                        // ここでも以下を結合させる
                        if( guard.length() > 0){
                            nowguard = guard + " and " + nowguard;
                        } 
                        guardlist.add(nowguard);
                    } else {
                        String prevguard = guardlist.get(i);
                        if( prevguard.length() > 0){
                            prevguard = prevguard + " and " + nowguard;
                        } else {
                            prevguard = nowguard;
                        }
                        guardlist.set(i, prevguard);
                    }
                }
            }

            ArrayList<String> reltrigger = findTriggerFromNextLine(lineno + 1);
            for( int i = 0; i < reltrigger.size(); i++){
                String nowtrig = reltrigger.get(i);
                if( nowtrig.length() > 0 ){
                    if( triggerlist.size() <= i){
                        // ここでも以下を結合させる
                        if( trigger.length() > 0){
                            nowtrig = trigger + " and " + nowtrig;
                        } 
                        triggerlist.add(nowtrig);
                    } else {
                        String prevtrig = triggerlist.get(i);
                        if( prevtrig.length() > 0){
                            prevtrig = prevtrig + " and " + nowtrig;
                        } else {
                            prevtrig = nowtrig;
                        }
                        triggerlist.set(i, prevtrig);
                    }
                }
            }

            ArrayList<String> actions = findActionFromNextLine(lineno + 1);
            actionlist.clear();
            actionlist.addAll(actions);
        }

        int maxnum = guardlist.size();
        if( maxnum < triggerlist.size() )
            maxnum = triggerlist.size();
        if( maxnum < actionlist.size() )
            maxnum = actionlist.size();

        // 要素数を揃えるために空文字で埋める
        for( int i = guardlist.size(); i < maxnum; i++){
            guardlist.add("");
        }
        for( int i = triggerlist.size(); i < maxnum; i++){
            triggerlist.add("");
        }
        for( int i = actionlist.size(); i < maxnum; i++){
            actionlist.add("");
        }

        // トリガーからエントリー名と一致する項目を探す
        if( fromstatename == null || fromstatename.length() == 0 ){
            for( int i = 0; i < triggerlist.size(); i++){
                String nowtrig = triggerlist.get(i);
                nowtrig = convertFlickWord(nowtrig);
                if( entryStateIds_.containsKey(nowtrig)){
                    fromstatename = nowtrig;
                    break;
                } else {
                    String ruiginame = ruigiDictionary_.get(nowtrig);
                    if( ruiginame != null && entryStateIds_.containsKey(ruiginame)){
                        fromstatename = ruiginame;
                        break;
                    }
                }
            }
        }

        if( keyword.equals("トグル")){
        }

        ArrayList<String> result = new ArrayList<>();
        for( int i = 0; i < maxnum; i++){
            result.add(guardlist.get(i));
            result.add(triggerlist.get(i));
            result.add(actionlist.get(i));
            if( fromstatename == null){
                result.add("");
            } else if( stateFindKeywords_.contains(fromstatename)){
                result.add("");
            } else {
                result.add(fromstatename);
            }
            if( tostatename == null){
                result.add("");
            } else if( stateFindKeywords_.contains(tostatename)){
                result.add("");
            } else {
                result.add(tostatename);
            }
        }
        return result;
    }
    
    private String checkAction(String action) {
        int origlen = action.length();
        String result = cutSignChars( action );
        if( result == null || result.length() < origlen){
            result = "";
        } else {
            result = result.replaceAll("[，．、。]", "");
            if( result.length() < origlen){
                result = "";
            } else {
                result = action;
            }
        }
        return result;
    }

    // 係り受け関係にある単語を探す
    private String getKakariWords(ArrayList<KNPParts> parts, int stpos, int endpos,
            int targetid) {
        StringBuilder result = new StringBuilder();
        boolean findSbj = false;
        for (int i = stpos; i < endpos; i++) {
            KNPParts nowpart = parts.get(i);
            if (nowpart.getType().equals("ガ格") || nowpart.getType().equals("カラ格") || nowpart.getType().equals("ヲ格")
                    || (nowpart.getType().equals("ニ格") && findSbj)) {

                if (nowpart.getType().equals("ガ格") || nowpart.getType().equals("カラ格") || nowpart.getType().equals("ヲ格")) {
                    findSbj = true;
                }
                if (nowpart.getKakariIndex() == targetid) {
                    Iterator<String> witer = nowpart.getWordParts().iterator();
                    Iterator<String> titer = nowpart.getWordPartTypes().iterator();
                    while (witer.hasNext()) {
                        String noww = witer.next();
                        String nowt = titer.next();
                        if (nowt.equals("名詞")) {
                            result.append(noww);
                        }
                    }
                }
            }
        }
        // 3文字未満の場合は削除
        if (result.toString().length() < 3) {
            result.delete(0, result.length());
        }
        return result.toString();
    }

    private boolean isNegativeWord(KNPParts targetpart){

        String nowword = targetpart.getWord();
        targetpart.getType();

        if( nowword.contains("外れ"))
            return true;
        if( nowword.contains("しない"))
            return true;

        Iterator<String> niter = this.negativePrefix_.iterator();
        while( niter.hasNext() ){
            String nowpre = niter.next();
            if( nowword.startsWith(nowpre)){
                return true;
            }
        }
        return false;
    }

    // 格情報から下の体言を持ってくる
    private String findNounWord( ArrayList<KNPParts> parts, int stpos, String keyword){
        return findNounWord(parts, stpos, keyword, false);
    }
	/*
	 *
	 * Helper functions
	 *
	 */
	/* Helper function: retrieves the nominal word part that ends with keyword, starting at part stpos */
	private String findNounWord(ArrayList<KNPParts> parts, int stpos, String keyword, boolean useNextKey) {
		StringBuilder builder = new StringBuilder();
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
				if (noww.equals("　")) {break;}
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
				if (nowt.equals("名詞")) {builder.insert(0, noww);}
				else if (nowt.equals("助詞") || nowt.contains("動詞")) {
					if (builder.length() == 0) {continue;}
					builder.insert(0, noww);
				} else if (nowt.equals("記号") && !isPeriodOrComma(noww)) {  // Signs other than periods and commas are kept
					if (builder.length() == 0) {continue;}
					builder.insert(0, noww);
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
			if (isHeadline(linestr, nowlinedata) == HEADLINE_NONE) {;}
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
				if (nowword.contains("場合")) {keyword = "場合";}
				else if (nowword.contains("時")) {keyword = "時";}
				else if (nowword.contains("トリガ")) {keyword = "トリガ";}
				// Pick up conjunctions and find whether the keyword appears in this part
				witer = nowpart.getWordParts().iterator();
				titer = nowpart.getWordPartTypes().iterator();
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
						++ppos;
						continue;
					}
					for (int pi=ppos-1; pi >= 0; --pi) {
						KNPParts prevpart = partlist.get(pi);
						String prevstr = this.getNounPart(prevpart);
						if (prevstr != null && prevstr.length() > 0) {findtrigger = prevstr + findtrigger;}
						if (prevstr == null || !prevstr.equals(prevpart.getWord())) {break;}  // Keep looking for trigger words before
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
					if (findtrigger.length() == 0) {++ppos; continue;}
					if (builder.length() > 0 && findtrigger.length() > 3) {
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
		result.add(builder.toString());
		return result;
	}
	
	/*
	 * Search engine --Japanese/English dictionary-- support
	 */
	// Step 1 to search from the Japanese-English dictionary: search directly for match with the entered word
	private boolean userDefinedName(String word, String prefix) {
		boolean result = false;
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
		// One empty slot per trigger, so result.set() at the trigger's index works.
		if (triggers != null) {
			for (int i=0; i<triggers.size(); ++i)
				result.add("");
		}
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
				if (isHeadline(linestr, nowlinedata) == HEADLINE_NONE) {;}
				else if (i > stlineno) {
					// New headline found: terminate the action created up to here
					result.add(builder.toString());
					builder = new StringBuilder();
				}
			}
			String wostr = "", nistr = "";
			int wokakariidx = -1, nikakariidx = -1;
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
				builder = new StringBuilder();
			}
		}
		if (triggers == null)
			result.add(builder.toString());  // The text collected since the last headline goes last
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
		fromstatename = cutConditionKeyword(fromstatename);
		tostatename = cutConditionKeyword(tostatename);
		fromstatename = convertFlickWord(fromstatename);
		tostatename = convertFlickWord(tostatename);
		Integer fromid = getStateId(fromstatename);
		Integer toid = getStateId(tostatename);
		if (fromid == null) {
			StateSymbol newsym = addStateSymbol(fromstatename);
			if (newsym == null) {return null;}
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
			result = keyname.substring(0, keyname.length() - 2) + "OFF";
			Integer bid = getStateId(result);
			if (bid != null) {
				StateSymbol bsymbol = (StateSymbol)resultStateMachine_.getElementByElementID(bid);
				if (bsymbol != null)
					return result;
			}
		}
		if (keyname.endsWith("OFF")) {
			result = keyname.substring(0, keyname.length() - 3) + "ON";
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
		Enumeration<ViewElement> elems = mysymbol.getContainer().getContent().elements(false);
		while (elems.hasMoreElements()) {
			ViewElement nowelem = elems.nextElement();
			if (nowelem instanceof StateSymbol) {
				if (nowelem == mysymbol) continue;
				String myname = ((StateSymbol)nowelem).getNameDiagramText().getString();
				if (myname.contains("エラー")) {
					result2 = ((StateSymbol)nowelem).getNameDiagramText().getString();
				} else if (!nowelem.isRealContainer()) {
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
	private Transition addTransition(String guard,String trigger,String action,int fromid,int toid)
	{
		StateVertexSymbol fromstate=null;
		StateVertexSymbol tostate=null;
		if (fromid<=0)
		{	return null;	}
		fromstate=(StateVertexSymbol)resultStateMachine_.getElementByElementID(fromid);
		if (toid<=0)
		{	return null;	}
		tostate=(StateVertexSymbol)resultStateMachine_.getElementByElementID(toid);
		if (fromstate!=null&&tostate!=null)
		{
			StringBuilder events=new StringBuilder();
			if (trigger!=null&&trigger.length()>0)
			{
				trigger=cutSignChars(trigger);
				events.append(trigger);
			}
			if (guard!=null&&guard.length()>0)
			{
				guard=cutSignChars(guard);
				if (guard.length()>0)
				{
					events.append("[");
					events.append(guard);
					events.append("]");
				}
			}
			if (action!=null&&action.length()>0)
			{
				action=cutSignChars(action);
				if (action.length()>0)
				{
					events.append("/");
					events.append(action);
				}
			}
			if (isExistsTransition(trigger,guard,action,events.toString(),fromstate,tostate)==true)
			{
				return null;
			}
			if (fromstate==tostate.getContainer())
			{
				//状態の内側に矢が向いている場合はナンセンスなので逆転＆相反する状態の表記を行う
				StateVertexSymbol brotherstate=null;
				String statename=((StateSymbol)fromstate).getNameDiagramText().getString();
				if (statename.endsWith("ON"))
				{
					statename=statename.substring(0,statename.length()-2)+"OFF";
				}
				else if (statename.endsWith("OFF"))
				{
					statename=statename.substring(0,statename.length()-3)+"ON";
				}
				else
				{
					statename=getBrotherState(statename);
				}
				Integer bid=getStateId(statename);
				brotherstate=(StateVertexSymbol)resultStateMachine_.getElementByElementID(bid);
				if (brotherstate!=null)
				{
					//元の遷移先には初期状態からの遷移を付ける
					addRelationToInitialState(tostate);
					tostate=fromstate;
					fromstate=brotherstate;
				}
			}
			Transition newtransition=Transition.newInstance(resultStateMachine_);
			int id=resultStateMachine_.getNextElementID();
			resultStateMachine_.incrementNextElementID();
			newtransition.setElementID(id);
			newtransition.setRelationshipPlate(events.toString(),null);
			newtransition.initConnection(fromstate,tostate);
			resultStateMachine_.getContent().addSubelement(newtransition,null);
			newtransition.setContainer(resultStateMachine_);
			return newtransition;
		}
		else
		{
			DebugLog.println("Fail add Transition guard["+guard+"],trigger["+trigger+"], action["+action+"]");
			if (fromstate==null)
			{	DebugLog.println(" Because of From state ["+fromid+"] does not exist");	}
			if (tostate==null)
			{	DebugLog.println(" Because of To state ["+toid+"] does not exist");	}
		}
		return null;
	}
	private void addRelationToInitialState(StateVertexSymbol tostate)
	{
		boolean findit=false;
		Enumeration<RelationshipElement> fe=tostate.getRelatedElements();
		while (fe.hasMoreElements()==true)
		{
			RelationshipElement nowrel=fe.nextElement();
			if (nowrel instanceof Transition)
			{}
			else	{	continue;	}
			Transition nowtr=(Transition)nowrel;
			StateVertexSymbol targetsym=nowtr.getTargetState();
			if (targetsym!=tostate)
			{	continue;	}
			StateVertexSymbol sstate=nowtr.getSourceState();
			if (sstate instanceof InitialStateSymbol)
			{	findit=true;	break;	}
		}
		if (findit==true)
		{	return;	}
		InitialStateSymbol inisym=addInitialStateSymbol(tostate.getContainer());
		addTransition("","","",inisym.getElementID(),tostate.getElementID());
	}
	private boolean isExistsTransition(String trigger,String guard,String action,String eventstr,StateVertexSymbol fromstate,StateVertexSymbol tostate) {
		if (trigger==null){	trigger="";	}
		if (guard==null){	guard="";	}
		if (action==null){	action="";	}
		boolean result=false;
		Enumeration<RelationshipElement> fe=fromstate.getRelatedElements();
		while (fe.hasMoreElements()==true)
		{
			RelationshipElement nowrel=fe.nextElement();
			if (nowrel instanceof Transition)
			{}
			else	{	continue;	}
			Transition nowtr=(Transition)nowrel;
			StateVertexSymbol targetsym=nowtr.getTargetState();
			if (targetsym!=tostate)
			{	continue;	}
			String settrigger=nowtr.getEventString();
			String setguard=nowtr.getGuardString();
			String setaction=nowtr.getEffectString();
			if (settrigger.equals(trigger)&&setguard.equals(guard)&&setaction.equals(action))
			{	result=true;	break;	}
			if (settrigger.equals(trigger)==true)
			{
				if (action.length()==0&&guard.length()==0&&
						(setaction.length()>0||setguard.length()>0))
				{	result=true;	break;	}
				else if (setaction.length()==0&&setguard.length()==0&&
						(action.length()>0||guard.length()>0))
				{
					nowtr.setName(eventstr);
					result=true;	break;
				}
			}
		}
		return result;
	}
	private String cutConditionKeyword(String statename)
	{
		statename=statename.replace("状態","");
		statename=statename.replace("処理","");
		if (statename.endsWith("中")==true)	{	statename=statename.substring(0,statename.length()-1);	}
		if (statename.endsWith("間")==true)	{	statename=statename.substring(0,statename.length()-1);	}
		return statename;
	}
	private boolean containPredicateStructure(String targetstr,String type) {
		int pos=targetstr.indexOf("<述語項構造:");
		if (pos<0)	{	return false;	}
		int epos=targetstr.indexOf(">",pos+1);
		if (epos<0)	{	return false;	}
		String[] parts=targetstr.substring(pos,epos).split(":");
		if (parts.length<3)	{	return false;	}
		if (type.equals("verb"))
		{
			if (parts[2].startsWith("動")) {	return true;	}
		}
		else if (type.equals("noun"))
		{
			if (parts[2].startsWith("名")) {	return true;	}
		}
		return false;
	}
	private String pickupCorefereInfo(String infoparts) {
		//<COREFER_ID:*12/13>,<REFERED:*4/5>,<EID:*27/28>
		String[] keyword={"<COREFER_ID:","<REFERED:","<EID:"};
		StringBuilder builder=new StringBuilder();
		for (int i=0;i<keyword.length;i++)
		{
			int pos=infoparts.indexOf(keyword[i]);
			if (pos>=0)
			{
				int endpos=infoparts.indexOf(">",pos);
				if (endpos>pos)
				{
					builder.append(infoparts.substring(pos,endpos));
				}
			}
		}
		return builder.toString();
	}
	private int copyNoBuzzFile(File basefile,File targetfile,int firstline) throws IOException  {
		String outencode=Global.getFileEncode();
		InputStreamReader isreader=new InputStreamReader(
                FileUtility.createInputStream(basefile),
                Global.getFileEncode());
		OutputStreamWriter oswriter=new OutputStreamWriter(
                FileUtility.createOutputStream(targetfile),
				outencode);
		BufferedReader br=new BufferedReader(isreader);
		int lineCounter=0;
		String linedata=null;
		//対象の行数を超えている場合は何もせず終了する
		for (;lineCounter<firstline;lineCounter++)
		{
			linedata=br.readLine();
			if (linedata==null)
			{
				//終了する
				br.close();
				oswriter.close();
				return 99999;
			}
		}
		BufferedWriter bw=new BufferedWriter(oswriter);
		//最大処理行をwhile内でカウントする
		int maxline=firstline+knpMaxLine_;
		while(lineCounter<maxline)
		{
			linedata=br.readLine();
			if (linedata==null)	break;
			lineCounter++;
			DebugLog.println(linedata);
			bw.write(linedata,0,linedata.length());
			bw.newLine();
		}
		br.close();
		bw.close();
		return lineCounter;
	}
	private void conCatFile(File basefile,File targetfile,boolean knpchk,int lastline) throws IOException  {
		String outencode=Global.getFileEncode();
		InputStreamReader isreader=new InputStreamReader(
                FileUtility.createInputStream(basefile),
                Global.getFileEncode());
		OutputStreamWriter oswriter=new OutputStreamWriter(
                FileUtility.createOutputStream(targetfile,StandardOpenOption.APPEND,StandardOpenOption.CREATE),
				outencode);
		BufferedReader br=new BufferedReader(isreader);
		BufferedWriter bw=new BufferedWriter(oswriter);
		String linedata=null;
		int parselines=0;
		while((linedata=br.readLine())!=null)
		{
			bw.write(linedata,0,linedata.length());
			bw.newLine();
			if (knpchk)
			{
				//解析できた文の数を数える
				if (linedata.startsWith("# ")&&(linedata.contains("S-ID:")||
						linedata.contains("# 未定義語")))
				{
					parselines++;
				}
			}
		}
		//最後のまとまりの行数を求める
		int filelines=lastline%knpMaxLine_;
		if (filelines==0)
		{	filelines=knpMaxLine_;	}
		if (knpchk&&parselines<filelines)
		{
			//解析結果が足りない分はダミーのS-IDとEOSを追加して対応する
			DebugLog.println("KNPの解析エラーで["+(filelines-parselines)+"]行分解析できませんでした["+lastline+"]",true);
			for (int i=parselines+1;i<=knpMaxLine_;i++)
			{
				StringBuilder builder=new StringBuilder();
				builder.append("# S-ID:");
				builder.append(i);
				builder.append(" KNP:4.11-CF1.1 add SpecChecker");
				linedata=builder.toString();
				bw.write(linedata,0,linedata.length());
				bw.newLine();
				linedata="EOS";
				bw.write(linedata,0,linedata.length());
				bw.newLine();
			}
		}
		br.close();
		bw.close();
	}
	private int getOriginalLineNo(int currentline)
	{
		int result=currentline+1;
		for (int i=0;i<dividePositions_.size();i++)
		{
			Integer nowpos=dividePositions_.get(i);
			if (nowpos<result)
			{
				Integer divnum=divideNums_.get(i);
				result=result-(divnum-1);
			}
		}
		return result;
	}
	private void analyzeMecab() {
		Resource res=Resource.getInstance();
		StringBuilder progmsg=new StringBuilder();
		progmsg.append(res.getLabel("smgenerate.parseingNow"));
		String filename=cutBuzzwordFile_.getName();
		File workdir=new File(Global.getInfoDir(),"tmp");
		if (!FileUtility.exists(workdir))
		{
		workdir.mkdir();
		}
		mecabfile=new File(workdir,"mecab"+filename);
		cabochafile=new File(workdir,"cabocha"+filename);
		File cmdroot=new File(System.getProperty("user.dir"));

		File mecabcmd=new File(cmdroot,"parseMecab.bat");
		if (Global.isWindows()==false)
		{	mecabcmd=new File(cmdroot,"parseMecab.sh");	}
		cmdlog_=new File(cmdroot,"baseParseCmd.log");
		if (FileUtility.exists(cmdlog_))
		{
		FileUtility.deleteAll(cmdlog_);
		}
		try {
			String rcfilename="mecabrc";
			ProcessBuilder mecabprocbuilder=new ProcessBuilder(FileUtility.getAbsolutePath(mecabcmd),
					FileUtility.getAbsolutePath(cmdroot),
					FileUtility.getAbsolutePath(cutBuzzwordFile_),
					FileUtility.getAbsolutePath(mecabfile),FileUtility.getAbsolutePath(cabochafile),
					rcfilename);
			mecabprocbuilder.redirectErrorStream(true);
			mecabprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(cmdlog_));
			Process mecabproc=mecabprocbuilder.start();
			while(true)
			{
				//プロセスの終了を待ちながら進捗を上げる
				try {
					int cmdres=mecabproc.exitValue();
					mecabproc.getErrorStream().close();
					mecabproc.getInputStream().close();
					mecabproc.getOutputStream().close();
					if (cmdres==0)
					{	break;	}
					FileUtility.addFile(cmdlog_,cabochafile);
					postProcess(cmdres,null);
					return;
				}
				catch (IllegalThreadStateException itse)
				{
					progress_=progress_+10;
					if (progress_>100)
					{
						progress_=100;
					}
					Thread.sleep(200);
					if (stopFlag_)
					{
						mecabproc.getErrorStream().close();
						mecabproc.getInputStream().close();
						mecabproc.getOutputStream().close();
						mecabproc.destroy();
						if (Global.isWindows())
						{
							//cabocha.exeのプロセスも終了させる
							Runtime.getRuntime().exec(new String[]{"taskkill","/F","/IM","cabocha.exe"});
						}
						postProcess(0,null);
						return;
					}
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			postProcess(1005,ioe);
			return;
		}
		catch (InterruptedException ie)
		{
			postProcess(1006,ie);
			return;
		}
		if (stopFlag_)
		{
			postProcess(0,null);
			return;
		}
		progress_=0;
		int linecount=0;
		int linenum=FileUtility.getLineNumber(mecabfile);
		if (linenum==0)
		{	linenum=1;	}
		String outencode=Global.getFileEncode();
		if (CABOUTF)
		{
			if (Global.isWindows())
			{
				outencode="UTF-8";
			}
		}
		progress_=0;
		linenum=FileUtility.getLineNumber(cabochafile);
		if (linenum==0)
		{	linenum=1;	}
		linecount=0;
		try
		{
			InputStreamReader isreader=new InputStreamReader(
                    FileUtility.createInputStream(cabochafile),
                    outencode);
			BufferedReader reader=new BufferedReader(isreader);
			String prevtype="";
			KNPResult nowres=null;
			KNPParts nowpart=null;
			int nowindex=0;
			String readstr;
			while ((readstr=reader.readLine())!=null)
			{
				linecount++;
				progress_=linecount*100/linenum;
				if (readstr.startsWith("# "))
				{
					//S-IDは読み飛ばす
					continue;
				}
				else if (readstr.startsWith("EOS"))
				{
					if (nowpart!=null)
					{
						if (nowres==null)
						{	nowres=new KNPResult();	}
						nowpart.setType("文末");
						nowpart.setPredicate(true);
						nowres.addPart(nowpart);
						nowpart=null;
						nowindex=0;
					}
					if (nowres!=null)
					{
						outputKnpResult_.add(nowres);
						nowres=null;
					}
					else
					{
						KNPResult nullres=new KNPResult();
						outputKnpResult_.add(nullres);
					}
				}
				else if (readstr.startsWith("* "))
				{
					//* 列番号 係り先番号+ 係り種類
					//* 0 -1D
					//* 1 1D 0/1 -0.977189 1062_35 1.011029
					//* 2 -1D
					String[] parts=readstr.split(" ");

					if (nowres==null){	nowres=new KNPResult();	}
					if (nowpart!=null)	{	nowres.addPart(nowpart);	nowpart=null;	}
					String indexval=parts[2].substring(0,parts[2].length()-1);
					int kindex=-1;
					try
					{	kindex=Integer.parseInt(indexval);	}
					catch (Exception e)	{}
					char ktype='D';
					ktype=parts[2].charAt(parts[2].length()-1);
					String nowtype="";
					nowpart=new KNPParts("",null,nowtype,kindex,ktype,"","","");
					nowpart.setMyIndex(nowindex);
					nowindex++;
				}
				else
				{
					String[] parts=readstr.split("\t");
					String[] subparts=parts[1].split(",");
					if (nowpart==null)
					{
						String basew="";
						if (subparts.length>=8)
						{	basew=subparts[6];	}
						String yomi="";
						if (subparts.length>=8)
						{	yomi=StringUtility.changeKataToHira(subparts[7]);	}
						nowpart=new KNPParts(parts[0],subparts[0],subparts[1],-1,'D',basew,yomi,"");
						nowpart.setMyIndex(nowindex);
						nowindex++;
						continue;
					}
					//品詞,品詞細分類1,細分類2,細分類3,活用型,活用形,原形,読み,発音
					//品詞が動詞かどうかでTYPEを変える
					nowpart.addWord(parts[0],subparts[0],subparts[1],subparts[6]);
					String nowtype=prevtype;
					nowtype=checkCabochaKaku(parts[0],subparts[0],subparts[1],nowpart);
					if (!nowtype.equals("句点")&&
							!nowtype.equals("読点")&&
							!nowtype.equals("*"))
					{
						if (subparts[0].equals("動詞"))
						{
							nowpart.setType(subparts[0]);
						}
						else
						{
							nowpart.setType(nowtype);
						}
					}
					if (subparts[0].equals("動詞"))
					{
						if (lookLikePredicateCabocha(subparts[0],subparts[1],subparts[5]))
						{
							nowpart.setPredicate(true);
							continue;
						}
						nowpart.setPredicate(false);
					}
				}
			}
			if (nowpart!=null)
			{
				if (nowres==null)
				{	nowres=new KNPResult();	}
				nowres.addPart(nowpart);
				outputKnpResult_.add(nowres);
				nowres=null;
				nowpart=null;
				nowindex=0;
			}
			reader.close();
		}
		catch (Exception e)
		{
			postProcess(1007,e);
			return;
		}
		progress_=100;
	}
	private String checkCabochaKaku(String word,String type,String subtype,KNPParts basepart)
	{
		String result=subtype;
		if (type.equals("助詞")&&subtype.equals("格助詞"))
		{
			if (word.endsWith("が"))
			{	result="ガ格";	}
			if (word.endsWith("を"))
			{	result="ヲ格";	}
			if (word.endsWith("の"))
			{	result="ノ格";	}
			if (word.endsWith("に"))
			{	result="ニ格";	}
			if (word.endsWith("と"))
			{	result="ト格";	}
			if (word.endsWith("で"))
			{	result="デ格";	}
			if (word.endsWith("から"))
			{	result="カラ格";	}
			if (word.endsWith("より"))
			{	result="ヨリ格";	}
		}
		else
		{
			String basetype=basepart.getType();
			if ((basetype.equals("一般")||basetype.equals("代名詞")||basetype.startsWith("サ変")))
			{
				if (type.equals("助詞")&&subtype.equals("係助詞")&&word.endsWith("は"))
				{	result="ガ格";	}
			}
		}
		return result;
	}
	private String readMecabSentence(BufferedReader reader) throws IOException
	{
		String readstr=reader.readLine();
		if (readstr==null)
		{	return null;	}
		readstr=readstr.trim();
		return readstr;
	}
	public int getErrorCode() {
		return errorCode_;
	}
	public StateDiagram getResult() {
		return resultStateMachine_;
	}

  public static String getKNPKakuType(String basestr) {
    int pos = basestr.indexOf(">");
    if(pos >= 0) {
      return basestr.substring(0, pos);
    } else {
      return basestr;
    }
  }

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

  private boolean doPreCheck() {
    String readstr = null;

    
    Resource.getInstance();

    BufferedReader br = null;
    BufferedWriter bw = null;

    String filename = baseFile_.getName();
    File workdir = new File(Global.getInfoDir(), "tmp");
    cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);

    userTouten_ = "";
    userKuten_ = "";

    dividePositions_.clear();
    divideNums_.clear();

    boolean changeHalfSpace = true;

    int lineCounter = 0;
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
          } else if(readstr.contains("。")) {
            userKuten_ = "。";
          }
        }

        if(sentences.size() > 1) {
          dividePositions_.add(loadline);
          divideNums_.add(sentences.size());
        }

        readresult = "";
        for(siter = sentences.iterator(); siter.hasNext(); ) {
          readstr = siter.next();

          lineCounter++;
          String chkstr = readstr.trim();
          if(chkstr.length() == 0) {

            bw.newLine();
            continue;
          }

          int hdepth = isHeadline(chkstr, null);
          if(hdepth != HEADLINE_NONE) {
            Integer nowval = lineCounter;
            headlineLineNos_.add(nowval);
            allHeadlines_.put(nowval, new HeadlineInfo(chkstr, hdepth));
          }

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
    cutBuzzwordFileLineNum_ = lineCounter;
    return true;
  }

  private int countSkipDistance(KNPResult linedata, int stpos, int kakariNo) {
    int result = 0;
    int chkpos = stpos;
    int depth = 0; // opening minus closing parentheses
    boolean haskakko = false;
    ArrayList<KNPParts> partslist = linedata.getParts();

    KNPParts nowpart = partslist.get(chkpos);
    String nowword = nowpart.getWord();

    if (nowword.contains("(") || nowword.contains("（")) {
      int st0len = nowword.length();
      nowword = nowword.replaceAll("\\(", "");
      nowword = nowword.replaceAll("（", "");
      int st1len = nowword.length();
      nowword = nowword.replaceAll("\\)", "");
      nowword = nowword.replaceAll("）", "");
      int st2len = nowword.length();

      depth = (st0len - st1len) - (st1len - st2len);
      haskakko = true;
    } else {
      chkpos++;
      if(chkpos >= partslist.size()) {
        return result;
      }
      nowpart = partslist.get(chkpos);
      nowword = nowpart.getWord();
      if (nowword.contains("(") || nowword.contains("（")) {
        int st0len = nowword.length();
        nowword = nowword.replaceAll("\\(", "");
        nowword = nowword.replaceAll("（", "");
        int st1len = nowword.length();
        nowword = nowword.replaceAll("\\)", "");
        nowword = nowword.replaceAll("）", "");
        int st2len = nowword.length();

        depth = (st0len - st1len) - (st1len - st2len);
        haskakko = true;

        result ++;
      }
    }

    if(haskakko) {

      if(depth > 0) {
        // check next
        chkpos++;
        int lastpos = kakariNo;
        if(lastpos < 0) {
          lastpos = partslist.size() - 1;
        }
        for (int i = chkpos; i <= lastpos; i++) {
          nowpart = partslist.get(i);
          nowword = nowpart.getWord();

          int st0len = nowword.length();
          nowword = nowword.replaceAll("\\(", "");
          nowword = nowword.replaceAll("（", "");
          int st1len = nowword.length();
          nowword = nowword.replaceAll("\\)", "");
          nowword = nowword.replaceAll("）", "");
          int st2len = nowword.length();

          depth += (st0len - st1len) - (st1len - st2len);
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

      int kakariIndex = nowpart.getKakariIndex();
      if(0 < kakariIndex && kakariIndex < partsnum) {
        kakariNum[kakariIndex]++;
      }
    }

    return result;
  }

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
   * Returns HEADLINE_NONE for a non-headline. Otherwise the depth comes from the number of
   * dot-separated number parts: "1 概要" gives HEADLINE_CHAPTER, "1.2 範囲" HEADLINE_SECTION and
   * "1.2.3 x" HEADLINE_PARAGRAPH.
   */
  private int isHeadline(String basestr, KNPResult linedata) {
    int result = HEADLINE_NONE;
    if(basestr == null) {
      return result;
    }

    String tmpstr = basestr.trim();
    if(tmpstr.length() == 0) {
      return result;
    }

    if(!Character.isDigit(tmpstr.codePointAt(0))) {
      return HEADLINE_NONE;
    }

    String lastword = tmpstr;
    if(linedata != null) {
      ArrayList<KNPParts> parts = linedata.getParts();
      KNPParts lastpart = parts.get(parts.size() - 1);
      lastword = lastpart.getWord();
    }

    if(lastword.endsWith("．") || lastword.endsWith("。") || lastword.endsWith(".")) {
      // 文の終端は見出しではない
      return HEADLINE_NONE;
    }
    String nostr = StringUtility.getHeadlineNoPart(tmpstr);
    if(nostr.compareTo(tmpstr) == 0) {
      // 見出し文字列の先頭にヘッダー番号では始まっていない
      return HEADLINE_NONE;
    }

    // This index is in range because a number part equal to the whole string has already returned
    // HEADLINE_NONE.
    char titlefirstchar = tmpstr.charAt(nostr.length());
    if(!Character.isWhitespace(titlefirstchar)) {
      // 見出し番号の直後に空白文字が無い
      return HEADLINE_NONE;
    }
    String[] noParts = nostr.split("[\\.．]");
    if(noParts.length == 1) {
      result = HEADLINE_CHAPTER;
    } else if(noParts.length == 2) {
      result = HEADLINE_SECTION;
    } else {
      result = HEADLINE_PARAGRAPH;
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
				int[] findoffset = new int[target.length()];
				int findnum = 0;
				int offset = 0;
				String tmpstr = new String(target);
				while(tmpstr.length() > 0) {
					int pos = tmpstr.indexOf(nowkeyword);
					if(pos >= 0) {
						int nowpos = stpos + pos + offset;
						findoffset[findnum++] = nowpos;
						// 出現位置を含む文節を探す
						int findid = -1;
						boolean match = false;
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
				if(ids.size() > 0) {
					currentLineError_.add(Integer.valueOf(errCode));
				}
			}
		}
	}

	private boolean hasNumber(String target) {
		String otherstr = target.replaceAll("[0-9]", "");
		if(otherstr.equals(target)) return false;
		return true;
	}

	private boolean isRentaiSyusyoku(KNPParts targetpart) {
		String detailinfo = targetpart.getParseDetail();
		if(detailinfo == null) return false;
		if(detailinfo.contains("<連体修飾>")) return true;
		if(detailinfo.contains("複合辞連用")) return true;
		boolean result = false;
		String[] keyword = {"述語項構造","格解析結果"};
		for(int ki=0;ki<keyword.length;ki++) {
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

	private String[] checkKakuItemParts(String[] basedata,int size) {
		if(basedata.length <= size) return basedata;
		// 余分な項目は3番目の項目に連結する
		String[] result = new String[size];
		result[0] = basedata[0];
		result[1] = basedata[1];
		result[2] = basedata[2];
		int diff = basedata.length - size;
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
	
	private String searchParallelPredicate(KNPResult linedata,KNPParts predpart,String baseword) {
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
	static final String[] unclearKeywords_ = {"など","など","等"};
	static final String[] unclearKeywordTypes_ = {"助詞","副助詞","接尾辞"};
	static final String nakaguroStr = "・" ;
	// 用語定義
	static final int CHECK_TERM_MODE_BEFORE = 0;
	static final int CHECK_TERM_MODE_NOW = 1;
	static final int CHECK_TERM_MODE_FINISH = 2;
	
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
	
	private int calcKakariNum(int keypos, ArrayList[] kakariMap) {
		int result = kakariMap[keypos].size();
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while(iter.hasNext()) {
			Integer nextpos = iter.next();
			result += calcKakariNum(nextpos,kakariMap);
		}
		return result;
	}
	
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
	private void parseParameter(String linedata) {					// 基礎解析パラメータの読み込み
		if (linedata == null || linedata.length() == 0) {
			return;
		}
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
				nowparam_ = parts[0];
				parammode_ = 2;
			}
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
		String lastpart = parts[2];
		char headc = lastpart.charAt(0);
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

	private int countEOSLines(File filename) {
		int count = 0;
		InputStreamReader isreader = null;
		BufferedReader reader = null;
		try {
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

	private String loadLog() {
		if (cmdlog_ == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(cmdlog_), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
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
}
