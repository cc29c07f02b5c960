/*
 * Serialises a state diagram as XML onto a caller-supplied stream. writeDiagram writes the XML
 * declaration, then a statediagram root whose children come from writeXMLElements. That method
 * walks a container's contents and dispatches each element by type to the state,
 * initial-pseudostate or transition writer, and states recurse into their own contents to give
 * nested elements. Every fragment goes through writeXMLString, which encodes it with the current
 * encoding name, appends the line separator and flushes, so each call becomes one output line.
 * Element text is escaped with escapeXMLString. idMap_ keeps one generated UUID per diagram and
 * element pair for the writer's lifetime.
 */
package jp.co.normedex.cardion.spec.io;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;

import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.model.DiagramPlate;
import jp.co.normedex.cardion.spec.model.ElementContainer;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
import jp.co.normedex.cardion.spec.model.PseudostateSymbol;
import jp.co.normedex.cardion.spec.model.RelationshipPlate;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSubregion;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.Transition;
import jp.co.normedex.cardion.spec.model.VersionedDiagram;
import jp.co.normedex.cardion.spec.model.ViewElement;

/**
 * 状態遷移図をXML形式で書き込む処理
 */
public class XMLWriter {

  /** DTDファイル識別用文字列 */
  public String m_dtdfileKey;

  /** 書き込み出力ストリーム */
  private OutputStream m_stream;

  /** エンコード名称 */
  private String m_encodename;

  /** 改行文字のバイト列 */
  private byte[] m_lsbytes;
  
  /** 要素ID変換のためのマップ */
  protected HashMap<String, String> idMap_;
  
  /**
   * コンストラクタ
   * @param stream 書き込むストリーム
   */
  public XMLWriter(OutputStream stream) {
    // The stream is flushed after each line but never closed here; the caller owns it.
    m_stream = stream;
    m_encodename = "UTF-8";
    // The separator bytes are fixed at construction in the platform default charset, independent
    // of m_encodename.
    String lineseparator = System.getProperty("line.separator");
    m_lsbytes = lineseparator.getBytes();  
    idMap_ = new HashMap<String, String>();
  }

  /**
   * DTDファイル識別キーを取得する
   * @return DTDファイル識別用文字列
   */
  public String getDTDFileKey() {
    return m_dtdfileKey;
  }

  /**
   * DTDファイル識別キーをセットする
   * @param key DTDファイル識別用文字列
   */
  public void setDTDFileKey(String key) {
    m_dtdfileKey = key;
  }

  /**
   * エンコード名称を指定する
   * @param encodename エンコード文字
   */
  public void setEncode(String encodename) {
    // Must be set before writeXMLHeader, because the header declares the encoding and every later
    // line is encoded with it; null or "" makes the header resolve a name from system properties.
    m_encodename = encodename;
  }

  /**
   * エンコード名称を取得する
   * @return エンコード文字
   */
  public String getEncode() {
    return m_encodename;
  }

  /**
   * 状態遷移図を書き込む
   * @param diagram 書き込み対象の図データ
   * @param isDeep 使用しない
   * @exception IOException 書き込み時のエラー
   */
  public void writeDiagram(VersionedDiagram diagram, boolean isDeep) throws IOException {
    // isDeep is ignored; both overloads write the same output.
    writeDiagram(diagram);
  }

  /**
   * 状態遷移図を書き込む
   * @param diagram 書き込み対象の図データ
   * @exception IOException 書き込み時のエラー
   */
  public void writeDiagram(VersionedDiagram diagram) throws IOException {
    // A null diagram writes nothing, not even the XML declaration.
    if (diagram == null) {
      return;
    }

    // 状態遷移図データとして書き込み処理実行
    writeXMLHeader();
    // The cast throws ClassCastException for any VersionedDiagram that is not a StateDiagram.
    writeStateDiagram((StateDiagram)diagram);
  }

  /**
   * 状態遷移図を書き込む
   * @param diagram 書き込み対象の図データ
   * @exception IOException 書き込み時のエラー
   */
  protected void writeStateDiagram(StateDiagram diagram) throws IOException {
    // The version name is inserted without escaping.
    writeXMLString("<statediagram version=\"" + Global.getVersionName() + "\">");

    writeXMLElements(diagram);
    writeXMLString("</statediagram>");
  }

