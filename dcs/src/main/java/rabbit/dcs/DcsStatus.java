/*
 * Holds the constants Dcs gets by implementing this interface: code-type numbers, an ND_ bit for
 * each type so several candidate types can travel as one mask, observer answers, line-type bits,
 * replacement characters, BOM bytes, kana range bounds, BOM-change results, display names and
 * negative status codes. Static methods translate between type numbers and three sets of names:
 * display names (nameToType, typeToName), charset-style names (charsetNameToType,
 * typeToCharsetName) and short codes (typeToTypeName, one-way). The two name-to-type tables are
 * built on first lookup and kept in one-element arrays. typeToName also turns an ND_ mask into a
 * comma-separated list of names.
 */
package rabbit.dcs;

import java.util.Hashtable;

public interface DcsStatus {

    //code type
    public	final	static	int	UNKNOWN	= -1;
    /**
     * Each family takes an unbroken range, JIS 2..5, SJIS 6..8 and EUC 9..13, which family in Dcs
     * relies on; UNKNOWN's value -1 is also what nameToType and charsetNameToType return for a
     * name they do not hold.
     */
    public	final	static	int	EMPTY	= 0;
    public	final	static	int	ASCII	= 1;
    public	final	static	int	JIS	= 2;
    public	final	static	int	JIS1	= 3;
    public	final	static	int	JIS2	= 4;
    public	final	static	int	JIS3	= 5;
    public	final	static	int	SJIS	= 6;
    public	final	static	int	SJIS1	= 7;
    public	final	static	int	SJIS2	= 8;
    public	final	static	int	EUC	= 9;
    public	final	static	int	EUC1	= 10;
    public	final	static	int	EUC2	= 11;
    public	final	static	int	EUC3	= 12;
    public	final	static	int	EUC4	= 13;
    /**
     * Each _BOM type is its plain type plus one (UTF8 20, UTF8_BOM 21, up to UTF32LE_BOM 29),
     * which cmpBom relies on.
     */
    public	final	static	int	UTF8	= 20;
    public	final	static	int	UTF8_BOM	= 21;
    public	final	static	int	UTF16BE	= 22;
    public	final	static	int	UTF16BE_BOM	= 23;
    public	final	static	int	UTF16LE	= 24;
    public	final	static	int	UTF16LE_BOM	= 25;
    public	final	static	int	UTF32BE	= 26;
    public	final	static	int	UTF32BE_BOM	= 27;
    public	final	static	int	UTF32LE	= 28;
    public	final	static	int	UTF32LE_BOM	= 29;
    /**
     * Upper bound for CONFIRMED_CODE_TYPE; every ND_ value is larger.
     */
    public	final	static	int	NORMAL	= 63;

