package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.io.XMLWriter;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
import jp.co.normedex.cardion.spec.model.RelationshipElement;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.StateVertexSymbol;
import jp.co.normedex.cardion.spec.model.Transition;
import jp.co.normedex.cardion.spec.model.ViewElement;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * Drives generation of a state diagram from a text file and saves it as XML and PlantUML text.
 * Each run's state is kept in instance fields, and active_ is true while a run is in progress.
 */
public class StateMachineGenerator {

	boolean					baseToolWarnings_;
	int						analyzerType_;
	ArrayList<KNPResult>	outputKnpResult_;
	HashMap<String, ArrayList<String>>	jpnEngDictionary_;
	HashMap<String, String>	ruigiDictionary_;
	boolean					extractPAS_;
	HashMap<String, String>	definedParams_;
	private File			baseFile_ = null;
	private boolean			stopFlag_ = false;
	private boolean			active_ = false;
	private int				errorCode_;
	File					jumanfile;
	File					knpfile;
	File					mecabfile;
	File					cabochafile;
	int						runMode_ = 2;
	/** 解析処理の進捗値 */
	private int				progress_ = 0;
	/** 生成された状態遷移図 */
	private StateDiagram	resultStateMachine_ = null;
	
	/** 行データの文字を正規化する
	 * @param linedata	行データ
	 * @return 変換後の行データ
	 */
	private String resetAllSignedCharsLine(String linedata) {
		boolean findflag = false;
		// 全角空白は半角空白と同様
		linedata = linedata.replaceAll("　", " ");
		// すべて英数字以外の1バイト文字か
		final int basenum = linedata.length();
		// The byte count equals the char count only when every char encodes to a single byte in
		// the platform charset. The symbol-only check applies just to such lines.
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
		// A line of single-byte symbols with no ASCII letter or digit, such as "----", becomes the
		// same number of full-width spaces. An empty line stays empty.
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
		linedata = linedata.replaceAll("<", "＜");
		linedata = linedata.replaceAll(">", "＞");
		linedata = linedata.replaceAll("#", "＃");
		// * and + are regex metacharacters in replaceAll, so they are escaped; the other symbols
		// match literally.
		linedata = linedata.replaceAll("\\*", "＊");
		linedata = linedata.replaceAll(":", "：");
		linedata = linedata.replaceAll(";", "；");
		linedata = linedata.replaceAll("\\+", "＋");
		// 丸数字は全角数字へ（macのみ）
		if (Global.isMac()) {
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
			// Circled 11 to 20 keep only their ones digit, so ⑪ becomes "１" and ⑳ becomes "０".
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
		result.clear();
		// Empty input yields a list holding one empty string.
		if (inputstring.length() == 0) {
			result.add(inputstring);
			return;
		}
		// 括弧内で文が切れている部分を別に保持する
		ArrayList<String> substrs = new ArrayList<String>();
		int depth = 0;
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
				// When the text before a closing parenthesis ends in ため or から, the parenthesised
				// part is moved out and appended after all sentences. For example, "A（Bため）C．"
				// gives "AC．" then "（Bため）".
				if (chkstr.endsWith("ため") || chkstr.endsWith("から") || chkstr.endsWith("ため．") || chkstr.endsWith("から．")) {
					// 文が切れているので、文中に括弧の組で含まれているか調べる
					int pos = tmpstr.lastIndexOf('(');
					// The last half-width '(' is used if there is one. A full-width one is
					// searched only when none exists.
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
		if (builder.length() > 0) {
			String lastline = builder.toString();
			lastline = StringUtility.trimWithMultiSpace(lastline);
			if (lastline.length() > 0) {
				// The trimmed text only decides whether the tail is kept; the untrimmed text is
				// what is added.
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
		stopFlag_ = false;
		active_ = true;
		Resource.getInstance();
		progress_ = 0;
		baseFile_ = infile;
		initialize();
		FileUtility.getLineNumber(baseFile_);
		// ファイル長が0の場合
		if (FileUtility.length(baseFile_) == 0) {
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
		if (runMode_ != 1) resultStateMachine_ = new StateDiagram();
		if (!doPreCheck()) {
			active_ = false;
			return;
		}
		jumanfile		= null;
		knpfile 		= null;
		mecabfile 		= null;
		cabochafile 	= null;
		baseToolWarnings_ = false;
		// 解析
		progress_ = 0;
		// analyzerType_ 1 selects Juman/KNP with predicate-argument extraction off; any other
		// value selects MeCab.
		if (analyzerType_ == 1) {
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
		// A run whose analysis cleared active_ ends here with progress left at 50 and no path name
		// set on the diagram.
		if (!active_) {
			return;
		}
		// 状態遷移図生成
		try {
			// The title is cut at the first dot and falls back to a default when empty or
			// "untitled" in any case. For example, "spec.v2.txt" gives "spec" and ".txt" gives
			// "CARDION_SPEC".
			int pos = packagetitle.indexOf(".");
			if (pos >= 0) packagetitle = packagetitle.substring(0,pos);
			if (packagetitle.length() == 0 || packagetitle.toLowerCase().equals("untitled")) packagetitle = "CARDION_SPEC";
			resultStateMachine_.setPathName(packagetitle);
			generateStateMachineImpl();
		}
		catch (Exception de) {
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
		String outencode = Global.getFileEncode(true);
		// NIRVANA XMLへの出力
		String name = savefile.getName();
		// replace swaps every ".txt" in the name, so "a.txt" becomes "axml.txt".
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
				// The image name in the header comes from the diagram's path name set in
				// generateStateMachine.
				String strbuf = "@startuml{" + resultStateMachine_.getPathName() + ".png}";
				bw.write(strbuf,0,strbuf.length()); bw.newLine();
			}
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
			// The first loop consumed the enumeration, so a fresh one is needed.
			elems = resultStateMachine_.getContent().elements(false);
			for (;elems.hasMoreElements();) {
				ViewElement element = elems.nextElement();
				if (element instanceof StateSymbol) {
					if (hasChild((StateSymbol)element)) hasChilds.add((StateSymbol)element);
					writeStateSymbol(bw,(StateSymbol)element,1);
				}
			}
			// 子状態のある状態は後ろへ出力
			{
				// Nested "state" blocks are written only after every top-level transition line.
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
		String myname = symbol.getNameDiagramText().getString();
		Enumeration<RelationshipElement> relelems = symbol.getRelatedElements();
		for (;relelems.hasMoreElements();) {
			final RelationshipElement nowrel = relelems.nextElement();
			// Every related element is cast to Transition. Any other kind throws
			// ClassCastException, which saveResult logs as code 1010.
			StateVertexSymbol reltarget = ((Transition)nowrel).getTargetState();
			// 自己遷移以外
			if (reltarget != symbol) {
				// 別状態
				if (reltarget instanceof StateSymbol) {
					String targetname = ((StateSymbol)reltarget).getNameDiagramText().getString();
					StringBuilder builder = new StringBuilder();
					// Each indent level is two spaces.
					for (int i = 0;i < indent;i++) builder.append("  ");
					builder.append(changeEnglishName(myname));
					builder.append(" --> ");
					builder.append(changeEnglishName(targetname));
					// イベント、ガード、エフェクトのいずれかがあればラベルを付ける
					String guardname = ((Transition)nowrel).getGuardString();
					String eventname = ((Transition)nowrel).getEventString();
					String actionname = ((Transition)nowrel).getEffectString();
					// The label has the form event[guard]/effect, as in "A --> B :
					// push[ready]/open". Empty parts are left out.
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
		StringBuilder builder = new StringBuilder();
		String myname = symbol.getNameDiagramText().getString();
		// 括弧
		for (int i = 0;i < indent;i++) builder.append("  ");
		builder.append("state ");
		builder.append(changeEnglishName(myname));
		builder.append("{");
		writeString(bw,builder.toString());
		// Children are indented one level deeper. The level is restored before the closing brace
		// so that it lines up with "state X{".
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
			// Recurses for grandchildren, so nesting has no fixed depth limit.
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
		// Any content element counts, so a state holding only an initial state is treated as
		// composite.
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
		StringBuilder builder = new StringBuilder();
		for (int i = 0;i < indent;i++) builder.append("  ");
		// Writes "[*] --> Target" for each transition that leads to a StateSymbol.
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
}
