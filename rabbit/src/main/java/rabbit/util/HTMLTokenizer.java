/*
 * A pull tokenizer for HTML. Each nextToken call reads characters and splits them into whitespace
 * runs, text, start or end tags with parsed attributes, and comments. The result is published in
 * the public fields ttype, sval, tag, isEndTag and attrs. One character of lookahead lives in
 * _pushBackChar, and one token can be replayed through pushBack. The stream constructor can choose
 * the charset from a byte order mark, or from a META charset found by running the tokenizer over a
 * marked prefix, and then rewinds the stream. Attribute names that HTML does not know are kept as
 * shared UnknownAttribute instances in _hAttr.
 */
package rabbit.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.text.html.HTML;

public class HTMLTokenizer {
	/**
	 * Tokenizes the file named by args[0], printing each start tag's attributes numbered by tag
	 * count, and exits with 0 on success or 1 on an I/O error.
	 */
	static public void main(String args[]) {
		if(args.length == 0) {
			System.err.println("file-path nothing!");
			System.exit(1);
		}
		try {
			BufferedInputStream bis = null;
			BufferedReader br = null;
			bis = new BufferedInputStream(new FileInputStream(args[0]));
			// With size 0 the mark limit still falls back to MAX_LENGTH.
			HTMLTokenizer tok = new HTMLTokenizer(bis, true, 0);
			int i = 0;
			while(tok.nextToken() != HTMLTokenizer.TT_EOF) {
				if(tok.ttype == HTMLTokenizer.TT_TAG) {
					++i;
					if(tok.tag == null)
						System.err.println("tag not found!");
					else if(tok.tag instanceof HTML.UnknownTag)
						System.err.println("unknown tag found! "+
								tok.tag);
					else if(tok.isEndTag || tok.attrs == null)
						;// tag end or no attribute tag
					else {
						int j = 1;
						Enumeration<Object> keys = tok.attrs.keys();
						Object key;
						String val;
						while(keys.hasMoreElements()) {
							key = keys.nextElement();
							val = tok.attrs.get(key);
							System.out.println(
								i+": "+tok.tag+": attr "+
								j+": "+key+": "+val);
							++j;
						}
					}
				}
				else if(tok.tag != null)
					System.err.println("not tag found! "+tok.tag);
			}
			if(bis != null) bis.close();
			if(br != null) br.close();
			System.exit(0);
		}
		catch(IOException e) { e.printStackTrace(); }
		System.exit(1);
	}

	public static final int TT_EOF = -1;
	public static final int TT_SPACE = 0;
	public static final int TT_TEXT = 1;
	public static final int TT_TAG = 2;
	public static final int TT_COMMENT = 3;
	/**
	 * These describe only the most recent token, and nextToken clears them before reading.
	 */
	public int ttype = TT_EOF;
	public String sval;
	public HTML.Tag tag;
	public boolean isEndTag, isRegularComment;
	public Hashtable<Object, String> attrs;

	/**
	 * The minimum read-ahead limit passed to every mark call.
	 */
	static final int MAX_LENGTH = 1024*1024;
	/**
	 * The type of the last text or space token, which tags leave unchanged. Whitespace is
	 * suppressed while it is TT_SPACE, so "a <b> c" yields TEXT a, SPACE, TAG b, TEXT c.
	 */
	int _textType = -1;
	int _pushBackType = -1;
	Reader _reader;
	boolean _spaceToken = true;
	StringBuffer _sb = new StringBuffer();
	int _size, _pushBackChar = -1;
	int _pushBackToken;

	public HTMLTokenizer(Reader reader) {
		createAttributes();
		_reader = new BufferedReader(reader);
	}

	public HTMLTokenizer(InputStream ins, boolean checkCharset) 
		throws IOException {
		this(ins, checkCharset, MAX_LENGTH);
	}