    //code type nd
    public	final	static	int	ND_ASCII	=  1 << (ASCII + 5);
    /**
     * These shift by the type plus five, so ND_ASCII is 64 and ND_EUC4 is 1<<18, all above NORMAL;
     * judges ORs the same bits for its Shift_JIS and EUC candidates.
     */
    public	final	static	int	ND_JIS	=  1 << (JIS + 5);
    public	final	static	int	ND_JIS1	=  1 << (JIS1 + 5);
    public	final	static	int	ND_JIS2	=  1 << (JIS2 + 5);
    public	final	static	int	ND_JIS3	=  1 << (JIS3 + 5);
    public	final	static	int	ND_SJIS	=  1 << (SJIS + 5);
    public	final	static	int	ND_SJIS1	=  1 << (SJIS1 + 5);
    public	final	static	int	ND_SJIS2	=  1 << (SJIS2 + 5);
    public	final	static	int	ND_EUC	=  1 << (EUC + 5);
    public	final	static	int	ND_EUC1	=  1 << (EUC1 + 5);
    public	final	static	int	ND_EUC2	=  1 << (EUC2 + 5);
    public	final	static	int	ND_EUC3	=  1 << (EUC3 + 5);
    public	final	static	int	ND_EUC4	=  1 << (EUC4 + 5);
    // the UTF types start at 20, so they shift by 1 to stay below the sign bit
    public	final	static	int	ND_UTF8	=  1 << (UTF8 + 1);
    /**
     * The UTF bits run from 21 to 30 and the others from 6 to 18, so no two ND_ values share a
     * bit.
     */
    public	final	static	int	ND_UTF8_BOM	=  1 << (UTF8_BOM + 1);
    public	final	static	int	ND_UTF16BE	=  1 << (UTF16BE + 1);
    public	final	static	int	ND_UTF16BE_BOM	=  1 << (UTF16BE_BOM + 1);
    public	final	static	int	ND_UTF16LE	=  1 << (UTF16LE + 1);
    public	final	static	int	ND_UTF16LE_BOM	=  1 << (UTF16LE_BOM + 1);
    public	final	static	int	ND_UTF32BE	=  1 << (UTF32BE + 1);
    public	final	static	int	ND_UTF32BE_BOM	=  1 << (UTF32BE_BOM + 1);
    public	final	static	int	ND_UTF32LE	=  1 << (UTF32LE + 1);
    public	final	static	int	ND_UTF32LE_BOM	=  1 << (UTF32LE_BOM + 1);
    /**
     * Clearing the low six bits leaves bits 6 to 30 set, every ND_ bit plus the unused 19 and 20.
     */
    public	final	static	int	ND_ALL	= Integer.MAX_VALUE & ~NORMAL;

    /**
     * observer's return code
     */
    public	final	static	int	OBS_STOP	= -1;
    /**
     * converts goes on only on this exact value; OBS_STOP or any other answer stops it.
     */
    public	final	static	int	OBS_CONTINUE	= 0;

    // line type
    public	final	static	int	LTYPE_NON	= 0;
    /**
     * Distinct bits so lineTypes can OR what it finds: LF together with CRLF gives 5, and
     * LTYPE_ALL is 7.
     */
    public	final	static	int	LTYPE_LF	= 1;	//unix
    public	final	static	int	LTYPE_CR	= 2;   //mac
    public	final	static	int	LTYPE_CRLF	= 4;	//windows
    public	final	static	int	LTYPE_ALL	= LTYPE_LF | LTYPE_CR | LTYPE_CRLF;

    /**
     * encodes writes NO_CHAR for an unwritable character only when the target type cannot write
     * JIS_NO_CHAR.
     */
    public	final	static	int	NO_CHAR	= 0x003f;	// ?(ascii)
    public	final	static	int	NO_CHAR1	= 0x0021;	// !(ascii)
    public	final	static	int	NO_CHAR2	= 0x0029;	// )(ascii)
    public	final	static	int	JIS_NO_CHAR	= 0xff1f;	// ？(zenkaku)
    /**
     * bom builds every BOM from these bytes: FE FF for UTF-16BE, FF FE for LE, and the UTF-32
     * forms with two zero bytes before or after.
     */
    public	final	static	int	UTF16_B0	= 0xfe;
    public	final	static	int	UTF16_B1	= 0xff;
    public	final	static	int	UTF8_B0	= 0xef;
    public	final	static	int	UTF8_B1	= 0xbb;
    public	final	static	int	UTF8_B2	= 0xbf;

    public	final	static	int	REP_CHAR	= 0xfffd;

    /**
     * Same bounds as the is...Zenkana tests in Dcs; each EUC bound is its JIS bound plus 0x8080,
     * for instance 0x2421 + 0x8080 = 0xa4a1.
     */
    public	final	static	int	JIS_HKANA_B	= 0x2421;
    public	final	static	int	JIS_HKANA_E	= 0x2473;
    public	final	static	int	JIS_KKANA_B	= 0x2521;
    public	final	static	int	JIS_KKANA_E	= 0x2573;
    public	final	static	int	SJIS_HKANA_B	= 0x829f;
    public	final	static	int	SJIS_HKANA_E	= 0x82f1;
    public	final	static	int	SJIS_KKANA_B	= 0x8340;
    public	final	static	int	SJIS_KKANA_E	= 0x8393;
    public	final	static	int	EUC_HKANA_B	= 0xa4a1;
    public	final	static	int	EUC_HKANA_E	= 0xa4f3;
    public	final	static	int	EUC_KKANA_B	= 0xa5a1;
    public	final	static	int	EUC_KKANA_E	= 0xa5f3;
    public	final	static	int	UNIBE_HKANA_B	= 0x3041;
    public	final	static	int	UNIBE_HKANA_E	= 0x3093;
    public	final	static	int	UNIBE_KKANA_B	= 0x30a1;
    public	final	static	int	UNIBE_KKANA_E	= 0x30f3;

