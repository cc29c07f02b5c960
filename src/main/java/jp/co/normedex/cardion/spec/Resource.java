/*
 * Loads string resources from a root bundle and a bundle for the default locale under one base
 * name, and turns their values into strings, string lists, numbers, colors, fonts, sizes, points
 * and image URLs. Most getters build the full key by appending a suffix constant to the caller's
 * key, so getColor("note") reads "note.color". Every bundle lookup goes through getString, which
 * tries the locale bundle before the root bundle and returns null when neither holds a string.
 * Colors and fonts are cached per value string. getInstance keeps one shared instance built from
 * the default base name, and the key constants are the prefixes callers pass to the getters.
 */
package jp.co.normedex.cardion.spec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import jp.co.normedex.cardion.spec.util.XMLResourceBundleControl;

public class Resource {

	/**
	 * Base name of the resource bundle.
	 */
	private static final String RESOURCE_BASE_NAME = "jp.co.normedex.cardion.spec.resource";

	/**
	 * Suffixes are appended to a caller's key by the matching getters, for example
	 * getTitle("frame") reads "frame.title".
	 */
	public static final String SUFFIX_TITLE = ".title";

	public static final String SUFFIX_IMAGE = ".image";

	/**
	 * {@link #SUFFIX_LABEL}
	 */
	public static final String SUFFIX_NAME = ".label";

	public static final String SUFFIX_ITEMS = ".items";

	public static final String SUFFIX_MESSAGE = ".message";

	public static final String SUFFIX_LABEL = ".label";
	public static final String SUFFIX_MODE_STRING = ".modeString";

	public static final String SUFFIX_COLOR = ".color";
	public static final String SUFFIX_BACKGROUND_COLOR = ".backgroundColor";
	public static final String SUFFIX_FOREGROUND_COLOR = ".foregroundColor";
	public static final String SUFFIX_FONT = ".font";
	public static final String SUFFIX_DEFAULT_SIZE = ".defaultSize";
	public static final String SUFFIX_MINIMUM_SIZE = ".minimumSize";
	public static final String SUFFIX_MAXIMUM_SIZE = ".maximumSize";
	public static final String SUFFIX_DISTANCE = ".distance";
	public static final String SUFFIX_LINE_THICKNESS = ".lineThickness";
	public static final String SUFFIX_THICKNESS = ".thickness";
	public static final String SUFFIX_MARGIN = ".margin";
	public static final String SUFFIX_X = ".x";
	public static final String SUFFIX_Y = ".y";
	public static final String SUFFIX_WIDTH = ".width";
	public static final String SUFFIX_HEIGHT = ".height";

	public static final String TEXT_COMPONENT = "textComponent";

	/**
	 * Shared instance created on the first getInstance call; it stays null if that creation
	 * failed.
	 */
	private static Resource myself_ = null;

	public static final String APP_MAIN_TITLE = "appTitle";

	public static final String APP_SUBCHECKER_TITLE = "subCheckerTitle";

	public static final String FRAME = "frame";

	public static final String DIALOG = "dialog";

	public static final String ERROR_DIALOG = "errorDialog";

	public static final String MESSAGE_DIALOG = "messageDialog";

	public static final String CONFIRM_DIALOG = "confirmDialog";

	public static final String MENU = "menu";

	public static final String MENU_ITEM = "menuItem";

	public static final String STATUS = "status";

	public static final String TITLE = "title";

	public static final String LABEL = "label";

	public static final String LIST = "list";

	public static final String TREE = "tree";

	public static final String ACTION_EXIT = "exitApp";

	public static final String GENERALIZATION_SUBTYPE = "generalization.subtype";

	public static final String GENERALIZATION_SUPERTYPE = "generalization.supertype";

	public static final String DEPENDENCY = "dependency";
	/**
	 * Composed keys expand to "dependency.source", "dependency.target" and so on, which keeps them
	 * under the DEPENDENCY prefix.
	 */
	public static final String DEPENDENCY_SOURCE = DEPENDENCY + ".source";
	public static final String DEPENDENCY_TARGET = DEPENDENCY + ".target";
	public static final String DEPENDENCY_ARROW = DEPENDENCY + ".arrow";
	public static final String DEPENDENCY_NAME = "dependencyName";
	public static final String DEPENDENCY_STEREOTYPE = DEPENDENCY + ".stereotype";