  /**
   * 指定された図の内部構造を出力する
   * @param container 出力する要素を含む要素
   */
  public void writeXMLElements(ElementContainer container) throws IOException {
    Enumeration<ViewElement> elems = container.getContent().elements(false);
    while (elems.hasMoreElements()) {
      ViewElement element = elems.nextElement();
      writeElement(element);
    }
  }

  /**
   * 図要素を出力する
   * @param elem 図要素
   */
  public void writeElement(ViewElement elem) throws IOException {
    // Elements matching none of the three types produce no output.
    if (elem instanceof StateSymbol) {
      writeStateSymbol((StateSymbol)elem);
    }
    else if (elem instanceof InitialStateSymbol) {
      writePseudostateSymbol((InitialStateSymbol)elem, "initialstate");
    }
    else if (elem instanceof Transition) {
      writeTransition((Transition)elem);
    }
  }

  /**
   * 状態を出力する<br>
   * その内部構造も含めて書き込みを行う
   * @param elem 状態
   */
  private void writeStateSymbol(StateSymbol elem) throws IOException {
    StringBuffer outstr = new StringBuffer();

    outstr.append("<stateSymbol");
    outstr.append(" id=\"");
    outstr.append(elem.getElementID());
    outstr.append("\"");

    // The returned text is appended right after the id attribute's closing quote, so it has to
    // supply its own leading space.
    String parentstr = elem.createXMLParentID();
    if (parentstr != null) {
      outstr.append(parentstr);
    }
    outstr.append(">");
      
    writeXMLString(outstr.toString());

    outstr = new StringBuffer();
    // A name element is always written, empty when the symbol has no name text.
    outstr.append("<name>");
    if (elem.getNameDiagramText() != null) {
      String name = elem.getNameDiagramText().getString();
      if (name != null && name.length() > 0) {
        outstr.append(escapeXMLString(name));
      }
    }
    outstr.append("</name>");
    writeXMLString(outstr.toString());
    
    // Child elements are written before the closing tag, which is what nests substates inside
    // their parent in the XML.
    writeXMLElements(elem);
    writeXMLString("</stateSymbol>");
  }

  /**
   * 状態のサブリージョンを出力する
   * @param elem 状態のサブリージョン
   */
  private void writeStateSubregion(StateSubregion elem) throws IOException {
    StringBuffer outstr = new StringBuffer();

    outstr.append("<subregion id=\"");
    outstr.append(elem.getElementID());
    outstr.append("\">");
    writeXMLString(outstr.toString());

    // Only the top-left corner of the bounds is written as the position.
    Rectangle rect = elem.getBounds();
    outstr = new StringBuffer();
    outstr.append("<position x=\"");
    outstr.append(rect.x);
    outstr.append("\" y=\"");
    outstr.append(rect.y);
    outstr.append("\"/>");
    writeXMLString(outstr.toString());
    
    // Each nested subregion is written through the same method, so the recursion follows the
    // subregion tree depth first.
    Enumeration<StateSubregion> enumeration = elem.getSubregions().elements();
    while (enumeration.hasMoreElements()) {
      StateSubregion sr = enumeration.nextElement();
      writeStateSubregion(sr);
    }
  }

  /**
   * 疑似状態シンボルを出力する
   * @param elem 疑似状態シンボル
   * @param symboltag 出力するタグ名
   */
  private void writePseudostateSymbol(PseudostateSymbol elem, String symboltag) throws IOException {
    StringBuffer outstr = new StringBuffer();

    outstr.append("<");
    outstr.append(symboltag);
    outstr.append(" ");
    outstr.append(" id=\"");
    outstr.append(elem.getElementID());
    outstr.append("\"");

    String parentstr = elem.createXMLParentID();
    if (parentstr != null) {
      outstr.append(parentstr);
    }
    outstr.append(">");
      
    writeXMLString(outstr.toString());
    
    DiagramPlate plate = elem.getNamePlate();
    // The nameplate element is always written; its name child appears only when the symbol has a
    // plate.
    writeXMLString("<nameplate>");
    if (plate != null) {
      StringBuffer tmpbuf = new StringBuffer();
      tmpbuf.append("<name>");
      String nowname = plate.getString();

      if ((nowname != null) && (nowname.length() > 0)) {
        tmpbuf.append(escapeXMLString(nowname));
      }
      tmpbuf.append("</name>");
      
      writeXMLString(tmpbuf.toString());
    }

    writeXMLString("</nameplate>");
    
    outstr = new StringBuffer();
    outstr.append("</");
    outstr.append(symboltag);
    outstr.append(">");
    writeXMLString(outstr.toString());
  }

