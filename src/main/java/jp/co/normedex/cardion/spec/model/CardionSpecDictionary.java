/*
 * Holds a named, typed word list with flags for new, changed, locked, editable and selected, and
 * writes it out as a dictionary XML element. Words keep their insertion order. The changed flag is
 * raised by creating a new dictionary or changing the name, and cleared by replacing from another
 * dictionary; replacing from a list and editing words leave it alone.
 */
package jp.co.normedex.cardion.spec.model;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.util.StringUtility;

public class CardionSpecDictionary implements Cloneable{

	static public final String[] IDPREFIX_  = {"publicd" , "buzzwordd" , "basetoold" , "english"};

	protected boolean isLocked_ = false;
	
	
	public static final int BUZZWORD_DICTIONARY = 1;
	
	public static final int KNP_DICTIONARY = 2;
	
	public static final int ENGLISH_DICTIONARY = 3;
	
	protected boolean newDict_ = false;

	protected boolean changed_ = false;
	
	protected String id_;
		
		protected String name_;
	
		protected int type_;
	
		protected boolean isSelected_ = false;
		
		protected boolean editable_ = true;
	
		
		protected ArrayList <String > words_;
	
		public CardionSpecDictionary(String name , int type){
			this(name , type , false);
		}
		
		
		
		public CardionSpecDictionary(String name , int type , boolean newdict){
			name_  = name;
			type_  = type;
			words_ = new ArrayList<String>();
			// A dictionary created as new also starts out marked changed.
			changed_ = newdict;
			newDict_ = newdict;

			id_ = "";
			isLocked_ = false;
		}
		
		
		public void setId(String id) {
			id_ = id;
		}

		public String getId(){
			return id_;	
		}

		public void setEditable(boolean flag) {
			editable_ = flag;	
		}
		public boolean canEdit(){
			return editable_;	
		}

		public void setNewFlag(boolean flag){
			newDict_ = flag;	
		}

		public boolean isNewDictionary(){
			return newDict_ ;	
		}

		public void setIsChanged(boolean flag) {
			changed_ = flag;	
		}
		
		public boolean isChanged(){
			return changed_;	
		}
		
		public String getName(){
			return name_;	
		}
		
		public void setName(String name) {
			// The name must not be null, since equals is called on it; setting the same name keeps
			// the changed flag as it was.
			if(! name.equals(name_)){
				changed_ = true;	
			}
			name_ = name;
		}

		public int getType() {
			return type_;	
		}
		
		public boolean isSelected(){
			return isSelected_;	
		}
		
		public void setIsSelected(boolean flag){
			isSelected_ = flag;	
		}
		
		
		
		public boolean addWord(String word){
			
			// Null and duplicate words are rejected with false, so a list built only through
			// addWord holds each word once.
			if(word == null){
				return false;
			}

			if(words_.contains(word)){
				return false;
			}

			words_.add(word);

			return true;	
		}
		

		public void deleteWord(String word){
			words_.remove(word);	
		}
		
		
		
		public boolean isExists (String word) {
			return(words_.contains(word));	
		}
		
		/**
		 * This is the live list, so any change made through it acts on the dictionary directly.
		 */
		public ArrayList<String> getWords(){
			return words_;	
		}
		
		public void setLock(boolean lock) {
			isLocked_ = lock;	
		}

		public boolean isLocked() {
			return isLocked_;	
		}
		
		
		/**
		 * Copies the given words without touching any flag.
		 */
		public void replace(ArrayList <String> newwords){
			words_.clear();
			words_.addAll(newwords);	
		}
		
		public void replace(CardionSpecDictionary basedict){
			// Takes the editable flag and the words from the other dictionary and marks this one
			// unchanged; name, id, type and lock stay as they are.
			editable_ = basedict.editable_;
			words_.clear();
			words_.addAll(basedict.words_);	
			changed_  = false;
		}
		
		public Object clone() {
	        CardionSpecDictionary clone;
	        try {
	            clone = (CardionSpecDictionary)super.clone();
	        } catch (CloneNotSupportedException e) {
	            throw new RuntimeException(e.toString());
	        }
	        clone.name_ = name_;
	        clone.type_ =type_ ;
	        clone.isSelected_ = isSelected_;
	        clone.newDict_ = newDict_;
	        clone.editable_ = editable_;
	        // Object.clone already copied every field, including id, lock and changed; only the
	        // word list needs a new instance so the two dictionaries' words stay apart.
	        clone.words_ = new ArrayList<String>(words_);
	        return clone;
		}
		
		/**
		 * For id d1, name A, type 1, unlocked, with the single word x, the result is <dictionary
		 * id="d1" name="A" type="1" locked="false"><item word="x"/></dictionary>. The name and the
		 * words pass through escapeXMLString.
		 */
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
		    builder.append("\"");

		    builder.append(" locked=\"");
		    if(isLocked_){
		    	builder.append("true");	
		    } else {
		    	builder.append("false");	
		    }
		    
		    
		    builder.append("\">");
		    
		    Iterator<String>  witer = words_.iterator();
		    
		    while(witer.hasNext()){
		    	builder.append("<item ");
		    	builder.append("word=\"");
		    	builder.append(StringUtility.escapeXMLString(witer.next()));
		    	builder.append("\"/>");
		    }
		    
		    
		    builder.append("</dictionary>");
		    return builder.toString();
		  }
		
	
}
