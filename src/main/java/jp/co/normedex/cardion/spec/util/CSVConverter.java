/*
 * Converts between an array of fields and one comma-separated line, where a field holding a comma
 * or a double quote is wrapped in quotes and its inner quotes are doubled. stringsToCSV quotes
 * each field through addDoubleQuote and joins them with commas. csvToStrings splits on commas,
 * joins back the pieces of a quoted field that a comma cut apart, and unquotes each field through
 * delDoubleQuote. For example, the fields a, x,y and q"r become a,"x,y","q""r", which splits back
 * to the same three values.
 */
package jp.co.normedex.cardion.spec.util;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CSV文字列を操作するためのユーティリティクラス
 * ※ ダブルクォートは重ねることでエスケープする
 */
public class CSVConverter
{

    /**
     * 連結された項目(配列)をCSV文字列に変換する
     *
     * @param items 項目群(配列)
     * @return CSV文字列
     */
    public static String stringsToCSV(String[] items)
    {
        // A null or empty array gives the empty string, as does an array holding one empty field.
        // Each element must be non-null, because addDoubleQuote calls indexOf on it.
        if(items != null && items.length > 0)
        {
            StringBuffer csvstr = new StringBuffer();
            csvstr.append(CSVConverter.addDoubleQuote(items[0]));
            for(int i=1;i<items.length;i++)
            {
                csvstr.append(',');
                csvstr.append(CSVConverter.addDoubleQuote(items[i]));
            }

            return csvstr.toString();
        }

        return "";
    }

    /**
     * CSV文字列より各項目に分割する
     *
     * @param csvstr CSV文字列
     * @return 項目群(配列)
     */
    public static String[] csvToStrings(String csvstr)
    {
        // Null or empty input returns null, not an empty array, so a line made from a single empty
        // field does not split back to one field.
        if(csvstr != null && csvstr.length() > 0)
        {
            // Commas are returned as tokens too. A lone "," token met here stands for an empty
            // field, since the comma that ends a non-empty field is consumed after that field is
            // stored.
            StringTokenizer tok = new StringTokenizer(csvstr, ",", true);
            Vector tokens = new Vector();
            while(tok.hasMoreTokens())
            {
                String tmpstr = tok.nextToken();
                if(tmpstr.equals(","))
                {
                    tokens.addElement("");
                }
                else
                {
                    // Count the run of quotes at each end of the token; for the token "x the head
                    // count is 1 and the tail count is 0.
                    int headdqnum = 0;
                    int taildqnum = 0;
                    for(int i=0;i<tmpstr.length();i++)
                    {
                        if(tmpstr.charAt(i) == '"')
                        {
                            headdqnum++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    for(int i=tmpstr.length()-1;0<=i;i--)
                    {
                        if(tmpstr.charAt(i) == '"')
                        {
                            taildqnum++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    // If a token opens with an odd run of quotes and does not end in an odd run,
                    // it is a quoted field cut by a comma inside it. A token made only of an odd
                    // run of quotes opens such a field too, as for the value ",x".
                    if(0 < headdqnum && (headdqnum == tmpstr.length() || (taildqnum % 2) == 0) && (headdqnum % 2) == 1)
                    {
                        // Append the following tokens, commas included, until one ends in an odd
                        // run of quotes. With a,"x,y",z the pieces "x and , and y" join into
                        // "x,y".
                        while(tok.hasMoreTokens())
                        {
                            String substr = tok.nextToken();
                            tmpstr += substr;
                            taildqnum = 0;
                            for(int i=substr.length()-1;0<=i;i--)
                            {
                                if(substr.charAt(i) == '"')
                                {
                                    taildqnum++;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            if( (taildqnum % 2) == 1)
                            {
                                break;
                            }
                        }
                        // The first and last characters are cut by position, and delDoubleQuote is
                        // then applied to the inside.
                        tokens.addElement(CSVConverter.delDoubleQuote(tmpstr.substring(1,tmpstr.length()-1)));
                    }
                    else
                    {
                        // The field was not split. delDoubleQuote removes a surrounding pair of
                        // quotes when both ends are quotes, and turns each doubled quote into one.
                        tokens.addElement(CSVConverter.delDoubleQuote(tmpstr));
                    }
                    // Skip the comma after this field so it is not read as an empty field of its
                    // own.
                    if(tok.hasMoreElements())
                    {
                        tok.nextElement(); //セパレータ文字の読み捨て
                    }
                }
            }
            // A trailing comma has no token after it, so its empty last field is added here; a,
            // gives a and "".
            if(csvstr.charAt(csvstr.length()-1) == ',')
            {
                tokens.addElement("");
            }

            String[] items = new String[tokens.size()];
            int count = 0;
            for(Enumeration e = tokens.elements();e.hasMoreElements();)
            {
                items[count++] = (String)e.nextElement();
            }

            return items;
        }

        return null;
    }

    /**
     * 文字列中にダブルクォート文字を付加する
     *
     * @param basestr 対象文字列
     * @return 編集後の文字列
     */
    public static String addDoubleQuote(String basestr)
    {
        StringBuffer newstr = new StringBuffer();
        if(basestr.indexOf('"') != -1 || basestr.indexOf(',') != -1)
        {
            newstr.append('"');
        }
        StringTokenizer tok = new StringTokenizer(basestr, "\"", true);
        while(tok.hasMoreTokens())
        {
            newstr.append(tok.nextToken());
            // Only a quote token leaves a quote at the end of the buffer, so each input quote is
            // written twice: a"b becomes "a""b".
            if(newstr.charAt(newstr.length()-1) == '"')
            {
                newstr.append('"');
            }
        }
        if(basestr.indexOf('"') != -1 || basestr.indexOf(',') != -1)
        {
            newstr.append('"');
        }

        return newstr.toString();
    }

    /**
     * 文字列中のダブルクォート文字を取り除く
     *
     * @param basestr 対象文字列
     * @return 編集後の文字列
     */
    public static String delDoubleQuote(String basestr)
    {
        String tmpstr = basestr;
        // basestr must be non-empty because charAt(0) is read first.
        if(basestr.charAt(0) == '"' && basestr.charAt(basestr.length() - 1) == '"')
        {
            tmpstr = basestr.substring(1, basestr.length() - 1);
        }

        StringBuffer newstr = new StringBuffer();
        int prevtop = 0;
        int toppos = 0;
        // Each doubled quote keeps its first quote. For a""b the pair is found at index 1, a" is
        // kept, scanning resumes at index 3, and the result is a"b.
        while( (toppos = tmpstr.indexOf("\"\"", prevtop)) != -1)
        {
            newstr.append(tmpstr.substring(prevtop, toppos + 1));
            prevtop = toppos + 2;
        }
        newstr.append(tmpstr.substring(prevtop, tmpstr.length()));

        return newstr.toString();
    }

}
