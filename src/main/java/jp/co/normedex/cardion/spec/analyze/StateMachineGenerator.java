package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.CardionSpecManager;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.CardionSpecMappedDictionary;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * Turns a specification text into a StateDiagram. It holds keyword lists, dictionaries and per-run
 * state. Call initialize() before each analysis, because it resets the headline state and the
 * result diagram.
 */
public class StateMachineGenerator {

	/**
	 * Pairs a headline's text with its nesting depth. The no-argument form starts at depth 1 with
	 * empty text.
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
	int runMode_ = 2;
		
	//解析モード
	int parseMode_ = 1;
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
	
	private boolean stopFlag_ = false;
	private boolean active_ = false;
	private int progress_;
	
	private int errorCode_;
	
	//中間ファイルのプレフィックス
	private static final String JUMAN_FILE_PREFIX = "Juman";
	private static final String KNP_FILE_PREFIX   = "Knp";
	
	private ArrayList<Integer> dividePositions_;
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
	String currentHeadlineNo_;
	ArrayList<Integer> headlineLineNos_;
	HashMap<Integer, HeadlineInfo> allHeadlines_;
	
	private StateDiagram resultStateMachine_ = null;
	
	//現在解析中の行で発生したエラーコード(連番)
	ArrayList<Integer> currentLineError_;
	
	//同一状態の状況データ
	HashMap<String, ArrayList<SituationData>> sameSituations_;
	boolean findWarnComplex_;
	
	/**
	 * Creates the shared instance on the first call and returns it on every later call. The public
	 * constructor can still make separate instances that do not share this state.
	 */
	public static StateMachineGenerator getInstance() {
		if (object_ == null) {
			object_ = new StateMachineGenerator();
		}
		return object_;
	}
	
	public StateMachineGenerator() {
		
		//デフォルトはCaboCha
		analyzerType_ = TOOL_TYPE_CABOCHA;
		
		exportItems.put("num", new String(""));
		
		knpEndTypes_ = new ArrayList<String>();
		knpEndTypes_.add("文末");
		
		outputKnpResult_ = new ArrayList<KNPResult>();
		
		periodCharacters_ = new ArrayList<String>();
		periodCharacters_.add(".");
		periodCharacters_.add("．");
		periodCharacters_.add("．");
		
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
		
		resultStateMachine_ = new StateDiagram();
		
		negativePrefix_ = new ArrayList<String>();
		negativePrefix_.add("不");
		negativePrefix_.add("非");
		negativePrefix_.add("未");
		negativePrefix_.add("無");
		negativePrefix_.add("反");
		negativePrefix_.add("異");
		
		flickWordMap_ = new HashMap<String, ArrayList<String>>();
		
		termWordsDict_ = null;
		
		symmetryWarns_ = new HashMap<String, String>();
		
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

		stateFindKeywords_ = new ArrayList<String>();
		stateFindKeywords_.add("状態");
		stateFindKeywords_.add("中");
		stateFindKeywords_.add("間");
		
		triggerKeywords_ = new ArrayList<String>();
		triggerKeywords_.add("トリガ");
		triggerKeywords_.add("理由");
		triggerKeywords_.add("切り替");
		triggerKeywords_.add("指示");
		triggerKeywords_.add("押下");
		
		guardKeywords_ = new ArrayList<String>();
		guardKeywords_.add("条件");
		guardKeywords_.add("満足");
		guardKeywords_.add("満たす");
		
		guardKeywords2_ = new ArrayList<String>();
		guardKeywords2_.add("条件");
		guardKeywords2_.add("あり");
		guardKeywords2_.add("有り");
		guardKeywords2_.add("なし");
		guardKeywords2_.add("無し");

		//buzzword
		buzzWords_ = new ArrayList<String>();
		buzzWords_.add("制御");
		buzzWords_.add("管理");

		//振る舞い
		transitionKeywords_ = new ArrayList<String>();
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
		
		entryStateIds_ = new HashMap<String, Integer>();
		
		// This must stay after the built-in keyword lists are created, because loaded entries are
		// appended to them. Any entry already in a list is skipped.
		loadSearchKeywords();
		flickDictionary_ = new HashMap<String, String>();
		jpnEngDictionary_ = new HashMap<String, ArrayList<String>>();
		ruigiDictionary_ = new HashMap<String, String>();
		
		definedParams_ = new HashMap<String, String>();

	}
	