    /**
     * Results of cmpBom.
     */
    public	final	static	int	CBOM_NON	= 0;
    public	final	static	int	CBOM_ADD	= 1;
    public	final	static	int	CBOM_DELETE	= -1;


    //type_name
    public	final	static	String	TN_UNKNOWN	= "Unknown";
    /**
     * Display names returned by typeToName; _createNameToType keys its table with the same
     * strings.
     */
    public	final	static	String	TN_EMPTY	= "Empty";
    public	final	static	String	TN_ASCII	= "ASCII";
    public	final	static	String	TN_JIS	= "JIS(ISO-2022-JP)";
    public	final	static	String	TN_JIS1	= "JIS(CP50221)";
    public	final	static	String	TN_JIS2	= "JIS(ISO-2022-JP-2004)";
    public	final	static	String	TN_JIS3	= "JIS(ISO-2022-JP-3)";
    public	final	static	String	TN_SJIS	= "SJIS(CP932)";
    public	final	static	String	TN_SJIS2	= "SJIS(Shift_JIS-2004)";
    public	final	static	String	TN_EUC	= "EUC-JP";
    public	final	static	String	TN_EUC1	= "EUC1(PC20932)";
    public	final	static	String	TN_EUC2	= "EUC2(PC51932)";
    public	final	static	String	TN_EUC3	= "EUC3(EUC-MS)";
    public	final	static	String	TN_EUC4	= "EUC4(EUC-JIS-2004)";
    public	final	static	String	TN_UTF8	= "UTF8";
    public	final	static	String	TN_UTF8_BOM	= "UTF8_BOM";
    public	final	static	String	TN_UTF16BE	= "UTF16BE";
    public	final	static	String	TN_UTF16BE_BOM	= "UTF16BE_BOM";
    public	final	static	String	TN_UTF16LE	= "UTF16LE";
    public	final	static	String	TN_UTF16LE_BOM	= "UTF16LE_BOM";
    public	final	static	String	TN_UTF32BE	= "UTF32BE";
    public	final	static	String	TN_UTF32BE_BOM	= "UTF32BE_BOM";
    public	final	static	String	TN_UTF32LE	= "UTF32LE";
    public	final	static	String	TN_UTF32LE_BOM	= "UTF32LE_BOM";

    //type_name_table
    class TypeNameInfo{
        /**
         * A type number or, in typeToName, an ND_ mask.
         */
        int	type;
        String	name;
        TypeNameInfo(int type, String name){
            this.type	= type;
            this.name	= name;
        }
    }

