/*
 * Converts one state diagram into the lines of an Ada/SPARK package specification and package
 * body, holds them in two lists, and lets saveResult write them to two files. generate clears the
 * per-run state, keeps the dictionaries and parameters, and adds the headers. makeSparkCodeImpl
 * then has writeElementContainer walk the diagram depth-first, collecting state names, event
 * names, function specs and the case branches of a State_Transition procedure, and assembles them;
 * the footers close both packages. Japanese diagram names become code names by taking the first
 * entry of the dictionary list found for them, with the synonym map as fallback. generate must run
 * before saveResult, since saving only writes what the lists already hold.
 */
package jp.co.normedex.cardion.spec.analyze;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.model.DiagramPlate;
import jp.co.normedex.cardion.spec.model.ElementContainer;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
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
 * All generation state lives in instance fields, so one run's output stays in the object until the
 * next generate call clears it.
 */
public class SparkCodeGenerator {

    /**
     * Shared instance handed out by getInstance; it is public and assignable, and the constructor
     * is public too, so other instances can exist beside it.
     */
    public static SparkCodeGenerator object_ = null;

    /** デバッグモードの設定値 */
    boolean debugMode_ = false;

    /** 抽出処理結果 */
    int extractResult_ = 0;

    /**
     * Set once in the constructor and never changed; isPassedObject measures the object's age from
     * it.
     */
    private Date createDate_;

    /** インデント幅の単位設定値 */
    int indent_ = 3;

    /** コマンドログのファイル */
    File cmdlog_ = null;

    /** 行カウンタ */
    int lineCounter_;

    /** 日本語変数名の辞書 */
    HashMap<String,ArrayList<String>> dictionary_;

    /** 類義語の辞書 */
    HashMap<String,String> ruigiDictionary_;

    /** パラメーター指定の動作パラメーター */
    HashMap<String,String> parameters_;

    /** イベント型の名前ストック */
    StringBuilder eventTypeCache_;

    /** 状態型の名前ストック */
    StringBuilder stateTypeCache_;

    /** アクション型の名前ストック */
    StringBuilder actionTypeCache_;

    /** 関数仕様のストック */
    ArrayList<String> functionSpecCache_;

    /** 状態遷移の生成コード格納領域 */
    ArrayList<String> stateTransitions_;

    /** 生成コード保持用リスト(仕様部) */
    ArrayList<String> sparkCodeS_ = null;

    /** 生成コード保持用リスト(ボディー部) */
    ArrayList<String> sparkCodeB_ = null;

    /**
     * SparkCodeGeneratorのオブジェクトを取得します。
     *
     * @return SparkCodeGeneratorオブジェクト
     */
    public static SparkCodeGenerator getInstance(){

        // The shared instance is made on the first call and returned on every later one, so all
        // callers of getInstance see the same lists and result code.
        if (object_ == null){
            object_ = new SparkCodeGenerator();
        }
        return object_;
    }

    /**
     *  コンストラクタです。
     *
     */
    public SparkCodeGenerator(){
        // Only the output lists and caches are created here; dictionary_, parameters_ and
        // ruigiDictionary_ stay null until generate sets them, and the private builders
        // dereference them, so those builders only work when called from inside generate.
        createDate_ = new Date();
        sparkCodeS_ = new ArrayList<String>();
        sparkCodeB_ = new ArrayList<String>();
        eventTypeCache_ = new StringBuilder();
        stateTypeCache_ = new StringBuilder();
        actionTypeCache_ = new StringBuilder();
        functionSpecCache_ = new ArrayList<String>();
        stateTransitions_ = new ArrayList<String>();
    }

    /**
     * 要求された時間よりオブジェクトが存在する時間が長いかを返却します。
     * @param msec 既存の時間の判定時間
     * @return 指定時間より存在秒数が長ければTrue
     */
    public boolean isPassedObject(long msec){
        Date nowtime = new Date();
        // Age in milliseconds; the test is strict, so with msec 5000 an age of exactly 5000 gives
        // false and 5001 gives true.
        long difftime = nowtime.getTime() - this.createDate_.getTime();
        if (difftime > msec){
            return true;
        } else {
            return false;
        }
    }

    /***
     * 処理結果のリターンコードを取得します。
     * @return 抽出状況のリターンコード
     */
    public int getResultCode(){
        return this.extractResult_;
    }

    /**
     * 内部のフィールドを初期化します。
     */
    public void initialize(){
        // The result code is reset too, so a failed run does not mark later runs as failed.
        this.extractResult_ = 0;
        // The lists are cleared in place while the three StringBuilder caches are replaced by new
        // ones; either way each run starts from empty output.
        this.sparkCodeS_.clear();
        this.sparkCodeB_.clear();
        this.eventTypeCache_ = new StringBuilder();
        this.stateTypeCache_ = new StringBuilder();
        this.actionTypeCache_ = new StringBuilder();
        this.functionSpecCache_.clear();
        this.stateTransitions_.clear();
    }