	//追加の検索キーワードをstateKeywords.txtから読み込む
	private void loadSearchKeywords() {
		// If the file is missing or fails to read, the built-in keyword lists stay as they are.
		// Nothing is reported in either case.
		try {
			File workdir = Global.getInfoDir();
			File dicfile = new File(workdir, "stateKeywords.txt");
			if (FileUtility.exists(dicfile) == false) {
				return;
			}
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(dicfile), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				if (linedata.startsWith("statekey:")) {
					// The offsets match the prefix lengths: "statekey:" is 9 characters,
					// "triggerkey:" is 11 and "transkey:" is 9. A value is trimmed before the
					// duplicate check.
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
	public void setAnalyzerType(int type) { analyzerType_ = type; }
	public boolean getSaveMode() { return saveFlag_; }
	public void setSaveMode(boolean flag) { saveFlag_ = flag; }
	
	//作成から指定時間が経過しているかを判定
	public boolean isPassedObject(long msec) {
		Date nowtime = new Date();
		long difftime = nowtime.getTime() - createDate_.getTime();
		// The elapsed time must be strictly greater than msec, so an age of exactly msec returns
		// false.
		if (difftime > msec) {
			return true;
		}
		return false;
	}
	
	//KNP解析結果を取得
	public ArrayList<KNPResult> getKNPResult() { return outputKnpResult_; }
	
	public void resetDictionary() {
	}
	
	public void setTermWordDictionary(CardionSpecMappedDictionary dict) {
		// A null argument empties the held dictionary but keeps the same object. If none was set,
		// nothing changes.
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
	 * Clears only the headline tracking and the PAS flag. The dictionaries and keyword lists are
	 * kept across runs.
	 */
	public void resetCondition() {
		currentHeadline_.clear();
		headlineLineNos_.clear();
		allHeadlines_.clear();
		extractPAS_ = false;
	}
	
	//フリックワードからキーワードを検索する
	private String getFlickKeyword(String targetword) {
		// An exact key match wins. Otherwise the method returns the first key whose word list
		// contains the word, in HashMap iteration order, or null if no list does.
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
	
	private void postProcess(int errorCode, Exception exp) {
		// Intermediate analyzer files are kept only in debug mode.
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
		// The instance becomes inactive on both success and failure.
		active_ = false;
		
		// Only a positive code produces a message. Zero or a negative code just records the code.
		if (errorCode > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("Error code:");
			builder.append(this.errorCode_);
			builder.append(System.getProperty("line.separator"));
			String showmsg = Resource.getInstance().getMessage("checResCmdError2");
			if (exp == null) {
				if (cmdlog_ != null) {
					String logmsg = loadLog();
					// The log is upper-cased so the English phrases match in any case. The tool
					// names are checked in order Juman, KNP, CaboCha, MeCab, and the first one
					// found in the log is named.
					String uppermsg = logmsg.toUpperCase();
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
							// The resource text uses the token "BR" where a line break is wanted.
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
						// If no known pattern matches, the whole command log is shown as the
						// message.
						showmsg = logmsg;
					}
				}
				if (showmsg != null) {
					builder.append(showmsg);
				}
				DebugLog.println(builder.toString(), true);
			} else {
				DebugLog.println(builder.toString(), exp, true);
			}
		}
	}

	public void stopParse() { stopFlag_ = true; }
	public boolean isActive() { return active_; }
	
	public void setMode(int mode) { runMode_ = mode; }
	public void setBaseFile(String filepath) { baseFile_ = new File(filepath);  }
	public File getBaseFile() { return baseFile_; }
	
	public void initialize() {
		initialize(false);
	}
	
	public void initialize(boolean modifyMode) {
		
		//前回の履歴はリセットする
		resetCondition();
		resultStateMachine_ = new StateDiagram();
		
		// baseFile_ must be set first, because getName is called before the existence check.
		String filename = baseFile_.getName();
		File workdir = new File(Global.getInfoDir(), "tmp");
		// The filtered copy goes to tmp under the info directory as "nobuzz" plus the base name,
		// for example nobuzzspec.txt.
		cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);
		
		Resource res = Resource.getInstance();
		int nullLineCounter = 0;
		int totalLineCount = 0;
		int charCounter = 0;
		try {
			if (FileUtility.exists(baseFile_) == false) {
				DebugLog.println(res.getMessage("checResNoBasefile", baseFile_.getAbsolutePath()));
				return;
			}
			if (FileUtility.canRead(baseFile_) == false) {
				DebugLog.println(res.getMessage("checResNoBasefilePerm", baseFile_.getAbsolutePath()));
				return;
			}
			
			String outencode = Global.getFileEncode();
			String inencode = FileUtility.detectFileEncoding(baseFile_);
			// If no encoding is detected, the input is read with the same encoding used for
			// output.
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
	        	// Only trailing whitespace is removed, so the "@start"/"@end" markers must begin
	        	// at column 0.
	        	linedata = StringUtility.rightTrim(linedata);
	        	totalLineCount++;
	        	
	        	//辞書定義部分の開始・終了
	        	if (linedata.startsWith("@start cardion_jdic")) {
	        		dictPart = true;
	        		continue;
	        	}
	        	// An "@end" line outside a dictionary block is not a marker. It is treated as
	        	// ordinary text.
	        	if (dictPart == true && linedata.startsWith("@end")) {
	        		dictPart = false;
	        		continue;
	        	}
	        	
	        	if (dictPart == true) {
	        		//辞書部分は出力しない
	        		addCardionDictionary(linedata);
	        		continue;
	        	}
	        	
	        	//行分割対応
	        	ArrayList<String> sentences = new ArrayList<String>();
	        	// One input line can produce several output lines. Each sentence is written on its
	        	// own line, so output line numbers need not match input line numbers.
	        	divideSentence(linedata, sentences);
	        	Iterator<String> siter = sentences.iterator();
	        	while (siter.hasNext()) {
	        		linedata = siter.next();
		        	charCounter += linedata.length();
		        	if (linedata.length() == 0) {
		        		nullLineCounter++;
		        	}
		        	
		            String linedata2 = linedata;
		            //記号をすべて消す
		            linedata = resetAllSignedCharsLine(linedata);
		
		            bw.write(linedata, 0, linedata.length());
		            bw.newLine();
		            bw.flush();
	        	}

	        }
	        br.close();
	        bw.close();
		} catch (Exception e) {
			DebugLog.println(res.getMessage("checResFileIOError", baseFile_.getAbsolutePath()), e);
		}

	    resultStateMachine_ = new StateDiagram();

	}
	
	//辞書定義行を登録する
	private void addCardionDictionary(String linedata) {

		if (linedata.length() == 0) { return; }
		
		// The expected form is "japanese,english1,english2,...", and every field after the first
		// is kept, trimmed. A line with no second field is ignored. For example "key," splits to
		// one part, because split drops trailing empty strings.
		String[] parts = linedata.split(",");
		if (parts.length < 2) { return; }
		
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 1; i < parts.length; i++) {
			values.add(parts[i].trim());
		}
		//類義語を検索
		String ruiginame = checkEntriedDictionary(parts[1].trim());
		if (ruiginame == null) {
			jpnEngDictionary_.put(parts[0].trim(), values);
		} else {
			ruigiDictionary_.put(parts[0].trim(), ruiginame);
		}
	}

	private String checkEntriedDictionary(String keyword) {
		// Looks only at the first English word of each entry. Keys are scanned in HashMap order,
		// so a tie between entries has no fixed winner.
		for (Iterator<String> kiter = jpnEngDictionary_.keySet().iterator(); kiter.hasNext();) {
			String nowkey = kiter.next();
			ArrayList<String> nowval = jpnEngDictionary_.get(nowkey);
			if (nowval.size() > 0 && nowval.get(0).equals(keyword) == true) {
				return nowkey;
			}
		}
		return null;
	}
	
	public void removePreviouseFiles() {
		
		File workdir = CardionSpecManager.getWorkDir();
		// The original file is deleted only when it sits directly in the work directory. The base
		// file and the filtered copy are deleted wherever they are.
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
	
}
