package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Enumeration;
import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.model.RelationshipElement;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.StateVertexSymbol;
import jp.co.normedex.cardion.spec.model.Transition;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.cardion.spec.util.StringUtility;

public class StateMachineGenerator {
	static boolean CABOUTF=false;
	int analyzerType_;
	ArrayList<KNPResult> outputKnpResult_;
	int knpMaxLine_=5;
	File cmdlog_=null;
	private File cutBuzzwordFile_=null;
	int cutBuzzwordFileLineNum_=0;
	private boolean stopFlag_=false;
	private int errorCode_;
	private ArrayList<Integer> dividePositions_;
	private ArrayList<Integer> divideNums_;
	File mecabfile;
	File cabochafile;
	private int progress_;
	private StateDiagram resultStateMachine_=null;
	/**
	 * Returns null when either id is zero or negative, when either state is missing, or when
	 * isExistsTransition reports a match. The label has the form trigger[guard]/action. For
	 * example, "押下", "x", "y" gives "押下[x]/y". Guard and action are dropped if cutSignChars leaves
	 * them empty.
	 */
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
			// An arrow from a state into its own substate is reversed: the opposite state (ON and
			// OFF swapped, otherwise getBrotherState) becomes the source and this state the
			// target. The original target gets an initial-state transition instead. If no opposite
			// state exists, the transition is added as given.
			if (fromstate==tostate.getContainer())
			{
				//状態の内側に矢が向いている場合はナンセンスなので逆転＆相反する状態の表記を行う
				StateVertexSymbol brotherstate=null;
				String statename=((StateSymbol)fromstate).getNameDiagramText().getString();
				if (statename.endsWith("ON"))
				{
					statename=statename.replace("ON","OFF");
				}
				else if (statename.endsWith("OFF"))
				{
					statename=statename.replace("OFF","ON");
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
					addRelationToInitailState(tostate);
					tostate=fromstate;
					fromstate=brotherstate;
				}
			}
			Transition newtransition=Transition.newInstance(resultStateMachine_);
			// The id is taken before the counter is advanced, so each new element gets a distinct
			// id.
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
	/**
	 * Adds an unlabelled transition from a new initial state in the same container only if no
	 * initial state already points into tostate.
	 */
	private void addRelationToInitailState(StateVertexSymbol tostate)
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
	/**
	 * Only transitions from fromstate to tostate are compared, with null treated as empty. An
	 * exact match counts as existing. With the same trigger, a bare new transition yields to an
	 * existing one that has a guard or action. A bare existing transition is relabelled with
	 * eventstr and also reported as existing, so no second arrow is drawn.
	 */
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
	/**
	 * Removes every 状態 and 処理, then one trailing 中 and then one trailing 間. For example, "待機中状態"
	 * gives "待機".
	 */
	private String cutConditionKeyword(String statename)
	{
		statename=statename.replace("状態","");
		statename=statename.replace("処理","");
		if (statename.endsWith("中")==true)	{	statename=statename.substring(0,statename.length()-1);	}
		if (statename.endsWith("間")==true)	{	statename=statename.substring(0,statename.length()-1);	}
		return statename;
	}
	/**
	 * Only the first 述語項構造 tag is read. Its third colon field must start with 動 for "verb" or 名
	 * for "noun". Any other type gives false.
	 */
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
	/**
	 * Appends each tag without its closing ">", in fixed keyword order, using the first occurrence
	 * only. For example, "<COREFER_ID:*12/13>,<EID:*27/28>" gives "<COREFER_ID:*12/13<EID:*27/28".
	 */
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
	/**
	 * Skips firstline lines and returns 99999 when the file ends first. Otherwise it copies at
	 * most knpMaxLine_ further lines and returns the count read. For example, firstline 5 on a
	 * 12-line file copies lines 6 to 10 and returns 10.
	 */
	private int copyNoBuzzFile(File basefile,File targetfile,int firstline) throws IOException  {
		String outencode=Global.getFileEncode();
		if (analyzerType_==2)
		{}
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
			// Each missing sentence gets a dummy S-ID comment line followed by EOS, numbered from
			// parselines+1 up to knpMaxLine_.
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
	/**
	 * Converts a 0-based line of the divided text to a 1-based original line. Each division before
	 * it removes divnum-1 lines. For example, currentline 6 with a division at 3 into 3 parts
	 * gives 7-2=5. Both lists must have the same length.
	 */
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
		int msgbasesize=progmsg.length();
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
		// The log is cleared on each run, and the process output is appended to it.
		cmdlog_=new File(cmdroot,"baseParseCmd.log");
		if (FileUtility.exists(cmdlog_))
		{
		FileUtility.deleteAll(cmdlog_);
		}
		int progCounter=0;
		int progressunit=100/(cutBuzzwordFileLineNum_/500+1);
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
			// exitValue throws IllegalThreadStateException while the process runs, so this polls
			// every 200 ms and raises progress by 10 up to 100. A nonzero exit appends the cabocha
			// output to the log and reports that code.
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
		// Forced to at least 1 because progress divides by linenum.
		if (linenum==0)
		{	linenum=1;	}
		String outencode=Global.getFileEncode();
		// On Windows with CABOUTF set, the cabocha output is read as UTF-8.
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
			String linesepa=System.getProperty("line.separator");
			while ((readstr=reader.readLine())!=null)
			{
				linecount++;
				progress_=linecount*100/linenum;
				// Lines starting with "# " are headers, "EOS" ends a sentence, "* " starts a
				// chunk, and anything else is a tab-separated word line.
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
					// An EOS with no chunks still adds an empty result, so there is one result per
					// sentence.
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
					// A word line before any chunk header becomes its own part. Base form and
					// reading are used only when at least 8 feature fields exist.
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
					// Punctuation and "*" never overwrite the chunk type, and a verb always sets
					// it to 動詞.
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
					// The last verb in a chunk decides whether the chunk is a predicate.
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
			// A final chunk with no EOS after it is still stored.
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
	/**
	 * A 格助詞 is mapped by its ending to a case label. A 係助詞 ending in は after a 一般, 代名詞 or サ変 chunk
	 * counts as ガ格. Otherwise the subtype is returned.
	 */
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
	/**
	 * Returns the next line trimmed, or null at end of input.
	 */
	private String readMecabSentence(BufferedReader reader) throws IOException
	{
		StringBuilder builder=new StringBuilder();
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
}