    /**
     * SPARKに変換可能な状態遷移図のストリームを分析し、変換された英語変数名の関数リストに変更します。
     *
     * @param statemachine １つの状態遷移図オブジェクト データ
     * @param dictionary 常用語辞書データ
     * @param parameters 動作パラメータ用データ
     * @param ruigiMap 常用語の類義語辞書データ
     */
    public void generate(StateDiagram statemachine, HashMap<String,ArrayList<String>> dictionary, HashMap<String,String> parameters, HashMap<String,String> ruigiMap){

        // Fetched before the try so the catch block can format the exception message with it.
        Resource resource = Resource.getInstance();

        // 次のファイルから始める場合のためにフィールドを初期化
        this.initialize();

        // 辞書とパラメータを設定
        this.dictionary_ = dictionary;
        // The maps are kept by reference for this run's lookups; a null parameters map makes
        // makeSparkCodeImpl throw, which the catch below turns into result code 1.
        this.parameters_ = parameters;
        this.ruigiDictionary_ = ruigiMap;

        // ヘッダー部分の作成
        try{
            // Order matters: both headers must be in the lists before makeSparkCodeImpl appends
            // declarations and bodies, and the footers come last to close both packages.
            this.makeSpecHeaderPart(statemachine.getPathName());
            this.makeBodyHeaderPart(statemachine);

            // 関数仕様一覧の作成
            this.makeSparkCodeImpl(statemachine);

            // フッター部分の作成
            this.makeSpecFooterPart(statemachine.getPathName());
            this.makeBodyFooterPart(statemachine.getPathName());

        } catch (Exception de){
            // Any exception marks the run failed; the lists keep whatever was appended before the
            // failure, so saveResult would write partial packages unless the caller checks
            // getResultCode first.
            this.extractResult_ = 1;

            StringBuilder msgbuilder = new StringBuilder();
            msgbuilder.append("SPARKコード生成中にエラーが発生しました．");
            msgbuilder.append("Error code:2001"); //$NON-NLS-1$
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append(resource.getMessage("exceptionMsg",de.getMessage()));
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append("--Exception StackTrace--");
            msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
            DebugLog.println(msgbuilder.toString(), true);

            de.printStackTrace();
        }

    }

    /***
     * SPARKの成果物を保存します。
     * @param savefile 書き込みを行うスパークファイル名
     * @param savebodyfile 書き込みを行うスパークボディーファイル名
     */
    public void saveResult(File savefile, File savebodyfile){

        // 出力アクセスストリームの作成
        String outencode = Global.getFileEncode(true);

        // スパックソース部分の保存
        try {
            // The spec and body are saved in two separate try blocks, so a failure on the spec
            // still lets the body be written; both use the encoding from
            // Global.getFileEncode(true).
            OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(savefile), outencode);
            BufferedWriter bw = new BufferedWriter(oswriter);
            Iterator<String> siter = this.sparkCodeS_.iterator();
            while(siter.hasNext()){
                String linedata = siter.next();

                bw.write(linedata, 0, linedata.length());
                // newLine writes the platform line separator after every line, the last one
                // included.
                bw.newLine();
            }
            bw.close();

        } catch (Exception de) {
            // A failed write sets result code 1 and deletes the partly written spec file, so no
            // truncated package is left on disk.
            this.extractResult_ = 1;

            StringBuilder msgbuilder = new StringBuilder();
            msgbuilder.append("Error code:2002"); //$NON-NLS-1$
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append("SPARK仕様部の保存中にエラーが発生しました．");
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append("--Exception StackTrace--");
            msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
            DebugLog.println(msgbuilder.toString(), true);

            de.printStackTrace();

            // 作成掛けのファイルは削除する
            if(savefile.exists()){
                FileUtility.deleteAll(savefile);
            }
        }