  /**
   * 遷移矢印要素を出力する
   * @param elem 遷移矢印要素
   */
  private void writeTransition(Transition elem) throws IOException {
    StringBuffer outstr = new StringBuffer();
    outstr.append("<transition ");
    outstr.append(" id=\"");
    outstr.append(elem.getElementID());
    outstr.append("\"");

    String parentstr = elem.createXMLParentID();
    if (parentstr != null) {
      outstr.append(parentstr);
    }

    outstr.append(" sourcesymbol=\"");
    // Both ends of the transition must be set, since their IDs are read without a null check.
    outstr.append(elem.getSourceState().getElementID());
    outstr.append("\"");

    outstr.append(" targetsymbol=\"");
    outstr.append(elem.getTargetState().getElementID());
    outstr.append("\"");
        
    outstr.append(">");
    writeXMLString(outstr.toString());
    
    RelationshipPlate plate = elem.getRelationshipPlate();
    if (plate != null) {
      String eventstr = plate.getString();
      // The plate's centre point is written as its position.
      Point pos = plate.getCenter();

      writeXMLString("<nameplate isMultiLine=\"yes\">");

      outstr = new StringBuffer();
      outstr.append("<name>");
      // Unlike the state name, the event text is not null-checked, and escapeXMLString needs a
      // non-null string.
      outstr.append(escapeXMLString(eventstr));
      outstr.append("</name>");
      writeXMLString(outstr.toString());

      outstr = new StringBuffer();
      outstr.append("<position x=\"");
      outstr.append(pos.x);
      outstr.append("\" y=\"");
      outstr.append(pos.y);
      outstr.append("\"/>");
      writeXMLString(outstr.toString());
    
      writeXMLString("</nameplate>");
    }
    
    writeXMLString("</transition>");
  }