	public static final String RELATIONSHIP_PLATE = "relationship.plate";
	public static final String ELEMENTS = "elements";

	public static final String DRAW_ASSOCIATION = "drawAssociation";
	public static final String ASSOCIATION = "association";
	public static final String ASSOCIATION_NAME = "associationName";
	public static final String ASSOCIATION_TARGET = "associationTarget";
	public static final String ROLE_NAME = "roleName";
	public static final String ROLE_MULTIPLICITY = "roleMultiplicity";
	public static final String AGGREGATION_SYMBOL = "aggregationSymbol";
	public static final String COMPOSITION_SYMBOL = "compositionSymbol";
	public static final String NAVIGATION_ARROW = "navigationArrow";
	public static final String ROLE_ORDERING_AND_UNIQUE = "roleOrderingAndUnique";
	public static final String ROLE_ORDERED = "roleOrdered";
	public static final String ROLE_NONUNIQUE = "roleNonunique";


	public static final String USE_CASE = "useCase";
	public static final String USE_CASE_NAME = USE_CASE + ".name";
	public static final String USE_CASE_FLOW = "useCaseFlow";
	public static final String USE_CASE_FLOW_TITLE = USE_CASE_FLOW + ".title";
	public static final String USE_CASE_FLOW_BASIC = USE_CASE_FLOW + ".basic";
	public static final String USE_CASE_FLOW_ALTERNATIVE = USE_CASE_FLOW + ".alternative";

	public static final String CLASS_SYMBOL = "classSymbol";
	public static final String CLASS_NAME = "className";
	public static final String CLASS_ATTRIBUTES = "classAttributes";
	public static final String CLASS_OPERATIONS = "classOperations";
	
	public static final String ABSTRACT_FRAME = "abstractFrame";
	public static final String ABSTRACT_FRAME_NAME = "abstractFrame.frameName";
	public static final String ABSTRACT_FRAME_MINIMUM_SIZE = "abstractFrame.minimumSize";
	
	public static final String PUBLIC_RELATIONSHIP = "publicRelationship";
	public static final String PUBLIC_RELATIONSHIP_SOURCE = "publicRelationship.source";
	public static final String PUBLIC_RELATIONSHIP_DESTINATION = "publicRelationship.dest";

	public static final String ACTIVE_ELEMENT = "activeElement";

	public static final String PSEUDOSTATE_SYMBOL = "pseudostateSymbol";
	public static final String PSEUDOSTATE_SYMBOL_TEXTAREA = "pseudostateSymbol.textArea";

	public static final String STATE_SYMBOL = "stateSymbol";
	public static final String STATE_NAME = "stateName";
	public static final String STATE_AND_LINE = "stateAndLine";
	public static final String INNER_TRANSITIONS = "innerTransitions";

	public static final String INITIAL_STATE_SYMBOL = "initialStateSymbol";
	public static final String INITIAL_STATE_NAME_MAX_DISTANCE = "initialStateSymbolName.maxDistance";
	public static final String FINAL_STATE_SYMBOL = "finalStateSymbol";
	public static final String FINAL_STATE_NAME_MAX_DISTANCE = "finalStateSymbolName.maxDistance";
	public static final String HISTORY_SYMBOL = "historySymbol";
	public static final String HISTORY_NAME_MAX_DISTANCE = "historySymbolName.maxDistance";
	public static final String BRANCH_SYMBOL = "branchSymbol";
	public static final String BRANCH_NAME_MAX_DISTANCE = "branchSymbolName.maxDistance";
	public static final String SYNCBAR_SYMBOL = "syncBarSymbol";
	public static final String SYNCBAR_NAME_MAX_DISTANCE = "syncBarSymbolName.maxDistance";
	public static final String JUNCTION_SYMBOL = "junctionSymbol";
	public static final String JUNCTION_NAME_MAX_DISTANCE = "junctionSymbolName.maxDistance";
	public static final String TERMINATE_SYMBOL = "terminateSymbol";
	public static final String TERMINATE_NAME_MAX_DISTANCE = "terminateSymbolName.maxDistance";
	public static final String ENTRYPOINT_SYMBOL = "entryPointSymbol";
	public static final String ENTRYPOINT_NAME = "entryPointSymbolName";
	public static final String ENTRYPOINT_NAME_OFFSET = "entryPointSymbolName.offset";
	public static final String ENTRYPOINT_NAME_MAX_DISTANCE = "entryPointSymbolName.maxDistance";
	public static final String EXITPOINT_SYMBOL = "exitPointSymbol";
	public static final String EXITPOINT_NAME = "exitPointSymbolName";
	public static final String EXITPOINT_NAME_OFFSET = "exitPointSymbolName.offset";
	public static final String EXITPOINT_NAME_MAX_DISTANCE = "exitPointSymbolName.maxDistance";