    /**
     * The table sits in a one-element array because interface fields are final; the slot stays
     * writable for lazy setup. This setup is unsynchronized, so two threads may both build it; the
     * table is filled before it is set in the slot.
     */
    Hashtable<String, Integer>	_hNameToType[]	= new Hashtable[1];
    static	void	_createNameToType(){
        if (_hNameToType[0] != null){
            return;
        }
        Hashtable<String, Integer>	table	= new Hashtable<String, Integer>();

        // Only the plain types are keyed, so a _BOM display name such as "UTF8_BOM" gives -1.
        TypeNameInfo[]	info	= new TypeNameInfo[]{
            new TypeNameInfo(ASCII,		"ASCII"),
            new TypeNameInfo(JIS,		"JIS(ISO-2022-JP)"),
            new TypeNameInfo(JIS1,		"JIS(CP50221)"),
            new TypeNameInfo(JIS2,		"JIS(ISO-2022-JP-2004)"),
            new TypeNameInfo(JIS3,		"JIS(ISO-2022-JP-3)"),
            new TypeNameInfo(SJIS,		"SJIS(CP932)"),
            new TypeNameInfo(SJIS2,		"SJIS(Shift_JIS-2004)"),
            new TypeNameInfo(EUC,		"EUC-JP"),
            new TypeNameInfo(EUC1,		"EUC1(PC20932)"),
            new TypeNameInfo(EUC2,		"EUC2(PC51932)"),
            new TypeNameInfo(EUC3,		"EUC3(EUC-MS)"),
            new TypeNameInfo(EUC4,		"EUC4(EUC-JIS-2004)"),
            new TypeNameInfo(UTF8,		"UTF8"),
            new TypeNameInfo(UTF16BE,	"UTF16BE"),
            new TypeNameInfo(UTF16LE,	"UTF16LE"),
            new TypeNameInfo(UTF32BE,	"UTF32BE"),
            new TypeNameInfo(UTF32LE,	"UTF32LE"),
        };
        int	len	= info.length;
        for (int i = 0; i < len; i++){
            table.put(info[i].name, info[i].type);
        }
        _hNameToType[0]	= table;
    }
    /**
     * Exact, case-sensitive match on the display name, with the table built on first use; a null
     * name makes Hashtable.get throw NullPointerException.
     */
    public	static	int	nameToType(String	name){
        if (_hNameToType[0] == null){
            _createNameToType();
        }

        Integer info	= _hNameToType[0].get(name);
        return (info == null)
        ? -1
        : info.intValue();
    }

    /**
     * Holds the names that typeToCharsetName gives, each mapped to its non-BOM type.
     */
    Hashtable<String, Integer>	_hCharsetNameToType[]	= new Hashtable[1];
    /**
     * Built the same way as the display-name table, with charset-style names as keys.
     */
    static	void	_createCharsetNameToType(){
        if (_hCharsetNameToType[0] != null){
            return;
        }
        Hashtable<String, Integer>	table	= new Hashtable<String, Integer>();

        TypeNameInfo[]	info	= new TypeNameInfo[]{
            new TypeNameInfo(ASCII,		"ASCII"),
            new TypeNameInfo(JIS,		"ISO-2022-JP"),
            new TypeNameInfo(JIS1,		"CP50221"),
            new TypeNameInfo(JIS2,		"ISO-2022-JP-2004"),
            new TypeNameInfo(JIS3,		"ISO-2022-JP-3"),
            new TypeNameInfo(SJIS,		"CP932"),
            new TypeNameInfo(SJIS2,		"Shift_JIS-2004"),
            new TypeNameInfo(EUC,		"EUC-JP"),
            new TypeNameInfo(EUC1,		"PC20932"),
            new TypeNameInfo(EUC2,		"PC51932"),
            new TypeNameInfo(EUC3,		"eucJP-ms"),
            new TypeNameInfo(EUC4,		"eucJP-2004"),
            new TypeNameInfo(UTF8,		"UTF8"),
            new TypeNameInfo(UTF16BE,	"UTF16-BE"),
            new TypeNameInfo(UTF16LE,	"UTF16-LE"),
            new TypeNameInfo(UTF32BE,	"UTF32-BE"),
            new TypeNameInfo(UTF32LE,	"UTF32-LE"),
        };
        int	len	= info.length;
        for (int i = 0; i < len; i++){
            table.put(info[i].name, info[i].type);
        }
        _hCharsetNameToType[0]	= table;
    }
    /**
     * Because typeToCharsetName gives a _BOM type its plain type's name, a round trip through both
     * drops the BOM: UTF8_BOM gives "UTF8", which gives back UTF8.
     */
    public	static	int	charsetNameToType(String	name){
        if (_hCharsetNameToType[0] == null){
            _createCharsetNameToType();
        }

        Integer info	= _hCharsetNameToType[0].get(name);
        return (info == null)
        ? -1
        : info.intValue();
    }