	public HTMLTokenizer(InputStream ins, boolean checkCharset, int size) 
		throws IOException {
		createAttributes();
		if(!ins.markSupported()) ins = new BufferedInputStream(ins);
		// The size is doubled, e.g. 1024 becomes 2048, and _size feeds the mark limit used for
		// comments.
		_size = (size *= 2);
		if(checkCharset) {
			int majic, i;
			String charset = null, aval, lcharset;
			ins.mark(Math.max(MAX_LENGTH, size));
			// byte order mark detection
			majic = ((ins.read() << 8)|ins.read());
			if(majic == 0xfeff || majic == 0xfffe)
				charset = "Unicode";
			else if(majic == 0xefbb && ins.read() == 0xbf)
				charset = "UTF-8";
			else {
				// The prescan decodes with the platform default charset and stops at a META tag
				// with a charset, at any BODY tag, or at EOF.
				ins.reset();
				_reader = new BufferedReader(
					new InputStreamReader(ins));
				while(nextToken() != HTMLTokenizer.TT_EOF)
					if(ttype == HTMLTokenizer.TT_TAG){
						if(tag == HTML.Tag.META) {
							final String key = "charset=";
							aval = attrs.get(
							HTML.Attribute.CONTENT);
							if(aval == null ||
							(i=aval.indexOf(key))<0)
								continue;
							// "text/html; charset=Shift_JIS" gives "Shift_JIS", which contains
							// "shift" and "jis" and so becomes MS932.
							charset = aval.substring(
							i+key.length()).trim();
							lcharset = 
							charset.toLowerCase();
							if(lcharset.indexOf("shift")>=0 &&
							lcharset.indexOf("jis")>=0)
								charset = "MS932";
							break;
						}
						else if(tag == HTML.Tag.BODY)
							//META must be in HEAD
							break;
					}
			}
			// Rewinds to the mark, so the real reader starts again at the first byte, BOM
			// included.
			ins.reset();
			// InputStreamReader rejects an unsupported charset name with an
			// UnsupportedEncodingException, which propagates as an IOException.
			if(charset == null) _reader = new BufferedReader(
						new InputStreamReader(ins));
			else _reader = new BufferedReader(
						new InputStreamReader(ins, 
						charset));

			// Clears the token fields left over from the prescan.
			ttype = HTMLTokenizer.TT_EOF;
			sval = null;
			tag = null;
			attrs = null;
			isEndTag = isRegularComment = false;
			_textType = -1;
			_pushBackType = -1;
		}
		else _reader = new BufferedReader(new InputStreamReader(ins));
	}

	/**
	 * Runs after field initializers, so SUMMARY already exists and is registered under "summary".
	 */
	void createAttributes() {
		_hAttr = new Hashtable<String, UnknownAttribute>();
		_hAttr.put(SUMMARY._name, SUMMARY);
	}

	public UnknownAttribute getAttribute(String name) {
		return(_hAttr.get(name));
	}

	public void finalize() throws Throwable {
		super.finalize();
		sval = null;
		tag = null;
		if(attrs != null) {
			attrs.clear();
			attrs = null;
		}
		_reader = null;
		_sb = null;
	}

	public String toString() {
		String name = HTMLTokenizer.class.getName();
		return(name.substring(name.lastIndexOf('.')+1)+"[ ttype "+
			(ttype ==TT_SPACE ? "TT_SPACE" :
			(ttype == TT_TEXT ? "TT_TEXT" :
			(ttype == TT_TAG ? "TT_TAG" :
			(ttype == TT_COMMENT ? "TT_COMMENT" : "Unknown"))))+
			"("+ttype+") sval ("+
			sval+") tag ("+tag+") isEndTag "+isEndTag+": "+
			"isRegularComment "+isRegularComment+" ]");
	}

	/**
	 * With false, whitespace runs produce no tokens and text tokens run on through spaces up to
	 * '<' or EOF.
	 */
	public void spaceToken(boolean flag) {
		_spaceToken = flag;
	}

	/**
	 * The next nextToken returns this type without reading, and the token fields still describe
	 * the same token; only one level is kept.
	 */
	public void pushBack() {
		_pushBackType = ttype;
	}

