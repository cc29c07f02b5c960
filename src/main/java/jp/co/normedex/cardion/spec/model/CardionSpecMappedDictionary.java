/*
 * Extends the word dictionary so each word carries a second string, held in a hash map beside the
 * ordered word list. The two-argument addWord and deleteWord update both structures together, and
 * isExists and getValue look only at the map. clone, replace and clear handle the map as well as
 * the list. replaceWhitespace normalises the stored values, and toXML writes each entry with its
 * paired value.
 */
package jp.co.normedex.cardion.spec.model;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.util.StringUtility;

public class CardionSpecMappedDictionary extends CardionSpecDictionary{

	
	
	HashMap<String, String> wordsMap_;
	
	
	public CardionSpecMappedDictionary(String name , int type){
		
		this(name , type , false);
	}
	
	
	
	public CardionSpecMappedDictionary(String name , int type , boolean newdict){
		super(name ,type ,newdict);
		
		wordsMap_ = new HashMap<String, String>();

	}
	
	
	public boolean addWord(String word , String flickwords){
		
		if((word == null) || (flickwords == null)){
			return false;
		}

		// An existing word keeps its place in the list and only its paired value is replaced; any
		// non-null pair returns true.
		if(words_.contains(word)){
		} else {
			words_.add(word);
		}
		
		
		wordsMap_.put(word, flickwords);
		
		return true;	
	}
	

	public void deleteWord(String word){
		words_.remove(word);
		wordsMap_.remove(word);
	}
	
	
	
	/**
	 * This checks the map, so a word added through the inherited one-argument addWord, which
	 * reaches only the list, is not reported.
	 */
	public boolean isExists (String word) {
		return(wordsMap_.containsKey(word));	
	}
	
	/**
	 * This is the live map, so changes made through it act on the dictionary directly.
	 */
	public HashMap<String, String> getWordsMap(){
		return wordsMap_;	
	}
	
	public String getValue(String word){
		return wordsMap_.get(word);	
	}
	
	public void replaceWhitespace(){
		
		String nowkey;
		String nowval;
		
		Iterator <String> kiter = wordsMap_.keySet().iterator();
		while(kiter.hasNext()){
			
			nowkey = kiter.next();
			nowval = wordsMap_.get(nowkey);

			// Runs of spaces and tabs become one ideographic space, and line breaks are dropped:
			// "a \t b\r\nc" becomes a, an ideographic space, then bc. Putting the value back under
			// an existing key is not a structural change, so the key iteration stays valid.
			nowval = nowval.replaceAll("[ \t]+", "\u3000");
			nowval = nowval.replaceAll("\r\n", "");
			nowval = nowval.replaceAll("\n", "");
			nowval = nowval.replaceAll("\r", "");

			wordsMap_.put(nowkey, nowval);
 		}		
		
	}
	
	
	public void clear(){
		wordsMap_.clear();
		words_.clear();	
	}
	
	public void replace(CardionSpecDictionary basedict){
		editable_ = basedict.editable_;
		wordsMap_.clear();
		words_.clear();
		
		// The argument must be a CardionSpecMappedDictionary, since its map is read through a
		// cast; the entry count is printed to standard output.
		System.out.println(" replace() base dict has[" +  ((CardionSpecMappedDictionary)basedict).wordsMap_.size() + "] word");
		wordsMap_.putAll(((CardionSpecMappedDictionary)basedict).wordsMap_);
		words_.addAll(basedict.words_);	
		changed_  = false;
	}
	
	public Object clone() {
		// super.clone already gives a new word list; the map is rebuilt here so the clone's
		// entries can change on their own.
		CardionSpecMappedDictionary clone_   = (CardionSpecMappedDictionary)super.clone();
		HashMap <String , String > nowMap    = new HashMap <String , String>();
		clone_.wordsMap_ = nowMap;
        
        String nowkey,nowval;
		Iterator <String> kiter = wordsMap_.keySet().iterator();
		while(kiter.hasNext()){
			nowkey = kiter.next();
			nowval = wordsMap_.get(nowkey);
			clone_.wordsMap_.put(new String (nowkey) , new String (nowval));
 		}
        
        return clone_;
	}
	
	public String toXML() {
	    StringBuilder builder = new StringBuilder();

	    builder.append("<dictionary id=\"");
	    builder.append(id_);
	    builder.append("\"");
	    
	    builder.append(" name=\"");
	    builder.append(StringUtility.escapeXMLString(name_));
	    builder.append("\"");
	    
	    builder.append(" type=\"");
	    builder.append(type_);
	    builder.append("\">");
	    

	    
	    String nowkey ,otherword;
	    // Entries follow the map's iteration order, not the word list's order, and no locked
	    // attribute is written.
	    Iterator<String>  witer = wordsMap_.keySet().iterator();
	    while(witer.hasNext()){
	    	nowkey = witer.next();
	    	otherword = wordsMap_.get(nowkey);
	    	builder.append("<item ");
	    	builder.append("word=\"");
	    	builder.append(StringUtility.escapeXMLString(nowkey));
	    	builder.append("\"");

	    	builder.append(" otherword=\"");
	    	builder.append(StringUtility.escapeXMLString(otherword));
	    	builder.append("\"");

	    	builder.append("/>");
	    }
	    
	    
	    builder.append("</dictionary>");
	    return builder.toString();
	  }
	
	
}
