package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * Runs Juman and KNP through an external script in chunks of knpMaxLine_ lines. The chunk outputs
 * are joined into whole files, then parsed into unknown words and KNPResults.
 */
public class StateMachineGenerator {
	/** デバック動作かどうか */
	boolean debugMode_ =false;
	/** KNPの限界を超えてunknown word警告があった */
	boolean baseToolWarnings_;
	/** KNPでindex分離をする動作を行う際の構文種類 */
	ArrayList<String> knpEndTypes_;
    /** 出力リスト */
    ArrayList<KNPResult> outputKnpResult_;
    /** 1回に解析するKNPの入力文の文数 */
    int knpMaxLine_ = 5;
    /** KNPとJumanの実行ログを取り扱うファイル */
    File cmdlog_ =null;

    /** バズワードを除いた文章ファイル */
 	private File cutBuzzwordFile_ =null;
    /** バズワードを除いた文章ファイルのラインナンバー */
 	int cutBuzzwordFileLineNum_ =0;
 	/** 解析中断フラグ */
 	private boolean stopFlag_ =false;

	/*
	 * 対象のJumaファイルパス
	 */
	File jumanfile ;
	/*
	 * 対象のKNPファイルパス
	 */
	File knpfile;

	/*
	 * 処理の進捗
	 */
	private int progress_;