  /**
   * XMLのヘッダ部分を書き込む
   * @exception IOException 書き込み時のエラー
   */
  public void writeXMLHeader() throws IOException {
    // encodename is what the header declares, while m_encodename is what writeXMLString encodes
    // with; for example, if file.encoding were MS932 on Japanese Windows, the bytes would use
    // MS932 while the header said Windows-31J.
    String encodename = m_encodename;
    if ((m_encodename == null) || (m_encodename.length() <= 0)) {
      // The resolved name is stored back into m_encodename, so later lines are encoded with it;
      // this resolution happens only when no name was set.
      m_encodename = System.getProperty("file.encoding");
      encodename = m_encodename;
      // 日本語の場合の処理
      String lang = System.getProperty("user.language");
      if (lang.equals("ja")) {
        if (Global.isWindows()) {
          encodename = "Windows-31J";
        }
        else {
          // Other names are mapped by substring: "EUC_JP" contains EUC and is declared as EUC-JP,
          // and "Shift_JIS" contains SHIFT and is declared as Windows-31J; any other name is
          // declared unchanged.
          if (m_encodename.equals("eucJP")) {
            encodename = "EUC-JP";
          }
          else {
            String tmpname = m_encodename.toUpperCase();
            if (tmpname.indexOf("EUC") != -1) {
              encodename = "EUC-JP";
            }
            else if ((tmpname.indexOf("SHIFT") != -1) || (tmpname.indexOf("WINDOWS-31J") != -1)) {
              encodename = "Windows-31J";
            }
          }
        }
      }
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append("<?xml version=\"1.0\" ");
    buffer.append("encoding=\"");
    buffer.append(encodename);
    buffer.append("\"");
    buffer.append("?>");
    writeXMLString(buffer.toString());
  }
  
  /**
   * XML形式の文字列を改行を含めてファイルに書き込む
   * @param str XML文字列
   * @exception IOException 書き込み時のエラー
   */
  public void writeXMLString(String str) throws IOException {
    try {
      // An unknown encoding name surfaces as an IOException with the message "UnknownEncoding".
      byte bytes[] = str.getBytes(m_encodename);
      m_stream.write(bytes, 0, bytes.length);
      m_stream.write(m_lsbytes, 0, m_lsbytes.length);
      // Flushing after every line means output already written stays on the stream even if a later
      // element fails.
      m_stream.flush();
    }
    catch(UnsupportedEncodingException uee) {
      throw new IOException("UnknownEncoding");
    }
  }

  /**
   * XML形式の文字列を改行を含めてファイルに書き込む
   * @param str XML文字列
   * @exception IOException 書き込み時のエラー
   */
  public void writeXMLStrings(String str) throws IOException {
    try {
      // Encodes, appends the separator and flushes exactly as writeXMLString does.
      byte bytes[] = str.getBytes(m_encodename);
      m_stream.write(bytes, 0, bytes.length);
      m_stream.write(m_lsbytes, 0, m_lsbytes.length);
      m_stream.flush();
    }
    catch(UnsupportedEncodingException uee) {
      throw new IOException("UnknownEncoding");
    }
  }

  /**
   * XML文字列を入力された文字列から作成して返却する
   * @param origstr 元となる文字列
   * @return XMLのテキストデータとする文字列
   */
  public String escapeXMLString(String origstr) {
    // origstr must be non-null. '&' is replaced in the first pass so that the references added by
    // later passes are not escaped again; if it came last, "<" would end up as "&amp;lt;".
    String tmpstr = origstr;
    
    // 特殊文字
    char keywords[] = { '&', '<', '>', '\'', '"', '\n' };
    // A newline becomes the character reference "&#10;" so the break is kept as a character.
    String exchangestr[] = { "&amp;", "&lt;", "&gt;", "&apos;", "&quot;", "&#10;" };

    for (int i=0; i < keywords.length; i++) {
      StringBuffer resultstr = new StringBuffer();
      // An empty input skips the loop on every pass and is returned empty.
      while (tmpstr.length() > 0) {
        int nowpos = tmpstr.indexOf(keywords[i]);
        if (nowpos >= 0) {
          resultstr.append(tmpstr.substring(0, nowpos));
          resultstr.append(exchangestr[i]);
          // Scanning continues after the match, so "a<b>c" becomes "a&lt;b>c" in the '<' pass and
          // "a&lt;b&gt;c" in the '>' pass.
          tmpstr = tmpstr.substring(nowpos + 1);
        }
        else {
          // 見つからない場合は最後まで
          resultstr.append(tmpstr);
          tmpstr = "";
        }
      }
      // Each pass's output becomes the next pass's input.
      tmpstr = resultstr.toString();
    }
    return tmpstr;
  }

  /**
   * 要素のID名称を作成し、変換マップに入れる
   * @param diagramId 図ID(ドメイン)
   * @param elementId 要素の一意なID
   * @return 要素IDに対応した管理IDを返却する
   */
  protected String createElementUUID(String diagramId, int elementId) {
    // The map key joins both values with a colon, so diagram "d1" and element 5 give "d1:5".
    StringBuilder builder = new StringBuilder();
    builder.append(diagramId);
    builder.append(":");
    builder.append(elementId);
    
    // 存在をチェック、ない場合は生成する
    String refID = idMap_.get(builder.toString());
    // The first request for a key generates and stores a UUID, and later requests for the same key
    // get that same value back.
    if (refID == null) {
      refID = Global.generateUUIDString();
      idMap_.put(builder.toString(), refID);
    }

    return refID;
  }

  /**
   * XMLタグに対応する文字列を書き込む
   * @param tagname タグ名
   * @param writedata 書き込み対象の文字列
   * @exception IOException 書き込み時のエラー
   */
  protected void writeStringData(String tagname, String writedata) throws IOException {
    StringBuilder outstr = new StringBuilder();
    outstr.append("<");
    outstr.append(tagname);
    outstr.append(">");

    // データがある場合
    if (writedata != null && writedata.length() > 0) {
      outstr.append(escapeXMLString(writedata));
    }
    outstr.append("</");
    outstr.append(tagname);
    outstr.append(">");
    writeXMLString(outstr.toString());
  }
}