	public int nextToken() throws IOException {
		if(_pushBackType != -1) {
			int ptok = _pushBackType;
			_pushBackType = -1;
			return(ptok);
		}

		int c, tagEnd;
		Reader reader = _reader;
		StringBuffer sb = _sb;
		String name;

		for(;;) {
			if(_pushBackChar == -1) c = reader.read();
			else {
				c = _pushBackChar;
				_pushBackChar = -1;
			}
			sb.setLength(0);
			sval = null;
			tag = null;
			attrs = null;
			tagEnd = -1;
			isEndTag = isRegularComment = false;
			if(c < 0) {
				ttype = TT_EOF;
				return(TT_EOF);
			}
			else if(!Character.isWhitespace(c)) break;
			// Collects the whitespace run and keeps the first non-whitespace character as
			// lookahead.
			for(sb.append((char)c);
				Character.isWhitespace(c = reader.read()); sb.append((char)c)) ;
			_pushBackChar = c;
			if(!_spaceToken || _textType == TT_SPACE) continue;
			sval = sb.toString();
			_textType = ttype = TT_SPACE;
			return(TT_SPACE);
		}
		// A letter after '<' starts a tag and '/' starts an end tag. '!' starts a comment or
		// declaration, and anything else falls through to text beginning with '<'.
		if(c == '<') {
			sb.append((char)c);
			c = reader.read();
			if(c >= 'A' && c <= 'Z' || 
			   c >= 'a' && c <= 'z') {
				for(sb.append((char)c); ; sb.append((char)c)) {
					c = reader.read();
					// tagEnd marks where the name ends; the rest up to '>' becomes sval and is
					// parsed for attributes.
					if(tagEnd < 0 && Character.isWhitespace(c)) {
						tagEnd = sb.length();
					}
					else if(c == '>') {
						if(tagEnd < 0) tagEnd = sb.length();
						// "<A HREF=x>" gives the name "a" and sval " HREF=x".
						name = sb.substring(1, tagEnd).
							toLowerCase();
						if((tag = HTML.getTag(name)) == null)
							tag = new HTML.UnknownTag(name);
						sval = sb.substring(tagEnd);
						parseAttributes(sval, sb);
						ttype = TT_TAG;
						return(TT_TAG);
					}
					else if(c == '"' || c == '\'') {
						int lit = c;
						for(sb.append((char)c), c = reader.read();
						    c != lit; sb.append((char)c), c = reader.read()) {
							if(c < 0) {
								_pushBackChar = c;
								sval = sb.toString().trim();
								ttype = _textType = TT_TEXT;
								return(TT_TEXT);
							}
						}
					}
					else if(c < 0) {
						_pushBackChar = c;
						sval = sb.toString().trim();
						ttype = _textType = TT_TEXT;
						return(TT_TEXT);
					}
				}
			}
			// Reached only when the character after '<' is not a letter, since the letter branch
			// always returns.
			if(c == '/') {
				for(sb.append((char)c); ; sb.append((char)c)) {
					c = reader.read();
					if(tagEnd < 0 && Character.isWhitespace(c))
						tagEnd = sb.length();
					else if(c == '>') {
						if(tagEnd < 0) tagEnd = sb.length();
						// Skips "</" when taking the name.
						name = sb.substring(2, tagEnd).
							toLowerCase();
						if((tag = HTML.getTag(name)) == null)
							tag = new HTML.UnknownTag(name);
						isEndTag = true;
						sval = sb.substring(tagEnd);
						ttype = TT_TAG;
						return(TT_TAG);
					}
					else if(c < 0) {
						_pushBackChar = c;
						sval = sb.toString().trim();
						ttype = _textType = TT_TEXT;
						return(TT_TEXT);
					}
				}
			}
			// "<!--" opens a regular comment that ends at two or more dashes followed by '>'. Any
			// other "<!" form ends at the first '>'. sval drops the leading '<'.
			if(c == '!') {
				boolean isRegular = false;
				sb.append((char)c);
				c = reader.read();
				if(c == '-') {
					sb.append((char)c);
					c = reader.read();
					if(c == '-') {
						sb.append((char)c);
						isRegular = true;
						c = reader.read();
					}
				}
				for(;;) {
					if(c == '>') {
						if(!isRegular) {
							// "<!DOCTYPE html>" gives sval "!DOCTYPE html".
							sval = sb.substring(1);
							ttype = TT_COMMENT;
							return(TT_COMMENT);
						}
						// remember the first '>' to fall back on if "-->" never comes
						if(tagEnd < 0) {
							// The mark lands just past this '>'. If EOF comes first, "<!-- a > b"
							// yields the comment "!-- a " and reading resumes at " b".
							reader.mark(Math.max(MAX_LENGTH, _size));
							tagEnd = sb.length();
						}
					}
					else if(c == '-') {
						if(isRegular) {
							sb.append((char)c);
							c = reader.read();
							if(c == '-') {
								// "--" followed by more dashes still closes at the '>' after them
								for(sb.append((char)c); (c = reader.read()) == '-'; sb.append((char)c)) ;
								if(c == '>') {
									isRegularComment = true;
									sval = sb.substring(1);
									ttype = TT_COMMENT;
									return(TT_COMMENT);
								}
							}
							// At EOF the loop repeats with c < 0 and takes the EOF branch.
							if(c < 0) continue;
						}
					}
					else if(c < 0) {
						if(tagEnd >= 0) {
							reader.reset();
							sval = sb.substring(1, tagEnd);
							ttype = TT_COMMENT;
							return(TT_COMMENT);
						}
						_pushBackChar = c;
						sval = sb.toString().trim();
						ttype = _textType = TT_TEXT;
						return(TT_TEXT);
					}
					sb.append((char)c);
					c = reader.read();
				}
			}
		}
		// Plain text ends at '<', at EOF, or at whitespace when space tokens are on; the stopping
		// character is kept as lookahead.
		for(sb.append((char)c);; sb.append((char)c)) {
			if((c = reader.read()) == '<' || c < 0 ||
			   _spaceToken && Character.isWhitespace(c)) {
				_pushBackChar = c;
				sval = sb.toString().trim();
				ttype = _textType = TT_TEXT;
				return(TT_TEXT);
			}
		}
	}