	public static final String NOTE = "note";
	public static final String NOTE_TEXT = "noteText";

	public static final String TRANSITION = "transition";
	public static final String TRANSITION_TRIANGLE = TRANSITION + ".triangle";
	public static final String TRANSITION_EVENT = TRANSITION + ".event";
	public static final String TRANSITION_SOURCE = TRANSITION + ".source";
	public static final String TRANSITION_TARGET = TRANSITION + ".target";

	public static final String EDIT_AUTO_RESIZE_MODE = "autoResizeMode";
	public static final String EDIT_TEXT_CHANGE = "textChange";
	public static final String EDIT_TEXT_MOVE = "textMove";
	public static final String EDIT_RELATIONSHIP_PATH_CHANGE = "relPathChange";
	public static final String EDIT_RELATIONSHIP_TERMINAL_CHANGE = "relTermChange";

	public static final String EDIT_RELATIONSHIP_PATH = "editRelationshipPath";
	public static final String EDIT_PROPERTY_EXPLANATION = "editPropertyExp";
	public static final String EDIT_PROPERTY_FORMALSPEC = "editPropertyFormal";
	public static final String EDIT_PROPERTY_ISSUE = "editPropertyIssue";
	public static final String EDIT_ELEMENTS_ADDITION = "addition";
	public static final String EDIT_ELEMENTS_DELETION = "deletion";
	public static final String EDIT_RESIZE_SYMBOL = "resize";

	public static final String DIAGRAM_TYPE = "diagType";
	public static final String PAGE_SEPARATOR = "pageSeparator";
	public static final String SHEET = "sheet";
	public static final String GRID = "grid";
	public static final String DIAGRAM_NAME = "diagName";
	public static final String EDIT_ELEMENT_MOVE = "move";

	public static final String PRINT_SIGNATURE = "printSignature";
	public static final String PRINT_HEADER = "printHeader";
	public static final String PRINT_PROJECT_NAME = "printPrjName";
	public static final String PRINT_DIAGRAM_NAME = "printDiagName";
	public static final String EDIT_CHANGE_LINE_COLOR = "changeLineColor";
	public static final String EDIT_CHANGE_COLOR = "changeColor";
	public static final String EDIT_CHANGE_LINE_THICKNESS = "changeThick";
	public static final String EDIT_SHEET_LAYOUT = "sheetLayout";
	public static final String EDIT_ELEMENTS_MOVE = "elementMove";
	public static final String EDIT_ELEMENT_RAISE = "elementRaise";
	public static final String EDIT_ELEMENT_LOWER = "elementLower";
	public static final String EDIT_RELATIONSHIP_ADDITION = "relAddition";
	public static final String EDIT_RELATIONSHIP_DELETION = "relDeletion";

	public static final String EDIT_STATE_AND_LINE_ADDITION = "andAddition";
	public static final String EDIT_STATE_AND_LINE_DELETION = "andDeletion";

	public static final String EDIT_STATE_AND_LINE_MOVE = "andMove";

	public static final String EDIT_HISTORY_TYPE_CHANGE = "historyTypeChange";
	public static final String EDIT_SYNCBAR_RESIZE = "syncbarResze";
	public static final String EDIT_SYMBOL_ADDITION = "symbolAddition";

	public static final String GENERALIZATION_CREATE_AFTER = "generalizationCreateAfter";
	public static final String DEPENDENCY_CREATE_AFTER = "dependencyCreateAfter";
	public static final String DRAWASSOCIATION_CREATE_AFTER = "drawAssociationCreateAfter";
	public static final String TRANSITION_CREATE_AFTER = "transitionCreateAfter";

	public static final String CONTROLFLOW_CREATE_AFTER = "controlFlowCreateAfter";
	public static final String OBJECTFLOW_CREATE_AFTER = "objectFlowCreateAfter";

