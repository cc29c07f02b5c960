/*
 * Writes debug messages to standard error, to a log file, or to both, as chosen by the static
 * m_outputMode, with m_logfilename naming the file. print and println follow the mode, while
 * fprint and fprintln write only when the mode includes the file. Every file write goes through
 * fprintImpl, which opens, appends to and closes the file within one call under a shared lock.
 * rotation shifts numbered copies of the log under the same lock, and makeLoggedExceptionInfo
 * builds the short exception summary written to the file.
 */
package jp.co.normedex.cardion.spec.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.normedex.cardion.spec.Global;

/**
 * デバッグログ出力ユーティリティ
 */
public class DebugLog
{
    /** 出力無し */
    public static final int NO_OUTPUT     = 0;
    /** ファイル出力 */
    public static final int OUTPUT_FILE    = 1;
    /** コンソール出力 */
    public static final int OUTPUT_CONSOLE = 2;
    /** ファイル／コンソール出力 */
    public static final int OUTPUT_ALL     = 3;

    /** 出力モード */
    public static int m_outputMode = NO_OUTPUT;

    /** ログファイル */
    public static String m_logfilename = null;

    /**
     * debug用出力
     * 出力モードに応じてSystem.errまたはログファイルに出力する
     * @param obj 対象オブジェクト
     */
    public static void print(Object obj)
    {
        // NO_OUTPUT, or any value outside the constants, matches no case and writes nothing. In
        // the file modes obj must be non-null because toString is called on it, while the console
        // branch prints a null obj as the text null.
        switch(m_outputMode)
        {
            case OUTPUT_FILE:
                // print always stamps the file line with the date, whereas println(msg) passes
                // false.
                fprintImpl(obj.toString(), true);
                break;
            case OUTPUT_CONSOLE:
                System.err.print(obj);
                System.err.print("\n");
                System.err.flush();
                break;
            case OUTPUT_ALL:
                System.err.print(obj);
                System.err.print("\n");
                System.err.flush();
                fprintImpl(obj.toString(), true);
                break;
        }
    }

    /**
     * debug用出力
     * 出力モードに応じてSystem.errまたはログファイルに出力する
     * @param msg 出力文字列
     */
    public static void println(String msg)
    {
        println(msg, false);
    }
    public static void println(String msg, Exception exp)
    {
        println(msg, exp, false);
    }

    /**
     * debug用出力
     * 出力モードに応じてSystem.errまたはログファイルに出力する
     * @param msg 出力文字列
     */
    public static void println(String msg, boolean addDate)
    {
        switch(m_outputMode)
        {
            case OUTPUT_FILE:
                fprintImpl(msg, addDate);
                break;
            case OUTPUT_CONSOLE:
                System.err.println(msg);
                System.err.flush();
                break;
            case OUTPUT_ALL:
                System.err.println(msg);
                System.err.flush();
                fprintImpl(msg, addDate);
                break;
        }
    }
    /**
     * In the console modes exp must be non-null, and its full stack trace goes to System.err. The
     * file receives only the summary from makeLoggedExceptionInfo.
     */
    public static void println(String msg, Exception exp, boolean addDate)
    {
        switch(m_outputMode)
        {
            case OUTPUT_FILE:
                fprintImpl(msg, exp, addDate);
                break;
            case OUTPUT_CONSOLE:
                System.err.println(msg);
                exp.printStackTrace();
                System.err.flush();
                break;
            case OUTPUT_ALL:
                System.err.println(msg);
                exp.printStackTrace();
                System.err.flush();
                fprintImpl(msg, exp, addDate);
                break;
        }
    }

    /**
     * ファイル出力（デバッグ用）
     * ログファイルに出力する
     *
     * @param obj 対象オブジェクト
     */
    public static void fprint(Object obj)
    {
        switch(m_outputMode)
        {
            case OUTPUT_FILE:
            case OUTPUT_ALL:
                // String.valueOf writes a null obj as the text null, where print would need a
                // non-null object in this mode.
                fprintImpl(String.valueOf(obj), false);
                break;
        }
    }

    /**
     * ファイル出力（デバッグ用）
     * ログファイルに出力する
     *
     * @param msg 出力文字列
     */
    public static void fprintln(String msg)
    {
        switch(m_outputMode)
        {
            case OUTPUT_FILE:
            case OUTPUT_ALL:
                fprintImpl(msg, false);
                break;
        }
    }


    /**
     * ファイル出力（デバッグ用）の実装部
     *
     * @param msg 出力文字列
     */
    private static void fprintImpl(String msg, boolean addDate)
    {
        fprintImpl(msg, null, addDate);
    }

