/*
 * Routes debug messages by m_outputMode to standard error, to the file m_logfilename, or to both,
 * in the same way as DebugLog, but can also keep the file open between writes. After open,
 * fprintImpl writes through the shared writer ow_. Before open or after close, it opens the file
 * in append mode, writes and closes it on each call. File output uses the platform default
 * encoding through FileWriter and records an exception's full stack trace.
 */
package jp.co.normedex.cardion.spec.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * デバッグログ出力ユーティリティ
 */
public class DevelopLog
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

    /**
     * Writer kept open between open and close; null means each write opens its own writer.
     */
    private static PrintWriter ow_ = null;
    /** ログファイル */
    public static String m_logfilename = null;

    /**
     * ログファイルを開いたままにする
     * 開いている間は各出力でこのライタを使う
     */
    public static void open()
    {
    	// A second open while the writer exists is ignored, so the file named at the first open
    	// stays in use until close, even if m_logfilename changes. Any failure, including a null
    	// file name, leaves ow_ null, and writes then open the file per call.
    	if(ow_ == null) {
            try
            {
                // This PrintWriter has no auto-flush, so lines written through it stay buffered
                // until the buffer fills or close is called.
                ow_ = new PrintWriter(new BufferedWriter(new FileWriter(m_logfilename, true)));
            }
            catch(Exception e) { }
    	}
    }
    public static void close()
    {
    	if(ow_ != null) {
            try
            {
            	ow_.close();
            }
            catch(Exception de) { }
            // ow_ is cleared even when close fails, so a later open creates a fresh writer.
            ow_ = null;
    	}
    }
    
    /**
     * debug用出力
     * 出力モードに応じてSystem.errまたはログファイルに出力する
     * @param obj 対象オブジェクト
     */
    public static void print(Object obj)
    {
        switch(m_outputMode)
        {
            case OUTPUT_FILE:
                // As in DebugLog, the file line gets a date stamp and obj must be non-null in the
                // file modes.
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
     * In the console modes exp must be non-null, because its stack trace is printed to System.err.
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
        // Even with a writer open, a null file name or a directory path skips the write.
        if(m_logfilename == null) return;
        File nowfile = new File(m_logfilename);
        if(nowfile.isDirectory()) return;

        synchronized(lock_)
        {
            if(addDate)
            {
                SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]:");
                msg = fmt.format(new Date()) + msg;
            }
            try
            {
            	boolean needClose = false;
            	// needClose marks a writer created in this call, so only that writer is closed and
            	// the shared ow_ stays open for later calls.
            	PrintWriter ow = ow_;
            	if(ow == null) {
                    ow = new PrintWriter(new BufferedWriter(new FileWriter(m_logfilename, true)));
                    needClose = true;
            	}
                ow.println(msg);
                if (exp != null) {
                	// Unlike DebugLog, the full stack trace is written into the file.
                	exp.printStackTrace(ow);
                }
                if(needClose == true) ow.close();
            }
            catch(Exception e) { }
        }
    }
    /**
     * Static lock that keeps each message and its trace together across threads.
     */
    private static final Object lock_ = new Object();

}