	public UnknownAttribute SUMMARY = new UnknownAttribute("summary");

	/**
	 * parseAttributes reuses one instance per name through _hAttr, so lookups in attrs with that
	 * instance find its value.
	 */
	public class UnknownAttribute {
	
		private String _name;

		public UnknownAttribute(String id) {
			_name = id;
		}
		public boolean equals(Object obj) {
			return(obj instanceof UnknownAttribute ? 
				_name.equals(obj.toString()) :
				_name.equals(obj));
		}
		public String toString() { return(_name); }
	}

	Hashtable<String, UnknownAttribute> _hAttr;

	/**
	 * Each name starts with a letter and runs to '=', whitespace or the end of the string. Its
	 * value may be quoted, or unquoted up to whitespace, or missing, in which case it is "". `
	 * href="a b" checked` gives HREF "a b" and CHECKED "". attrs stays null when there are no
	 * names.
	 */
	void parseAttributes(String value, StringBuffer sb) {
		Object attr;
		int i;
		int len;
		int lit;
		int ti;
		int tagBegin, tagEnd;
		char ch;
		Hashtable<Object, String> hash = null;
		String aval, aname;
		char[] ach = value.toCharArray();
		for(i = 0, len = ach.length; i < len; i++) {
			if((ch = ach[i]) >= 'A' && ch <= 'Z' || 
			   (ch >= 'a' && ch <= 'z')) {
				// A name that runs to the end of the string ends there too.
				for(tagBegin = i, ++i; i <= len; i++) {
					if(i == len || ach[i] == '=' || Character.isWhitespace(ach[i])) {
						tagEnd = i;
						aval = "";
						if((i = skipSpace(ach, i)) < 0 || ach[i] != '=' || 
						   (i = skipSpace(ach,i+1)) < 0) i = tagEnd;
						else {
							if((lit = ach[i]) == '"' || lit == '\'') {
								ti = i+1;
								// A missing closing quote makes the value run to the end of the
								// string.
								i = value.indexOf(ach[i], ti);
								if(i < 0) i = len;
							}
							else for(ti = i, ++i; i < len && !Character.isWhitespace(ach[i]); ++i) ;
							aval = new String(ach, ti, i - ti);
						}
						aname = new String(ach, tagBegin, tagEnd - tagBegin).toLowerCase();
						// Names HTML knows map to HTML.Attribute keys; others get an
						// UnknownAttribute, created once per name.
						if((attr = HTML.getAttributeKey(aname)) == null) {
							if((attr = (UnknownAttribute)_hAttr.get(aname)) == null) {
								attr = new UnknownAttribute(aname);
								_hAttr.put(aname, (UnknownAttribute)attr);
							}
						}
						if(hash == null) hash = new Hashtable<Object, String>();
						hash.put(attr, aval);
						break;
					}
				}
			}
			attrs = hash;
		}
	}

	/**
	 * Skips tokens until one of the given type or EOF, returning that type or TT_EOF.
	 */
	public int findToken(int ttype) throws IOException {
		for(;;) {
			if(nextToken() == HTMLTokenizer.TT_EOF) 
				return(HTMLTokenizer.TT_EOF);
			else if(this.ttype == ttype) 
				return(ttype);
		}
	}

	public int findTag(HTML.Tag tag) throws IOException {
		return(findTag(tag, null));
	}

	/**
	 * Tags are compared by identity and end tags also match; when attr is given it must appear in
	 * attrs.
	 */
	public int findTag(HTML.Tag tag, HTML.Attribute attr) throws IOException {
		for(;;) {
			if(nextToken() == HTMLTokenizer.TT_EOF)
				return(HTMLTokenizer.TT_EOF);
			else if(ttype == HTMLTokenizer.TT_TAG &&
			   this.tag == tag &&
			   (attr == null || attrs != null && attrs.get(attr) != null))
				return(HTMLTokenizer.TT_TAG);
		}
	}

	/**
	 * Returns the index of the first non-whitespace character at or after index, or -1 if there is
	 * none.
	 */
	static int skipSpace(char[] ach, int index) {
		for(int len = ach.length; index < len;) {
			if(!Character.isWhitespace(ach[index++])) return(index-1);
		}
		return(-1);
	}

	/**
	 * Returns the index of the first whitespace character at or after index, or -1 if there is
	 * none.
	 */
	static int toSpace(char[] ach, int index) {
		for(int len = ach.length; index < len;)
			if(Character.isWhitespace(ach[index++])) return(index-1);
		return(-1);
	}
}