	/**
	 * Jumanの形態素解析とKNPの構文解析を行なう.
	 */
	private void analyzeJumanKnp()
	{
		Resource res=Resource.getInstance();
		StringBuilder progmsg = new StringBuilder();
		progmsg.append(res.getLabel("smgenerate.parseingNow"));
		int firstlen = progmsg.length();
		final String filename = this.cutBuzzwordFile_.getName();
    	final File workdir = new File(Global.getInfoDir(), "tmp");
    	if( !FileUtility.exists(workdir) ) {
    		workdir.mkdir();
    	}
    	this.jumanfile = new File(workdir, "juman" + filename);
    	this.knpfile = new File(workdir, "knp" + filename);

		final File cmdroot = new File( System.getProperty("user.dir"));
		File jumancmd = new File(cmdroot, "parse.bat");
		if(Global.isMac()) {
			jumancmd = new File(cmdroot, "parse.sh");
		}
		//解析データの削除処理
		if(jumanfile != null) {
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
		if( FileUtility.exists(this.cmdlog_) ) {
			FileUtility.deleteAll(this.cmdlog_);
		}

		int lastLine = 0;
		while(lastLine < this.cutBuzzwordFileLineNum_) {
			int progCounter = 0;
			try {
				// copyNoBuzzFile returns the next line to read. The loop ends once that reaches
				// cutBuzzwordFileLineNum_.
				lastLine = copyNoBuzzFile(this.cutBuzzwordFile_, inppartsfile, lastLine);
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
				// Progress is held at 99 until both output files have been read.
				if(progress_ >99) {
					progress_ = 99;
				}
				conCatFile(jumanpartsfile, jumanfile, false, lastLine);
				conCatFile(knppartsfile, knpfile, true, lastLine);
			} catch (IOException ioe) {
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
		// A floor of 1 avoids dividing by zero when the output file is empty.
		int linenum = FileUtility.getLineNumber(this.jumanfile);
		if(linenum == 0) {
			linenum = 1;
		}
		try{
			InputStreamReader isreader = null;
			// On Mac the output is read as UTF-8. Elsewhere the platform default charset is used.
			if(Global.isMac()) {
				isreader = new InputStreamReader(FileUtility.createInputStream(this.jumanfile), "UTF-8");
			} else {
				isreader = new InputStreamReader(new FileInputStream(this.jumanfile));
			}
			BufferedReader reader= new BufferedReader(isreader);
			boolean needMyIndex = false;

		    String separator = System.getProperty("line.separator");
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

		    String separator = System.getProperty("line.separator");
		    String readstr=null;
		    while ( (readstr = reader.readLine()) != null)
		    {
		    	linecount++;
		    	this.progress_ = (linecount*100)/linenum;
		    	//KNPのヘッダ行かどうか
		    	if(readstr.startsWith("# ")) {
		    		// A header carrying S-ID:1 starts a new run of sentences, so the results list
		    		// is padded with empty KNPResults up to a multiple of knpMaxLine_. Each run's
		    		// sentences then start at an index that is a multiple of knpMaxLine_. With 7
		    		// results and knpMaxLine_ 5, 3 are added, making 10.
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
		    	if(readstr.startsWith("* ")) {
		    		if(nowres == null) {
		    			nowres = new KNPResult();
		    		}
		    		if(nowpart != null) {
		    			nowres.addPart(nowpart);
		    			nowpart =null;
		    		}
		    		// A bunsetsu line's second field ends in the dependency type. For "3D" the
		    		// index is 3 and the type is 'D'. A non-numeric index leaves kindex at -1.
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

		    		// End-type bunsetsu have no dependency target. They become either a
		    		// noun-ending part or a predicate.
		    		if(knpEndTypes_.contains(nowtype)) {
		    			kindex = -1;
		    			if(parts[2].contains("<体言止>") || parts[2].contains("<ID:?に対し")) {
		    				isTaigendome = true;
		    			} else {
		    				isPredicate = true;
		    			}
		    		}
		    		// needMyIndex stays true until a following "+ " line settles the part's case
		    		// type.
		    		needMyIndex = true;
		    		nowpart = new KNPParts("", null, nowtype, kindex, ktype, parts[2], "", "");
		    		nowpart.setMyIndex(nowindex);
		    		nowpart.setPredicate(isPredicate);
		    		nowpart.setTaigenDome(isTaigendome);
		    		nowindex++;
		    	} else if(readstr.startsWith("+ ")) {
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
			    			nowpart.addParseDetail(parts[2]);
			    		} else {
			    			nowpart.setParseDetail(parts[2]);
			    		}
			    		setDetail = true;
		    		}
		    		if(nowpart != null) {
		    			nowpart.incrementBaseWordNum( pickupCorefereInfo(parts[2]));
		    		}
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
		    		if(nowpart == null) {
		    			// Morpheme lines need at least 10 space-separated fields. The first
		    			// morpheme after a bunsetsu end starts a new part; later ones are added to
		    			// it.
		    			nowpart = new KNPParts(parts[0], parts[3], "", -1, 'D', parts[2], parts[1], parts[9]);
		    			nowpart.setMyIndex(nowindex);
		    			nowindex++;
		    		} else {
		    			int detailpos =5;
		    			// When the sixth field is "*", the detail is taken from the eighth field
		    			// instead.
		    			if(parts[5].equals("*")) {
		    				detailpos= 7;
		    			}
		    			nowpart.addWord(parts[0], parts[3],  parts[detailpos], parts[2], parts[1], parts[9]);
		    		}
		    	}
		    }
		    // A file that does not end with EOS still has its last part flushed into a result.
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
		// The log is cleared before every run, so loadLog sees only the output of the most recent
		// command.
		if( FileUtility.exists(this.cmdlog_) ) {
			FileUtility.deleteAll(this.cmdlog_);
		}

		Process nowproc = procbuilder.start();
		int result = 1;

		// exitValue throws IllegalThreadStateException while the process is still running. The
		// stop flag is checked between 200 ms polls, so a stop takes effect within one poll.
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
				// destroy() targets only the started script process. The taskkill by image name
				// ends every knp.exe running on the machine, not only this one.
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
		boolean result =false;
		// The message covers the chunk ending at lineno. For lineno 10 with knpMaxLine_ 5 it reads
		// "5から10". For lineno 1, stpos is 0 and the single-sentence wording is used.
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
		// Matching is case-insensitive. Several patterns can match, and each one logs its own
		// warning.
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

}