    /**
     * Values above NORMAL are read as ND_ masks and give a comma-separated list of names. A mask
     * with none of the listed bits gives "Unknown".
     */
    public	static	String	typeToName(int type){
        if (type > NORMAL){
            TypeNameInfo[]	info	= new TypeNameInfo[]{
                new TypeNameInfo(ND_ASCII,		"ASCII"),
                new TypeNameInfo(ND_JIS,		"JIS(ISO-2022-JP)"),
                new TypeNameInfo(ND_JIS1,		"JIS(CP50221)"),
                new TypeNameInfo(ND_JIS2,		"JIS(ISO-2022-JP-2004)"),
                new TypeNameInfo(ND_JIS3,		"JIS(ISO-2022-JP-3)"),
                new TypeNameInfo(ND_SJIS,		"SJIS(CP932)"),
                new TypeNameInfo(ND_SJIS2,		"SJIS(Shift_JIS-2004)"),
                new TypeNameInfo(ND_EUC,		"EUC-JP"),
                new TypeNameInfo(ND_EUC1,		"EUC1(PC20932)"),
                new TypeNameInfo(ND_EUC2,		"EUC2(PC51932)"),
                new TypeNameInfo(ND_EUC3,		"EUC3(EUC-MS)"),
                new TypeNameInfo(ND_EUC4,		"EUC4(EUC-JIS-2004)"),
                new TypeNameInfo(ND_UTF8,		"UTF8"),
                new TypeNameInfo(ND_UTF16BE,	"UTF16BE"),
                new TypeNameInfo(ND_UTF16LE,	"UTF16LE"),
                new TypeNameInfo(ND_UTF32BE,	"UTF32BE"),
                new TypeNameInfo(ND_UTF32LE,	"UTF32LE"),
            };
            int	len	= info.length;

            StringBuffer	sb	= new StringBuffer();
            for (int i = 0; i < len; i++){
                if ((type & info[i].type) != 0){
                    // Names follow the table order and are joined by commas: ND_SJIS|ND_EUC, that
                    // is 2048|16384, gives "SJIS(CP932),EUC-JP".
                    sb.append(info[i].name).append(',');
                }
            }
            if (sb.length() == 0){
                return	TN_UNKNOWN;
            }

            // Drops the trailing comma.
            sb.setLength(sb.length() - 1);
            return	sb.toString();
        }

        // Values up to NORMAL: each listed type has its name, and UNKNOWN, unlisted numbers and
        // negative statuses give "Unknown".
        switch (type){
        case EMPTY:
            return	TN_EMPTY;
        case ASCII:
            return	TN_ASCII;
        case JIS:
            return	TN_JIS;
        case JIS1:
            return	TN_JIS1;
        case JIS2:
            return	TN_JIS2;
        case JIS3:
            return	TN_JIS3;
        case SJIS:
            return	TN_SJIS;
        case SJIS2:
            return	TN_SJIS2;
        case EUC:
            return	TN_EUC;
        case EUC1:
            return	TN_EUC1;
        case EUC2:
            return	TN_EUC2;
        case EUC3:
            return	TN_EUC3;
        case EUC4:
            return	TN_EUC4;
        case UTF8:
            return	TN_UTF8;
        case UTF8_BOM:
            return	TN_UTF8_BOM;
        case UTF16BE:
            return	TN_UTF16BE;
        case UTF16BE_BOM:
            return	TN_UTF16BE_BOM;
        case UTF16LE:
            return	TN_UTF16LE;
        case UTF16LE_BOM:
            return	TN_UTF16LE_BOM;
        case UTF32BE:
            return	TN_UTF32BE;
        case UTF32BE_BOM:
            return	TN_UTF32BE_BOM;
        case UTF32LE:
            return	TN_UTF32LE;
        case UTF32LE_BOM:
            return	TN_UTF32LE_BOM;
        default:
            return	TN_UNKNOWN;
        }
    }