	public static final String COMMAND_NOT_FOUND = "commandNotFound";
	public static final String COMMAND_NOT_FOUND_OSX = "commandNotFoundOSX";
	public static final String CHECK_RESULT_PERMISSION_DENIED = "checResPermissionDenied";
	public static final String CHECK_RESULT_COMMAND_ERROR = "checResCmdError";
	public static final String CHECK_RESULT_COMMAND_ERROR2 = "checResCmdError2";
	public static final String CHECK_RESULT_NO_BASEFILE = "checResNoBasefile";
	public static final String CHECK_RESULT_NO_BASEFILE_PERMISSION = "checResNoBasefilePerm";
	public static final String CHECK_RESULT_FILEIO_ERROR = "checResFileIOError";

	public static final String EXP_MSG = "exceptionMsg";
	public static final String SMG_PARSING_NOW = "smgenerate.parseingNow";

	public static final int ANALYZER_KNP = 1;
	public static final int ANALYZER_MECAB = 2;

	public static final String MESSAGE_UNKNOWN_URI = "msgUnknownUri";

	public static final String SELECT_KEY_SYMBOL_FOR_CHECK_MODIFY_EFFECT = "selectKeySymbolCheckModifyEffect";


	public static final char[] PATHNAME_SUPPRESSION_STRINGS = new char[]{'.', '/'};
	public static final char[] PATHNAME_SUPPRESSION_STRINGS_AT_WINDOWS = new char[]{'"', '\\', '[', ']', ':', ';', '|', '=', '?', '<', '>', '*'};
	public static final char[] PATHNAME_SUPPRESSION_STRINGS_AT_MAC = new char[]{':'};

	public static final String DEFAULT_TEMPLATE_PRJ_KEY = "defaultNNTemplate";

	public static final String MESSAGE_NO_LICENSE_FILE = "noLicense";
	public static final String MESSAGE_NOT_LICENSE_FILE = "notLicense";
	public static final String MESSAGE_INVALID_LICENSE = "invalidLicense";
	public static final String MESSAGE_INVALID_LICENSE_OS = "invalidLicenseOS";
	public static final String MESSAGE_INVALID_LICENSE_EXPIRE = "invalidLicenseExpire";

	public static final String MESSAGE_FILE_READ_ERROR = "fileReadError";
	public static final String MESSAGE_FILE_ACCESS_ERROR = "fileAccessError";
	public static final String MESSAGE_FILE_FORMAT_ERROR = "fileFormatError";

	public static final String MESSAGE_MAKE_WORKDIR_ERROR = "makeWorkDirError";

	/**
	 * Both caches are keyed by the resource value string, not the resource key, so two keys
	 * holding the same value share one object; Hashtable rejects null keys, which getColorImpl
	 * relies on for missing values.
	 */
	private Hashtable<String, Color> colorCache = new Hashtable<>();
	private Hashtable<String, Font> fontCache = new Hashtable<>();

	private ResourceBundle.Control control_;
	/**
	 * Bundle loaded for Locale.ROOT; it is the fallback for every getString lookup.
	 */
	private ResourceBundle baseResource_;


	/**
	 * Bundle for the default locale at construction time; getString consults it first.
	 */
	private ResourceBundle localeResource_;

	/**
	 * Sorted union of the keys of both bundles; a key present in both appears once. It is filled
	 * only by the constructor.
	 */
	private SortedSet<String> keys_ = new TreeSet<String>();