    private static void fprintImpl(String msg, Exception exp, boolean addDate)
    {
        // With no file name, or a name that is a directory, every file write silently does
        // nothing.
        if(m_logfilename == null) return;
        File nowfile = new File(m_logfilename);
        if(nowfile.isDirectory()) return;

        // The lock keeps whole messages from different threads apart and is shared with rotation,
        // so no write lands while files are being renamed.
        synchronized(lock_)
        {
            if(addDate)
            {
                SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]:");
                msg = fmt.format(new Date()) + msg;
            }
            try
            {
                // The file is created if absent and appended in the encoding from
                // Global.getFileEncode(true). Any exception is swallowed, so a failed write does
                // not reach the caller.
                PrintWriter ow = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                		FileUtility.createOutputStream(new File(m_logfilename), 
                				StandardOpenOption.CREATE, StandardOpenOption.APPEND), 
                				Global.getFileEncode(true))));
                ow.println(msg);
                if (exp != null) {
                	ow.println(makeLoggedExceptionInfo(exp));
                }
                // Closing flushes the BufferedWriter, so the text reaches the file here.
                ow.close();
            }
            catch(Exception e) { }
        }
    }
    /**
     * Static lock shared by fprintImpl and rotation.
     */
    private static final Object lock_ = new Object();

    /**
     * ファイル出力履歴のローテーション（デバッグ用）
     * SpecLog → SpecLog1 → … → SpecLog5 の順にずらし、最古のものを削除する
     *
     */
    public static void rotation()
    {
        if(m_logfilename == null) return;
        // Rotation runs only when a file name is set and the mode writes to the file.
        if(m_outputMode == NO_OUTPUT || m_outputMode == OUTPUT_CONSOLE) return;
        
        synchronized(lock_)
        {
            File file = new File(m_logfilename);
            String basename = file.getName();
            File workdir = file.getParentFile();

            // Names are formed by replacing SpecLog in the file name, so SpecLog.txt yields
            // SpecLog5.txt; the name must contain SpecLog for the copies to differ from the
            // current file. Deleting this oldest copy first frees the name that SpecLog4 is
            // renamed to.
            File lastfile = new File(  workdir, basename.replace("SpecLog", "SpecLog5") );
            if(lastfile.exists()) {
            	FileUtility.deleteAll(lastfile);
            }
            
            File tofile = null;
            // Renames run from oldest to newest so each target is already free. tofile starts at
            // SpecLog5 and then takes each source in turn: SpecLog4 goes to SpecLog5, SpecLog3 to
            // SpecLog4, and finally SpecLog to SpecLog1. tokey matters only on the first pass.
            for(int i=4;i>=0;i--) {
                String fromkey = "SpecLog";
                if(i != 0) fromkey = "SpecLog" + i;
                String tokey   = "SpecLog" + (i+1);
                if(tofile == null) {
                	tofile = new File(workdir, basename.replace("SpecLog", tokey));
                }
                
                File fromfile = new File(workdir, basename.replace("SpecLog", fromkey));
                FileUtility.rename(fromfile, tofile);
                tofile = fromfile;
            }
            
        }
    }
    
    /** 例外情報作成 */
    public static String makeLoggedExceptionInfo(Throwable exp) {

    	final StringBuilder builder = new StringBuilder();
    	final String expmsg = exp.getMessage();
    	// The summary begins with a line separator, so after the message's own println in
    	// fprintImpl it appears below a blank line.
    	builder.append(System.getProperty("line.separator"));
    	builder.append("    エラー詳細[");
    	// A null or empty message is replaced by toString, which gives at least the exception's
    	// class name.
    	if (expmsg != null && expmsg.length() > 0) {
    		builder.append(expmsg);
    	} else {
    		builder.append(exp.toString());
    	}
    	builder.append("]");
    	
    	final StackTraceElement[] explist = exp.getStackTrace();
    	// The location part appears only when the trace has more than one frame; otherwise only
    	// the message part is returned.
    	if (explist.length > 1) {
    		builder.append(System.getProperty("line.separator"));
    		builder.append("    発生個所[");
    		String nowinfo = explist[0].toString();
    		builder.append(nowinfo);
    		// If the throwing frame lies outside the package prefix this class lives under, the
    		// first deeper frame inside it is added on its own line. If no such frame is found,
    		// the line break is still added before the closing bracket.
    		if (!nowinfo.contains("jp.co.normedex")) {
    			builder.append(System.getProperty("line.separator"));
    			for (int i=1; i<explist.length; i++) {
    				nowinfo = explist[i].toString();
    				if (nowinfo.contains("jp.co.normedex")) {
    					builder.append("        at ");
    					builder.append(nowinfo);
    					break;
    				}
    			}
    		}
    		builder.append("]");
    	}
    	
    	return builder.toString();
    }

}