    /**
     * Charset-style name; a _BOM type shares its plain type's name, and unlisted values give
     * "Unknown".
     */
    public	static	String	typeToCharsetName(int	type){
        switch	(type){
        case ASCII:
            return	"ASCII";
        case JIS:
            return	"ISO-2022-JP";
        case JIS1:
            return	"CP50221";
        case JIS2:
            return	"ISO-2022-JP-2004";
        case JIS3:
            return	"ISO-2022-JP-3";
        case SJIS:
            return	"CP932";
        case SJIS2:
            return	"Shift_JIS-2004";
        case EUC:
            return	"EUC-JP";
        case EUC1:
            return	"PC20932";
        case EUC2:
            return	"PC51932";
        case EUC3:
            return	"eucJP-ms";
        case EUC4:
            return	"eucJP-2004";
        case UTF8:
        case UTF8_BOM:
            return	"UTF8";
        case UTF16BE:
        case UTF16BE_BOM:
            return	"UTF16-BE";
        case UTF16LE:
        case UTF16LE_BOM:
            return	"UTF16-LE";
        case UTF32BE:
        case UTF32BE_BOM:
            return	"UTF32-BE";
        case UTF32LE:
        case UTF32LE_BOM:
            return	"UTF32-LE";
        default:
            return	TN_UNKNOWN;
        }
    }

    /**
     * Short code for each listed type, a trailing m marking the _BOM types; unlisted values give
     * "Unknown", and no table maps the codes back.
     */
    public	static	String	typeToTypeName(int	type){
        switch	(type){
        case ASCII:
            return	"ascii";
        case JIS:
            return	"j";
        case JIS1:
            return	"j1";
        case JIS2:
            return	"j2";
        case JIS3:
            return	"j3";
        case SJIS:
            return	"s";
        case SJIS2:
            return	"s2";
        case EUC:
            return	"e";
        case EUC1:
            return	"e1";
        case EUC2:
            return	"e2";
        case EUC3:
            return	"e3";
        case EUC4:
            return	"e4";
        case UTF8:
            return	"u8";
        case UTF8_BOM:
            return	"u8m";
        case UTF16BE:
            return	"ub";
        case UTF16BE_BOM:
            return	"ubm";
        case UTF16LE:
            return	"ul";
        case UTF16LE_BOM:
            return	"ulm";
        case UTF32BE:
            return	"u32b";
        case UTF32BE_BOM:
            return	"u32bm";
        case UTF32LE:
            return	"u32l";
        case UTF32LE_BOM:
            return	"u32lm";
        default:
            return	TN_UNKNOWN;
        }
    }


    /**
     * Status codes; failures are all negative.
     */
    public	final	int	SUCCESS	= 0;
    /**
     * Interface fields are implicitly static, so these are constants even without the keyword.
     */
    public	final	int	EOF	= -1;
    /**
     * readFile gives ENOTEXISTS, ENOTFILE, EROPEN or EREAD, and the stream methods give EREAD.
     */
    public	final	int	ENOTEXISTS	= -2;
    public	final	int	ENOTFILE	= -3;
    public	final	int	EALLOC	= -4;
    public	final	int	EROPEN	= -5;
    public	final	int	EWOPEN	= -6;
    public	final	int	EREAD	= -7;
    public	final	int	EWRITE	= -8;
    public	final	int	EIOMODE	= -10;
    public	final	int	EIOFDRANGE	= -11;
    public	final	int	EIONOTOPEN	= -12;
    public	final	int	EIOMAX	= -13;

    /**
     * ECTYPE comes from converts for a type it cannot use, EBOM for a BOM that is missing or does
     * not decode, EUEXPEOD for data cut inside a character, and ECHAR for bytes or a character the
     * charset rejects.
     */
    public	final	int	ECTYPE	= -20;
    public	final	int	EBOM	= -21;
    public	final	int	EUEXPEOD	= -22;
    public	final	int	ECHAR	= -23;
    public	final	int	ELTYPE	= -24;
    public	final	int	EFULL	= -25;
}