	public Resource() throws MissingResourceException, IOException {
		this(RESOURCE_BASE_NAME);
	}
	public Resource(String basename) throws MissingResourceException, IOException {
		// The same control object is used for both bundle lookups below.
		control_ = new XMLResourceBundleControl("properties");

		try {
			// The default locale is switched to ROOT for the root lookup so that, where the
			// control falls back to the default locale as the standard ResourceBundle.Control
			// does, the root bundle cannot resolve to a localized one. The saved locale is
			// restored before the localized lookup, which then uses the real default.
			Locale def = Locale.getDefault();
			Locale.setDefault(Locale.ROOT);
			baseResource_ = ResourceBundle.getBundle(basename, Locale.ROOT, control_);

			Locale.setDefault(def);
			localeResource_ = ResourceBundle.getBundle(basename, Locale.getDefault(), control_);

		} catch (MissingResourceException e) {

			// The cause's class is compared exactly, so only an InvalidPropertiesFormatException
			// itself, not a subclass, gets the XML format message; either branch rethrows the
			// exception to the caller.
			if((e.getCause() != null) &&( e.getCause().getClass() == InvalidPropertiesFormatException.class)) {
				System.err.println("error: Invalid resource*.properties format. Something is wrong in XML file. (" + e.getCause().getMessage() + ")");
				e.printStackTrace();
			} else {
				System.err.println("error: Something is wrong. It may be wrong of plugin.jar's file strucrure.");
				e.printStackTrace();
			}
			throw e;
		}

		// Keys from the root bundle and then the locale bundle are merged into keys_, so getKeys
		// lists every key either bundle answers.
		for (Iterator<String> it = baseResource_.keySet().iterator();
				it.hasNext(); ) {
			keys_.add(it.next());
		}
		for (Iterator<String> it = localeResource_.keySet().iterator();
				it.hasNext(); ){
			keys_.add(it.next());
		}
	}

	/**
	 * Returns null if the constructor threw; the exception is only printed, and the next call
	 * tries to build the instance again.
	 */
	public static Resource getInstance() {
		if (myself_ == null) {
			try {
				myself_ = new Resource(RESOURCE_BASE_NAME);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MissingResourceException e) {
				e.printStackTrace();
			}
		}
		return myself_;
	}

	/**
	 * Uses the runtime class, so a subclass in another package reports its own package; for this
	 * class the result is "jp.co.normedex.cardion.spec".
	 */
	public String getPackageName() {
		return getClass().getPackage().getName();
	}

	public String getPackageNameDot() {
		return getClass().getPackage().getName() + ".";
	}

	public Set<String> getKeys() {
		// Read-only view of keys_; callers cannot add or remove keys through it.
		return Collections.unmodifiableSortedSet(keys_);
	}