        // スパックボディー部分の保存
        try {
            // Written the same way as the spec, from sparkCodeB_, and attempted even if the spec
            // save failed.
            OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(savebodyfile), outencode);
            BufferedWriter bw = new BufferedWriter(oswriter);
            Iterator<String> siter = this.sparkCodeB_.iterator();
            while(siter.hasNext()){
                String linedata = siter.next();

                bw.write(linedata, 0, linedata.length());
                bw.newLine();
            }
            bw.close();

        } catch (Exception de) {
            // On failure only the body file is deleted; a spec file saved above stays in place.
            this.extractResult_ = 1;

            StringBuilder msgbuilder = new StringBuilder();
            msgbuilder.append("Error code:2003"); //$NON-NLS-1$
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append("SPARKボディ部の保存中にエラーが発生しました．");
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append("--Exception StackTrace--");
            msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
            DebugLog.println(msgbuilder.toString(), true);

            de.printStackTrace();

            // 作成掛けのファイルは削除する
            if(savebodyfile.exists()){
                FileUtility.deleteAll(savebodyfile);
            }
        }
    }

    /**
     * SPARKの基本ヘッダ情報を作成します。
     * @param pkgname 仕様部のパッケージ名
     */
    private void makeSpecHeaderPart(String pkgname){

        // The diagram's path name is used verbatim as the package name here and in the body and
        // both footers.
        this.sparkCodeS_.add("with Ada.Integer_Text_IO;");
        this.sparkCodeS_.add("with Ada.Float_Text_IO;");
        this.sparkCodeS_.add("");
        this.sparkCodeS_.add("package "+pkgname);
        this.sparkCodeS_.add("");
        this.sparkCodeS_.add("is");
        this.sparkCodeS_.add("");
    }

    /**
     * SPARKのボディーヘッダ情報を作成します。
     * @param statemachine 出力対象となる状態遷移図オブジェクト
     */
    private void makeBodyHeaderPart(StateDiagram statemachine){
        // The body starts with the with-clause, the package body line, and then the iState and ret
        // declarations that State_Transition and the function stubs use.
        String pkgname = statemachine.getPathName();
        String usepackage = "with Ada.Text_IO;";

        this.sparkCodeB_.add("");
        this.sparkCodeB_.add("package body "+pkgname);
        this.sparkCodeB_.add("");
        this.sparkCodeB_.add("is");
        this.sparkCodeB_.add("");

        String indentstr = StringUtility.createSpaceString(indent_);
        StringBuilder builder = new StringBuilder();
        String initval = null;

        // Inserted at index 0, ahead of the blank line added first, so the body file opens with
        // the with-clause followed by an empty line; initialize cleared sparkCodeB_, so index 0 is
        // the start of the file.
        this.sparkCodeB_.add(0, usepackage);

        // iStateの追加
        builder = new StringBuilder();
        builder.append(indentstr);
        builder.append("iState    : Internal_State_Type := ");
        // The initial value of iState is chosen by the loop below.
        initval = null;

        // ボディ部で使用する、変数宣言ブロックの作成
        Enumeration<ViewElement> elems = statemachine.getContent().elements(false);
        boolean outputInitState = false;
        // Walks only the diagram's top-level elements, in order. Each StateSymbol met before an
        // initial symbol overwrites initval with its code name, and the first InitialStateSymbol
        // ends the loop with its name-plate text, mapped through the dictionary when an entry
        // exists. So with states A and B followed by an initial symbol named I, iState starts at
        // I; with no initial symbol, the last named state wins.
        while (elems.hasMoreElements()) {
            ViewElement element = elems.nextElement();
            if (element instanceof InitialStateSymbol && outputInitState == false ) {
                DiagramPlate plate = ((InitialStateSymbol) element).getNamePlate();
                if (plate != null ) {
                    initval = plate.getString();
                    ArrayList<String> codename = this.dictionary_.get(initval);
                    if ( codename != null ){
                        initval = codename.get(0);
                    }
                }
                // The loop stops here even when the initial symbol has no name plate, leaving
                // whatever value earlier states supplied.
                break;
            } else if (element instanceof StateSymbol) {
                StateSymbol nowsym = null;
                nowsym = (StateSymbol) element;

                String name = this.getEnglishStateName(nowsym);
                if ( name.length() > 0 ){
                    initval = name;
                }
            }
        }
        // If neither a state nor an initial symbol supplied a name, initval is still null and
        // StringBuilder appends the text "null".
        builder.append(initval);
        builder.append(";");
        this.sparkCodeB_.add(builder.toString());

        builder = new StringBuilder();
        builder.append(indentstr);
        // ret receives the results of the assignment lines that makeAction emits into
        // State_Transition.
        builder.append("ret       : Boolean := True;");
        this.sparkCodeB_.add(builder.toString());
        this.sparkCodeB_.add("");
    }

    /**
     * SPARKの基本フッタ情報を作成します。
     * @param pkgname 仕様部のパッケージ名
     */
    private void makeSpecFooterPart(String pkgname){
        // Closes the spec; it has to be the last spec line, after makeSparkCodeImpl has added all
        // declarations.
        this.sparkCodeS_.add("end "+pkgname + ";");
    }

    /**
     * SPARKのボディーフッタ情報を作成します。
     * @param pkgname パッケージ名
     */
    private void makeBodyFooterPart(String pkgname){
        // Closes the body, after State_Transition.
        this.sparkCodeB_.add("end "+pkgname + ";");
    }

    /**
     * Sparkの擬似関数リストを作成します。
     * @param statemachine 出力対象となる状態遷移図オブジェクト
     */
    private void makeSparkCodeImpl(StateDiagram statemachine){

        // 状態遷移の名前ストックを作成
        this.writeElementContainer(statemachine);

        // writeElementContainer has to run first, because every block below reads the caches it
        // fills.
        String indentstr = StringUtility.createSpaceString(indent_);

        // Each enumeration type is emitted only when at least one name was collected, so an empty
        // cache never produces an empty type list. The event cache is wrapped in place, so after
        // this it holds the whole declaration instead of a bare name list.
        if ( this.eventTypeCache_.length() > 0 ){
            this.eventTypeCache_.insert(0, indentstr + "type Event_Type is (");
            this.eventTypeCache_.append(");");
            this.sparkCodeS_.add(this.eventTypeCache_.toString());
        }

        if ( this.stateTypeCache_.length() > 0 ){
            StringBuilder builder = new StringBuilder();
            builder.append(indentstr);
            builder.append("type Internal_State_Type is (");
            builder.append(this.stateTypeCache_.toString());
            builder.append(");");
            this.sparkCodeS_.add(builder.toString());
        }

        if ( this.actionTypeCache_.length() > 0 ){
            StringBuilder builder = new StringBuilder();
            builder.append(indentstr);
            builder.append("type Action_State_Type is (");
            builder.append(this.actionTypeCache_.toString());
            builder.append(");");
            this.sparkCodeS_.add(builder.toString());
        }
        this.sparkCodeS_.add("");

        // 仕様部の関数仕様をストックから読み込みし、登録する。
        Iterator<String> fiter = this.functionSpecCache_.iterator();
        // Function specs appear in the order makeFuncDefStr first stored them, each indented one
        // unit.
        while ( fiter.hasNext()){
            this.sparkCodeS_.add(indentstr + fiter.next());
        }
        this.sparkCodeS_.add("");
        this.sparkCodeS_.add(indentstr + "procedure State_Transition (E : Event_Type);");

        int maxlen = 0;
        this.sparkCodeS_.add("");

        // 定数名の最大長を求める
        Iterator<String> pkiter = this.parameters_.keySet().iterator();
        // Finds the longest parameter name so that all constant declarations line up their colons.
        while ( pkiter.hasNext()){
            String nowparaname = pkiter.next();

            if (maxlen < nowparaname.length()){
                maxlen = nowparaname.length();
            }
        }

        // 変数名が最大の定数名に対し、大きい単位のインデントを作成する
        maxlen += this.indent_;
        // Pads so that indent plus name column reaches the next multiple of ten strictly above
        // indent plus longest name. With indent 3 and a longest name of 12: 15 becomes 20, minus 3
        // gives 17, so the colon sits at column 20. A longest name of 17 gives 20, then 30, then
        // 27. Names of 6 characters or fewer would give 7, which is raised to 10.
        maxlen = (maxlen / 10 + 1 ) * 10;
        maxlen -= this.indent_;
        if ( maxlen < 10 ){
            maxlen = 10;
        }

        // HashMap key order decides the order of the constant lines, not the order in which the
        // parameters were given.
        pkiter = this.parameters_.keySet().iterator();
        while ( pkiter.hasNext()){
            String nowparaname = pkiter.next();

            String nowval = this.parameters_.get(nowparaname);

            StringBuilder builder = new StringBuilder();
            builder.append(indentstr);
            builder.append(nowparaname);
            builder.append(StringUtility.createSpaceString(maxlen - nowparaname.length()));
            builder.append(": ");
            builder.append(" constant ");

            // The Ada type comes from the shape of the value text: "42" gives Integer, "-3.5"
            // Float, "TRUE" Boolean and anything else String. The value itself is written
            // unchanged after the type.
            switch ( this.checkDataType(nowval) ){
            case 1:
                builder.append(" Integer := ");
                break;
             case 2:
                builder.append(" Float   := ");
                break;
            case 3:
                builder.append(" Boolean := ");
                break;
            default:
                builder.append(" String  := ");
                break;
            }

            builder.append(nowval);
            builder.append(";");
            this.sparkCodeS_.add(builder.toString());
        }

        String deepindent = indentstr + indentstr;

        this.sparkCodeB_.add("");

        // Each cached spec gets a stub body. For "function F (X : Boolean)  return Boolean;" the
        // semicolon is removed and "is" is appended; splitting on single spaces gives "function"
        // at index 0, the name F at index 1 and the return type last.
        fiter = this.functionSpecCache_.iterator();
        while ( fiter.hasNext()){
            String funcdefpart = fiter.next();

            funcdefpart = funcdefpart.replace(";", "");

            // 関数名と戻り値型を取り出すために分割する。
            String[] parts= funcdefpart.split(" ");

            this.sparkCodeB_.add(indentstr + funcdefpart + " is");
            this.sparkCodeB_.add(indentstr + "begin");

            // Only Boolean functions get a "return True;" line; stubs with a dictionary-supplied
            // return type get an empty begin/end.
            if ( parts[parts.length-1].equals("Boolean")){
                this.sparkCodeB_.add(deepindent + "return True;");
            }

            // parts[1] is the function name because makeFuncDefStr always writes exactly one space
            // after "function".
            this.sparkCodeB_.add(indentstr + "end " + parts[1] + ";");
            this.sparkCodeB_.add("");
        }

        fiter = this.stateTransitions_.iterator();

        this.sparkCodeB_.add("");
        this.sparkCodeB_.add(indentstr + "procedure State_Transition (E : Event_Type) is");
        this.sparkCodeB_.add(indentstr + "begin");
        // The collected when-branches already carry one or more indent units of their own;
        // deepindent is added on top of those.
        this.sparkCodeB_.add(deepindent + "case iState is");

        while ( fiter.hasNext()){
            this.sparkCodeB_.add(deepindent + fiter.next());
        }

        this.sparkCodeB_.add(deepindent + "end case;");
        // After the case statement, every call prints the new value of iState through the Image
        // attribute.
        this.sparkCodeB_.add(deepindent + "Ada.Text_IO.Put_Line (Item => Internal_State_Type'Image (iState));");
        this.sparkCodeB_.add(indentstr + "end State_Transition;");
        this.sparkCodeB_.add("");

    }

    /**
     * 状態遷移の図に対して、初期状態の子状態を返します。
     *
     * @param container 元となる状態遷移図（コンテナ要素）
     * @return 初期状態の遷移先の子状態（初期状態がなければ最初の状態）
     */
    private StateSymbol searchInitialChildState(ElementContainer container){

        // The fallback is the first StateSymbol among the container's direct children; an
        // InitialStateSymbol's first transition to another vertex replaces it with that target.
        // The result is null when the container has neither, and writeStateSymbol then treats the
        // state as a plain one.
        ViewElement element;
        StateSymbol findsym = null;
        InitialStateSymbol inistate;

        Enumeration<ViewElement> elems = container.getContent().elements(false);
        while (elems.hasMoreElements()) {

            element = elems.nextElement();

            // The findsym == null test keeps later states from replacing the fallback, but an
            // initial symbol's target replaces it whatever came before.
            if (element instanceof StateSymbol && findsym == null ) {
                findsym = (StateSymbol) element;
            } else if (element instanceof InitialStateSymbol) {
                inistate = (InitialStateSymbol) element;
                // Related elements include transitions arriving at the initial symbol; their
                // target is the symbol itself and they are skipped, so the first other transition
                // gives the child. The casts assume each related element is a Transition to a
                // StateSymbol; anything else throws and ends the run through generate's catch.
                Enumeration<RelationshipElement> relelems = inistate.getRelatedElements();
                while (relelems.hasMoreElements()) {
                    RelationshipElement nowrel  = relelems.nextElement();
                    StateVertexSymbol reltarget = ((Transition) nowrel).getTargetState();
                    if ( reltarget == inistate ){
                        continue;
                    }
                    findsym = (StateSymbol) reltarget;
                    break;
                }
            }
        }
        return findsym;
    }

    /**
     * サブ状態遷移図の取り込み（状態及び遷移関係の変数名ストック）を行います。
     * @param container 元となる状態遷移図（コンテナ要素）
     */
    private void writeElementContainer(ElementContainer container){

        // Handles one container level. writeStateSymbol calls back here for each state, so nested
        // states are processed depth-first, with each state's branch added before those of its
        // children.
        ViewElement element;

        Enumeration<ViewElement> elems = container.getContent().elements(false);
        boolean outputInitState = false;
        while (elems.hasMoreElements()) {
            element = elems.nextElement();

            if (element instanceof StateSymbol) {
                this.writeStateSymbol((StateSymbol) element);
            } else if (element instanceof InitialStateSymbol && outputInitState == false ) {
                // Only the first InitialStateSymbol of a container is handled; later ones at the
                // same level are passed over.
                this.writeInitialStateSymbol((InitialStateSymbol) element);
                outputInitState = true;
            } else if (element instanceof Transition) {
                // Transitions only feed the event and function caches here; the branch code for
                // them is built from the source state in writeStateSymbol.
                this.writeTransition((Transition) element);
            }
        }
    }

    /**
     * 指定された文字列のデータ型を返します。
     * @param datastr 対象文字列データ
     * @return 「1」=数字，「2」=浮動小数，「3」=BOOLEAN，<BR>
     * 「4」=文字列・その他
     */
    private int checkDataType(String datastr){

        // nullは文字列型として扱う
        if ( datastr == null ){
            // Null is treated as a string.
            return 4;
        }

        // マイナス値は、マイナス部分を変更
        if ( datastr.startsWith("-")){
            // A leading minus is dropped before matching, so "-12" is checked as "12" and gives 1.
            datastr = datastr.substring( 1 );
        }

        // 数字型か？
        if ( datastr.matches("[0-9]+")){
            // The pattern needs at least one digit; the empty string fails every test below and
            // ends as 4.
            return 1;
        }

        // 浮動小数型か？
        if ( datastr.matches("[0-9.]+")){

            // Digits and dots count as Float only with exactly one dot: "3.14" has length 4 and
            // length 3 after the dots are removed, giving 2, while "1.2.3" loses two characters
            // and gives 4.
            int inilen = datastr.length();
            datastr = datastr.replace(".", "");
            if ( datastr.length() == inilen - 1 ){
                return 2;
            }
            else{
                return 4;
            }
        }

        // Boolean型か？
        datastr = datastr.toLowerCase();
        // The comparison is case-insensitive, so "True" and "FALSE" both give 3.
        if ( datastr.equals("true") || datastr.equals("false") ){
            return 3;
        }

        // 上記以外の場合は、文字列とみなす
        return 4;
    }

    /**
     * 状態に対応するストック登録を行います。
     * @param statesymbol 登録対象となる状態遷移図
     */
    private void writeStateSymbol(StateSymbol statesymbol){

        // A state without name text yields an empty name; it gets no type literal and no branch,
        // but its children are still visited at the end.
        String name = this.getEnglishStateName(statesymbol);

        if ( name.length() > 0 ){
            // State一覧１行目をキャッシュに登録
            if ( this.isCached(this.stateTypeCache_.toString(), name) == false ){
                if ( this.stateTypeCache_.length() > 0 ){
                    this.stateTypeCache_.append(", ");
                }
                this.stateTypeCache_.append(name);
            }

            // One indent unit here; makeSparkCodeImpl adds deepindent when it copies these lines
            // into the case statement.
            String indentstr = StringUtility.createSpaceString(1 * indent_);
            StringBuilder builder = new StringBuilder();
            builder.append(indentstr);
            builder.append("when ");
            builder.append(name);
            builder.append(" =>");
            this.stateTransitions_.add(builder.toString());

            boolean writeEvents = false;
            indentstr = StringUtility.createSpaceString(2 * indent_);
            builder = new StringBuilder();

            // サブ状態の抽出処理
            Enumeration<RelationshipElement> relelems = statesymbol.getRelatedElements();

            // 複合状態（子状態のinitial=初期状態）設定ありの場合は、見つかった子状態を設定する
            StateSymbol initchild = this.searchInitialChildState(statesymbol);
            // A composite state whose content holds any state, or an initial symbol with a
            // transition, enters that child at once: its branch assigns the child to iState, and
            // no stay-in-place assignment is added later.
            if ( initchild != null ){

                String childname = this.getEnglishStateName(initchild);
                this.stateTransitions_.add(indentstr + "iState := " + childname + ";");

                // 子状態へ遷移した場合は、自状態への代入を出さないようフラグを設定
                writeEvents = true;
            }

            // 遷移の処理
            if ( relelems.hasMoreElements() ){

                // イベントなどの存在があれば書く（但し、一つ一つではなくて最後にまとめる）
                ArrayList<String> guardbuf = new ArrayList<String>();
                ArrayList<String> casebuf = new ArrayList<String>();

                casebuf.add(indentstr + "case E is");
                String indentstr3 = StringUtility.createSpaceString(3 * indent_);
                String indentstr4 = StringUtility.createSpaceString(4 * indent_);
                String indentstr5 = StringUtility.createSpaceString(5 * indent_);

                // Every related transition that does not end at this state becomes code, so
                // transitions arriving here and self-loops are skipped and only outgoing
                // transitions to other vertices remain.
                while (relelems.hasMoreElements()) {
                    RelationshipElement nowrel = relelems.nextElement();

                    // 自己参照の場合のみ無視。
                    StateVertexSymbol reltarget = ((Transition) nowrel).getTargetState();
                    if ( reltarget == statesymbol ){
                        continue;
                    }

                    // The target is cast to StateSymbol; a transition into another kind of vertex
                    // throws and fails the whole run through generate's catch.
                    String targetstate = this.getEnglishStateName((StateSymbol)reltarget);

                    String eventname = ((Transition) nowrel).getEventString();
                    // Mapped the same way as in writeTransition, so the literal in "when X =>"
                    // matches the one declared in Event_Type. A name ending in スイッチ with no entry
                    // is retried with ON appended.
                    if ( eventname.length() > 0 ){
                        ArrayList<String> codestr = this.dictionary_.get(eventname);
                        if ( codestr != null ){
                            eventname = codestr.get(0);
                        }
                        // 「スイッチ」が見つからない場合は、「スイッチON」がないかを見る
                        else if ( eventname.endsWith("スイッチ")){
                            String tmpname = eventname + "ON";
                            codestr = this.dictionary_.get(tmpname);
                            if ( codestr != null ){
                                eventname = codestr.get(0);
                            }
                        }
                    }

                    // Transitions without an event go to guardbuf at two indent units and run on
                    // any event; transitions with an event go into the case E block, two units
                    // deeper.
                    ArrayList<String> addbuf = guardbuf;
                    String myindent1 = indentstr;
                    String myindent2 = indentstr3;

                    // イベントが存在するときだけcase文の分岐を出す
                    if ( eventname.length() > 0 ){
                        builder = new StringBuilder();
                        builder.append(indentstr3);
                        builder.append("when ");
                        builder.append(eventname);
                        builder.append(" =>");
                        casebuf.add(builder.toString());

                        addbuf = casebuf;
                        myindent1 = indentstr4;
                        myindent2 = indentstr5;
                    }

                    String guardname = ((Transition) nowrel).getGuardString();
                    String action = ((Transition) nowrel).getEffectString();

                    ArrayList<String> actions = new ArrayList<String>();

                    // アクションがある場合は代入文を作成する
                    if ( action.length() > 0 ){
                        actions = this.makeAction(action);
                    }

                    // A guard wraps the actions and the state assignment in an if block; without a
                    // guard they are emitted directly. For example, event Start with guard G and
                    // target Run gives "when Start =>", "if G then", "iState := Run;", "end if;",
                    // each at its own indent.
                    if ( guardname.length() > 0 ){

                        guardname = this.makeConditionStr(guardname);

                        // ガードの場合はif文のパターンを作成する
                        builder = new StringBuilder();
                        builder.append(myindent1);
                        builder.append("if ");
                        builder.append(guardname);
                        builder.append(" then");
                        addbuf.add(builder.toString());

                        for ( int i=0 ; i < actions.size() ; i++ ){
                            addbuf.add(myindent2 + actions.get(i));
                        }

                        // Actions come before the iState assignment inside the same block.
                        addbuf.add(myindent2 + "iState := " + targetstate + ";");

                        builder = new StringBuilder();
                        builder.append(myindent1);
                        builder.append("end if;");

                        addbuf.add(builder.toString());
                    } else {
                        for ( int i=0 ; i < actions.size() ; i++ ){
                            addbuf.add(myindent1 + actions.get(i));
                        }

                        addbuf.add(myindent1 + "iState := " + targetstate + ";");
                    }

                }

                // Event-less lines go before the case block, whatever order the transitions
                // arrived in.
                if ( guardbuf.size() > 0 ){
                    this.stateTransitions_.addAll(guardbuf);
                    writeEvents = true;
                }

                // casebuf always holds the "case E is" line, so a size above one means at least
                // one event branch exists; "when others => null;" then covers the remaining
                // events.
                if ( casebuf.size() > 1 ){
                    this.stateTransitions_.addAll(casebuf);
                    this.stateTransitions_.add(indentstr3 + "when others =>");
                    this.stateTransitions_.add(indentstr4 + "null;");
                    this.stateTransitions_.add(indentstr + "end case;");
                    writeEvents = true;
                }

            }
            // With no child entry, no event-less transition and no event branch, the state keeps
            // itself: its branch only reassigns its own name.
            if ( writeEvents == false ){
                this.stateTransitions_.add(indentstr + "iState := " + name +";");
            }
        }

        // The recursion runs last, so a composite state's own branch comes before its children's
        // branches.
        this.writeElementContainer(statesymbol);
    }

    /**
     * 対象文字列が既に検知されているものかをチェックします。
     * @param namelist 対象文字列、「,」区切り
     * @param newname 確認対象文字列
     * @return 検知されている対象ならばtrue
     */
    private boolean isCached(String namelist, String newname){
        // Null or empty input on either side gives false.
        if ( newname == null || newname.length() == 0 ){
            return false;
        }
        if ( namelist == null || namelist.length() == 0 ){
            return false;
        }

        // Entries are split on commas and trimmed, so "Idle, Run" contains "Run" but not "Ru".
        String[] names = namelist.split(",");
        for ( int i = 0 ; i < names.length ; i++ ){
            if ( newname.equals(names[i].trim())){
                return true;
            }
        }
        return false;
    }

    /**
     * 子初期状態に対応するストック登録を行います。
     * @param statesymbol 登録対象となる状態遷移図
     */
    private void writeInitialStateSymbol(InitialStateSymbol statesymbol){

        // 状態遷移コードの親属性がversionedではない場合は無視する
        if (!(statesymbol.getContainer() instanceof VersionedDiagram)) {
            // Initial symbols inside a composite state are skipped here; their target is used
            // through searchInitialChildState instead.
            return;
        }
        String name = null;

        // Without a name plate, nothing is emitted for the initial symbol.
        DiagramPlate plate = statesymbol.getNamePlate();
        if (plate != null) {
            name = plate.getString();
            // The direct dictionary entry is tried first, then the synonym map's word is looked up
            // in the dictionary; if both miss, the plate text is used as it stands.
            ArrayList<String> codename = this.dictionary_.get(name);
            if ( codename != null ){
                name = codename.get(0);
            } else {
                String ruigi = this.ruigiDictionary_.get(name);
                if ( ruigi != null ){
                    codename = this.dictionary_.get(ruigi);
                    if ( codename != null ){
                        name = codename.get(0);
                    }
                }
            }

            // State一覧１行目をキャッシュに登録
            if ( this.isCached(this.stateTypeCache_.toString(), name) == false ){
                // The initial symbol's name also joins Internal_State_Type, because its branch
                // needs iState to be able to hold it.
                if ( this.stateTypeCache_.length() > 0 ){
                    this.stateTypeCache_.append(", ");
                }
                this.stateTypeCache_.append(name);
            }

            String indentstr = StringUtility.createSpaceString(1 * indent_);
            StringBuilder builder = new StringBuilder();
            builder.append(indentstr);
            builder.append("when ");
            builder.append(name);
            builder.append(" =>");
            // Branch for the pseudo-state: on any event it moves iState to the target of its first
            // outgoing transition.
            this.stateTransitions_.add(builder.toString());

            indentstr = StringUtility.createSpaceString(2 * indent_);
            builder = new StringBuilder();

            // サブ状態の抽出処理
            Enumeration<RelationshipElement> relelems = statesymbol.getRelatedElements();

            // 初期状態からの遷移は、１つのみの想定。
            while (relelems.hasMoreElements()) {
                // Incoming transitions, whose target is the initial symbol itself, are skipped;
                // the first other one is used and the loop stops.
                RelationshipElement nowrel = relelems.nextElement();

                // 自己参照の場合のみ無視
                StateVertexSymbol reltarget = ((Transition) nowrel).getTargetState();
                if ( reltarget == statesymbol ){
                    continue;
                }

                String targetstate = this.getEnglishStateName((StateSymbol)reltarget);
                this.stateTransitions_.add(indentstr + "iState := " + targetstate + ";");
                break;
            }
        }
    }

    /***
     * 現在の状態の英語ワードを返す
     * @param nowsym 状態の作図部品
     * @return 状態の英語名（辞書に見つからない場合は元の名前）
     */
    private String getEnglishStateName(StateSymbol nowsym){
        // Returns the empty string when the state has no name text; callers test the length before
        // using the result.
        String name = "";
        if (nowsym.getNameDiagramText() != null) {
            name = nowsym.getNameDiagramText().getString();

            // Lookup order: the name, then the name with 状態 appended unless it already ends that
            // way; next the synonym map for the name, or for the name with 状態 appended; and
            // finally the dictionary entry for that synonym. The first element of the first list
            // found is returned, and if every lookup misses, the diagram text itself is returned.
            ArrayList<String> codename = this.dictionary_.get(name);
            if ( codename == null && name.endsWith("状態") == false ){
                String tmpname = name + "状態";
                codename = this.dictionary_.get(tmpname);
            }
            if ( codename != null ){
                name = codename.get(0);
            } else {
                String ruigi = this.ruigiDictionary_.get(name);
                if ( ruigi == null ){
                    String tmpname = name + "状態";
                    ruigi = this.ruigiDictionary_.get(tmpname);
                }

                if ( ruigi != null ){
                    codename = this.dictionary_.get(ruigi);
                    if ( codename != null ){
                        name = codename.get(0);
                    }
                }
            }
        }
        return name ;
    }

    /**
     * 遷移事象のSparkコードストック登録を行います。
     * @param transition 遷移を表す矢印シンボル
     */
    private void writeTransition(Transition transition){

        // Collects names only; no code lines come from here.
        String eventStr = transition.getEventString();
        String guardStr = transition.getGuardString();
        String actionStr = transition.getEffectString();

        // Event names go through the same mapping as in writeStateSymbol, so the declared literal
        // and the case branch match.
        if ( eventStr.length() > 0 ){
            ArrayList<String> codestr = this.dictionary_.get(eventStr);
            if ( codestr != null ){
                eventStr = codestr.get(0);
            }
            // 「スイッチ」が見つからない場合は、「スイッチON」がないかを見る
            else if ( eventStr.endsWith("スイッチ")){
                String tmpstr = eventStr + "ON";
                codestr = this.dictionary_.get(tmpstr);
                if ( codestr != null ){
                    eventStr = codestr.get(0);
                }
            }

            // existEventCache compares against each comma-separated entry, so an event used on
            // several transitions is declared once.
            if (existEventCache(eventStr) == false ){
                if ( this.eventTypeCache_.length() > 0 ){
                    this.eventTypeCache_.append(", ");
                }
                this.eventTypeCache_.append(eventStr);
            }
        }

        if ( guardStr.length() > 0 ){
            //この関数の中で、ストック設定を行う
            this.makeFuncDefStr(guardStr);
        }

        // Action operands go through the same spec builder as guards, so each one gets a function
        // declaration under its mapped name.
        if ( actionStr.length() > 0 ){
            // アクションもガードと同じメソッドで登録する
            this.makeFuncDefStr(actionStr);
        }
    }

    /**
     * ガードで指定されている仕様の場合、擬似関数の定義行を作成します。
     * @param instr ガード名ではなく、ガードの定義そのもの
     */
    private void makeFuncDefStr(String instr){
        String nowstr;
        ArrayList<String> codestr;
        String funcdefstr;

        // Same split as makeConditionStr: "and" first, then "or", on literal substrings. Each
        // operand becomes one function spec.
        String[] parts = instr.split("and");
        // For example, "Aあり or !B" gives the two operands "Aあり" and "!B".
        for ( int i = 0 ; i < parts.length ; i++ ){
            String[] subparts = parts[i].split("or");
            for ( int j = 0 ; j < subparts.length ; j++ ){
                nowstr = subparts[j].trim();

                String chkstr = nowstr;
                // The あり/なし suffix is stripped for the lookup but still checked on nowstr below,
                // where it adds the Boolean parameter.
                if ( chkstr.endsWith("あり") || chkstr.endsWith("なし")){
                    chkstr = chkstr.substring(0, chkstr.length() - 2);
                }

                // Negation is dropped because a negated use needs the same declaration;
                // makeConditionStr renders the not.
                if ( chkstr.startsWith("!") ){
                    chkstr = chkstr.substring(1);
                }

                // The direct lookup comes first, then a retry with 条件 appended. When the name
                // already ends in 条件 and misses, or both lookups miss, the raw text becomes the
                // function name and codestr stays null.
                codestr = this.dictionary_.get(chkstr);
                if ( codestr != null ){
                    chkstr = codestr.get(0);
                }
                else if ( chkstr.endsWith("条件") == false ){
                    chkstr += "条件";
                    codestr = this.dictionary_.get(chkstr);
                    if ( codestr != null ){
                        chkstr = codestr.get(0);
                    }
                }

                funcdefstr = "function " + chkstr;

                // パラメータを使う関数の場合
                if ( nowstr.endsWith("あり") || nowstr.endsWith("なし")){
                    funcdefstr += " (X : Boolean) ";
                }

                // 辞書に型が指定されている場合は、その型を戻り値にする
                if ( codestr != null && codestr.size() >= 3 ){
                    funcdefstr += " return " + codestr.get(2) + ";";
                } else {
                    funcdefstr += " return Boolean;";
                }

                // まだないストックの場合は、追記する
                if ( this.functionSpecCache_.contains(funcdefstr) == false ){
                    // Duplicates are detected by exact text, so the same name with and without the
                    // parameter gives two specs.
                    this.functionSpecCache_.add(funcdefstr);
                }
            }
        }
    }

    /**
     * イベント名が既に登録されているかをチェックします。
     * @param newevent 新たなイベント名
     * @return すでに存在する時はtrue
     */
    public boolean existEventCache(String newevent){

        // An empty cache means no event has been seen yet; otherwise the cache is split on commas
        // and trimmed, as in isCached.
        if ( eventTypeCache_.length() == 0 ){
            return false;
        }
        String check = eventTypeCache_.toString();
        String[] elist = check.split(",");
        for ( int i = 0; i < elist.length ; i++){
            String anchor = elist[i].trim();
            if ( newevent.equals(anchor) ){
                return true;
            }
        }
        return false;
    }

    /**
     * アクション名が既に登録されているかをチェックします。
     * @param newaction 新たなアクション名
     * @return すでに存在する時はtrue
     */
    public boolean existActionCache(String newaction){

        if ( this.actionTypeCache_.length() == 0 ){
            return false;
        }
        String check = this.actionTypeCache_.toString();
        String[] alist = check.split(",");
        for ( int i = 0 ; i < alist.length; i++ ){
            String anchor = alist[i].trim();
            if ( newaction.equals(anchor) ){
                return true;
            }
        }
        return false;
    }

    /**
     * ガードで指定されている仕様の場合、SPARKのif文の条件式に変換します。
     * @param instr ガード名ではなく、ガードの定義そのもの
     * @return 出力結果文字列
     */
    private String makeConditionStr(String instr){
        String nowstr;
        ArrayList<String> codestr;

        StringBuilder builder = new StringBuilder();

        // Splits on "and" first and then on "or", and rejoins the operands with the same words in
        // the same order, so the output keeps the text's left-to-right sequence. If the dictionary
        // maps P to Pc and Q to Qc, "Pあり and !Q" becomes "Pc (true)  and  not Qc".
        String[] parts = instr.split("and");
        for ( int i = 0 ; i < parts.length ; i++ ){
            String[] subparts = parts[i].split("or");
            for ( int j = 0 ; j < subparts.length ; j++ ){
                nowstr = subparts[j].trim();

                String chkstr = nowstr;
                String prefix = "";
                if ( chkstr.endsWith("あり") || chkstr.endsWith("なし")){
                    chkstr = chkstr.substring(0, chkstr.length()-2);
                }


                if ( chkstr.startsWith("!") ){
                    chkstr = chkstr.substring(1);
                    prefix = " not ";
                }

                // Same lookup as in makeFuncDefStr, so the name in the condition matches the
                // declared function.
                codestr = this.dictionary_.get(chkstr);
                if ( codestr != null ){
                    chkstr = codestr.get(0);
                }
                else if ( chkstr.endsWith("条件") == false ){
                    chkstr += "条件";
                    codestr = this.dictionary_.get(chkstr);
                    if ( codestr != null ){
                        chkstr = codestr.get(0);
                    }
                }

                // The name is followed by " (true) " for an あり operand or " (false) " for なし,
                // matching the X parameter declared for such functions.
                builder.append(prefix + chkstr);


                // パラメータを使う関数の場合
                if ( nowstr.endsWith("あり"))
                    builder.append(" (true) ");
                if ( nowstr.endsWith("なし")){
                    builder.append(" (false) ");
                }

                // Separators go only between operands, never after the last one.
                if ( j < subparts.length - 1 ){
                    builder.append(" or ");
                }
            }
            if ( i < parts.length - 1 ){
                builder.append(" and ");
            }

        }
        return builder.toString();
    }

    /**
     * アクションに対応する代入文を辞書から作成します。<br>
     * 「and」で複数アクションを展開しています。
     * @param action 対象アクション文字列
     * @return 作成した代入文のリスト
     */
    private ArrayList<String> makeAction(String action){

        String chkstr;
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> codestr;

        // Each "and" operand is trimmed with trimWithMultiSpace and must match a dictionary key
        // exactly. Operands with no entry add nothing, so an action with no known words yields an
        // empty list and only the state assignment is emitted.
        String[] parts = action.split("and");
        for ( int i = 0 ; i < parts.length ; i++ ){

            chkstr = StringUtility.trimWithMultiSpace(parts[i]);

            codestr = this.dictionary_.get(chkstr);
            if ( codestr != null ){
                // Each known action becomes an assignment to ret, the Boolean declared in the body
                // header, using the first entry of the action's dictionary list.
                result.add("ret := " + codestr.get(0) + ";");
            }
        }
        return result;
    }

    /**
     * エラーメッセージを表示します。
     * @param readstr 読み込んだ文字列
     * @param lineno エラー行の行番号
     * @return エラー状態(true/false)
     */
    private boolean showErrorMsg(String readstr, int lineno){
        boolean result = false;

        return result;
    }
}