	/**
	 * @return the value for the key, looked up in the locale resource first
	 *         and then in the root resource; null if it is not found.
	 */
	public String getString(String key)  {
		// A missing key or a non-string value in the locale bundle is swallowed here so the lookup
		// falls through to the root bundle.
		if (localeResource_ != null) {
			try {
				String value = localeResource_.getString(key);
				if (value != null) {
					return value;
				}
			} catch (MissingResourceException e) {
			} catch (ClassCastException e) {
			}
		}
		// The same two failures in the root bundle end the lookup with null instead of an
		// exception.
		try {
			String value = baseResource_.getString(key);
			if (value != null) {
				return value;
			} else {
				return null;
			}
		} catch (MissingResourceException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}

	public final String[] getStringArraySplitBySpace(final String key) {
		String value = getString(key);
		// A missing or empty value gives an empty array. Splitting is on single spaces, so "a  b"
		// yields "a", "", "b", and the split drops trailing empty strings.
		if ((value == null) || (value.length() == 0)) {
			return new String[0];
		} else {
			return value.split(" ");
		}
	}

	/**
	 * @param key resource key
	 * @return the value decoded as a decimal, hexadecimal or octal int; 0 if missing
	 */
	public final int getInteger(final String key) {
		try {
			String s = getString(key);
			if(s == null) {
				return 0;
			}
			// Integer.decode accepts decimal, "0x" or "#" hexadecimal and leading-zero octal, so
			// "0x1F" gives 31 and "010" gives 8. A value that is not a number throws
			// NumberFormatException to the caller.
			return Integer.decode(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @param key resource key
	 * @return the value parsed as a double; 0.0 if missing
	 */
	public final double getDouble(final String key) {
		try {
			String s = getString(key);
			// For a missing key, getString returns null and parseDouble(null) throws
			// NullPointerException, which is caught below and gives 0.0. A non-numeric value
			// throws NumberFormatException to the caller.
			return Double.parseDouble(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0.0;
		}
	}

	/**
	 * @param key resource key
	 * @return true if the value equals "true" ignoring case
	 */
	public final boolean getBoolean(final String key) {
		try {
			String s = getString(key);
			// Boolean.valueOf(null) returns false, so a missing key gives false and any value
			// other than "true" in any case also gives false.
			return Boolean.valueOf(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces "%1", "%2" and "%3" in the context with the matching args.
	 */
	public static String scanArgs(final String context, final String[] args) {
		if (context == null) {
			return "";
		}
		StringReader sr = new StringReader(context);
		StringWriter sw = new StringWriter();
		int c0, c1;
		try {
			for (;;) {
				c0 = sr.read();
				if (c0 < 0) {
					break;
				}
				// A '%' followed by 1, 2 or 3 is replaced by args[0], args[1] or args[2], so
				// "Saved %1 of %2" with {"3", "5"} becomes "Saved 3 of 5". Any other pair is
				// copied unchanged, so "%%1" stays "%%1", and a '%' at the end of the text is
				// kept.
				if (c0 == '%') {
					c1 = sr.read();
					if (c1 >= 0) {
						switch (c1) {
							case '1':
							case '2':
							case '3':
								// args needs an entry for the highest placeholder used; "%2" with
								// a one-element array throws ArrayIndexOutOfBoundsException to the
								// caller.
								sw.write(args[c1 - '1']);
								break;
							default:
								sw.write(c0);
								sw.write(c1);
								break;
						}
					} else {
						sw.write(c0);
						break;
					}
				} else {
					sw.write(c0);
				}
			}
			sr.close();
			sw.close();
		} catch (IOException e) {
		}
		return sw.toString();
	}

	/**
	 * Splits the value into whitespace separated tokens; a token of the form
	 * "${other}" is replaced by the tokens of the key "other".
	 * @param key resource key
	 */
	public final String[] getStringArray(final String key) {
		// A missing key gives an empty array. For example, with a = "x ${b} y" and b = "p q",
		// getStringArray("a") returns x, p, q, y.
		Vector<String> v = new Vector<String>();
		getStringArrayImpl(v, 0, key);

		// The collected tokens are copied in order into an array of exactly their count.
		String cmd[] = new String[v.size()];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = v.elementAt(i);
		}
		return cmd;
	}

	private void getStringArrayImpl(
		final Vector<String> v,
		final int level,
		final String key)
	{
		String values = getString(key);
		if (values == null){
			return;
		}

		// StringTokenizer splits on any whitespace and skips runs of it, unlike
		// getStringArraySplitBySpace.
		StringTokenizer t = new StringTokenizer(values);
		while (t.hasMoreTokens()) {
			String s = t.nextToken();
			if (s.startsWith("${") && s.charAt(s.length() - 1) == '}') {
				// The braces are stripped and the inner name is expanded in place by recursion. A
				// key that refers back to itself, directly or through other keys, recurses until
				// the stack overflows.
				getStringArrayImpl(v, level + 1, s.substring(2, s.length() - 1));
			} else {
				v.addElement(s);
			}
		}
	}

	public final String getTitle(String key) {
		return getString(key + SUFFIX_TITLE);
	}

	/**
	 * @return this.getString(key + SUFFIX_NAME);
	 */
	public final String getName(String key) {
		return getString(key + SUFFIX_NAME);
	}

	public final String getName(String key, String arg) {
		// Only one argument is passed, so the label text may use "%1" but not "%2" or "%3".
		return scanArgs(getName(key), new String[]{arg});
	}

	public final String[] getItems(String key) {
		return getStringArray(key + SUFFIX_ITEMS);
	}

	public final String getMessage(String key) {
		return getString(key + SUFFIX_MESSAGE);
	}

	public final String getMessage(String key, String arg) {
		// The single argument replaces "%1" in the text read from key + ".message".
		return getMessage(key ,new String[]{arg});
	}

	public final String getMessage(String key, int arg1, int arg2) {
		// Numbers are converted to decimal strings first, so getMessage(key, 3, 10) fills "%1"
		// with "3" and "%2" with "10".
		return getMessage(key, String.valueOf(arg1), String.valueOf(arg2));
	}

	public final String getMessage(String key, String arg1, String arg2) {
		return getMessage(key, new String[]{arg1, arg2});
	}

	public final String getMessage(String key, String args[]) {
		return scanArgs(getMessage(key), args);
	}

	public final String getLabel(String key) {
		// Same result as getLabelText; both read key + ".label".
		return getLabelText(key);
	}

	public final String getLabelText(String key){
		return getString(key + SUFFIX_LABEL );
	}

	public final String getModeString(String key) {
		return getString(key + SUFFIX_MODE_STRING);
	}
	public final String getModeString(String key, String arg) {
		// The argument fills "%1" of the value stored under key + ".modeString".
		return scanArgs(getModeString(key), new String[]{arg});
	}

	public final void putToolSetting(String key, String value) {
		// Tool settings are stored under the package name of the runtime class plus a dot. For
		// this class, "grid" becomes "jp.co.normedex.cardion.spec.grid". getToolSetting must build the
		// key the same way to read the value back.
		Global.putCustomToolProperty(getPackageNameDot() + key, value);
	}

	public final String getToolSetting(String key) {
		// Must use the same prefix as putToolSetting, or values written there are not found here.
		return Global.getCustomToolProperty(getPackageNameDot() + key);
	}

	public final Color getColor(String key) {
		// Missing or undecodable values fall back to black here and in getForegroundColor, and to
		// white in getBackground.
		return getColorImpl(key + SUFFIX_COLOR, Color.black);
	}

	public final Color getBackground(String key) {
		return getColorImpl(key + SUFFIX_BACKGROUND_COLOR, Color.white);
	}

	public final Color getForegroundColor(String key) {
		return getColorImpl(key + SUFFIX_FOREGROUND_COLOR, Color.black);
	}

	private Color getColorImpl(String key, Color defaultColor) {
		try {
			String s = getString(key);
			// cached by the color value, not by the key
			Color c = colorCache.get(s);
			// Color.decode accepts "#RRGGBB", "0xRRGGBB" or a decimal number, so "#FF0000" gives
			// red. For a missing key, s is null and Hashtable.get throws NullPointerException, so
			// the catch below returns the default, as it does for a malformed value; a stack trace
			// is printed in both cases.
			if (c == null) {
				c = Color.decode(s);
				colorCache.put(s, c);
			}
			return c;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultColor;
		}
	}

	public final Font getTitleFont() {
		return getFont(TITLE);
	}

	public final Font getFont(String key) {
		try {
			String s = getString(key + SUFFIX_FONT);
			// A missing font key falls back to Global.DEFAULT_FONT_NAME, which then goes through
			// the same cache and decoding.
			if (s == null) {
				s = Global.DEFAULT_FONT_NAME;
			}
			Font f = fontCache.get(s);
			if (f == null) {
				// Font.decode reads strings such as "Dialog-BOLD-12" as name, style and point
				// size; the decoded font is stored under that exact string.
				f = Font.decode(s);
				fontCache.put(s, f);
			}
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while decoding yields null, so callers must handle a null font.
			return null;
		}
	}

	public final Dimension getDefaultSize(String key) {
		// The key gets two more suffixes in getDimension, so getDefaultSize("frame") reads
		// "frame.defaultSize.width" and "frame.defaultSize.height".
		return getDimension(key + SUFFIX_DEFAULT_SIZE);
	}

	public final int getDistance(String key) {
		return getInteger(key + SUFFIX_DISTANCE);
	}

	public final int getLineThickness(String key) {
		return getInteger(key + SUFFIX_LINE_THICKNESS);
	}

	public final int getWidth(String key) {
		return getInteger(key + SUFFIX_WIDTH);
	}

	public final int getHeight(String key) {
		return getInteger(key + SUFFIX_HEIGHT);
	}

	public final Dimension getMinimumSize(String key) {
		return getDimension(key + SUFFIX_MINIMUM_SIZE);
	}

	public final Dimension getMaximumSize(String key) {
		return getDimension(key + SUFFIX_MAXIMUM_SIZE);
	}

	public final int getThickness(String key) {
		return getInteger(key + SUFFIX_THICKNESS);
	}

	public final Dimension getDimension(String key) {
		// Each side comes from getInteger, so a missing width or height becomes 0.
		return new Dimension(getWidth(key), getHeight(key));
	}

	public final int getMargin(String key) {
		return getInteger(key + SUFFIX_MARGIN);
	}

	public final Point getPoint(String key){
		// Reads key + ".x" and key + ".y"; a missing coordinate is 0.
		return new Point(
				getInteger(key + SUFFIX_X),
				getInteger(key + SUFFIX_Y));
	}

	public final URL getImage(String key) {
		String name = getString(key + SUFFIX_IMAGE);
		if (name != null){
			// Class.getResource resolves a relative name against the package of the runtime class
			// and a name starting with '/' from the classpath root; it returns null when the file
			// is not found, as this method does for a missing key.
			return getClass().getResource(name);
		}else{
			return null;
		}
	}
}
