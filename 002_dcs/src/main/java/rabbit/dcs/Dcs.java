package rabbit.dcs;

import java.io.InputStream;

/**
 * Java wrapper over a native converter handle; each instance owns one native object and should be
 * closed so it is released.
 */
public class Dcs implements DcsStatus, AutoCloseable{
    public	final static	float	CVERSION	= (float)3.0;
    public static	float	nversion;
    /**
     * A status counts as a confirmed code type only in EMPTY+1..NORMAL, so EMPTY, UNKNOWN and the
     * ND_ bit masks above NORMAL all give false.
     */
    public	static	boolean	CONFIRMED_CODE_TYPE(int sts){
        if ((sts > EMPTY) && (sts <= NORMAL)){
            return true;
        }
        return false;
    }

    static	final	int	_LINUX	= 0;		//既定値
    static	final	int	_WINDOWS	= 1;
    static	final	boolean	_32BITS	= false;

    /**
     * Any os.name starting with "windows", in any case, selects Windows; every other platform is
     * treated as Linux.
     */
    static	int	_os_value = 
        (System.getProperty("os.name").toLowerCase().startsWith("windows")) ? _WINDOWS :_LINUX;
    static {
        // The library name depends on platform and word size; with _32BITS false, Windows loads
        // "jdcsw64".
        String	jpath	= (isLinux()) ? "dcs" :
                                        (_32BITS) ? "jdcsw32" : "jdcsw64";
        try{
            // If loading fails the error is only printed, so nversion stays 0 and later native
            // calls will fail when invoked.
            System.loadLibrary(jpath);
            nversion	= getVersion();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace(); 
        }
    }
    public	static	boolean	isLinux(){
        if (_os_value == _LINUX){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isWindows(){
        if (_os_value == _WINDOWS){
            return	true;
        }
        return	false;
    }
    public	static	int	getBits(){
        return (_32BITS) ? 32 : 64;
    }

    public	int	sts;
    long	_hdcsInfo;

    /**
     * _createDcs is expected to fill _hdcsInfo; a zero handle after the call means creation
     * failed.
     */
    public	Dcs() throws DcsException {
        _createDcs();
        if (_hdcsInfo == 0){
            throw new DcsException("ネイティブ Dcs を生成できません");
        }
    }
    /**
     * Synchronized with a zero check so repeated or concurrent close calls release the native
     * object at most once, as long as _releaseDcs clears the handle.
     */
    public	void	close(){
        try{
            synchronized(this){
                if (_hdcsInfo != 0){
                    _releaseDcs();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public	native	int	_createDcs();
    public	native	void	_releaseDcs();
    public	static	native	float	getVersion();

    public	static	boolean	isJisKana(int c){
        if ((c >= 0x21) && (c <= 0x5f)){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isSjisKana(int c){
        if ((c >= 0xa1) && (c <= 0xdf)){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isUnibeKana(int c){
        if ((c >= 0xff61) && (c <= 0xff9f)){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isJisZenkana(int c){
        if (((0x2421 <= c) && (c <= 0x2473)) || ((0x2521 <= c) && (c <= 0x2573))){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isSjisZenkana(int c){
        if (((0x829f <= c) && (c <= 0x82f1)) || ((0x8340 <= c) && (c <= 0x8393))){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isEucZenkana(int c){
        if (((0xa4a1 <= c) && (c <= 0xa4f3)) || ((0xa5a1 <= c) && (c <= 0xa5f3))){
            return	true;
        }
        return	false;
    }
    public	static	boolean	isUnibeZenkana(int c){
        if (((0x3041 <= c) && (c <= 0x3093)) || ((0x30a1 <= c) && (c <= 0x30f3))){
            return	true;
        }
        return	false;
    }
    public	static	boolean	remainsAscii(int dtype){
        // Only UTF-16 and UTF-32 types, which sit at UTF16BE and above, fail to keep ASCII bytes
        // unchanged; UTF8 is below that bound anyway.
        if ((dtype >= UTF16BE) && (dtype != UTF8)){
            return	false;
        }
        return	true;
    }

    /**
     * Encodes one BMP code unit as 1 to 3 UTF-8 bytes and returns the count; dbuf needs room for
     * 3. Example: 0x3042 gives E3 81 82.
     */
    public	static	int	unibeToUtf8Short(byte[] dbuf, int scd){
        if (scd <= 0x7f){
            dbuf[0]	= (byte)scd;
            return	1;
        }
        else if (scd <= 0x7ff){
            dbuf[0]	= (byte)(0xc0 | (scd >> 6));
            dbuf[1]	= (byte)(0x80 | (scd & 0x3f));
            return	2;
        }

        dbuf[0]	= (byte)(0xe0 | (scd >> 12 & 0x0f));
        dbuf[1]	= (byte)(0x80 | (scd >> 6 & 0x3f));
        dbuf[2]	= (byte)(0x80 | (scd & 0x3f));
        return	3;
    }
    /**
     * Decodes one UTF-8 sequence at soffset[0] into big-endian UTF-16 at dbuf[doffset]; soffset[0]
     * is advanced past each byte read, including on error.
     */
    public static int utf8ToUnibeBytes(byte[] dbuf, int doffset, byte[] sbuf, int[] soffset){
        int sts;

        if (soffset[0] >= sbuf.length){
            sts = EUEXPEOD;
            return sts;
        }
        // Each continuation byte is bounds-checked only after the lead byte's form is known, so a
        // short buffer gives EUEXPEOD, not an exception.
        int c	= (int)sbuf[soffset[0]++] & 0xff;
        if ((c & 0x80) == 0){
            dbuf[doffset]	= (byte)0;
            dbuf[doffset + 1]	= (byte)c;
            sts = SUCCESS;
            return sts;
        }

        if (soffset[0] >= sbuf.length){
            sts = EUEXPEOD;
            return sts;
        }
        int c2	= (int)sbuf[soffset[0]++] & 0xff;
        if ((c & 0xe0) == 0xc0){
            if ((c2 & 0xc0) == 0x80){
                int ch	= (c & 0x1f) << 6 | (c2 & 0x3f);
                dbuf[doffset]	= (byte)(ch >> 8);
                dbuf[doffset + 1]	= (byte)ch;
                sts = SUCCESS;
                return sts;
            }
            sts = ECHAR;
            return sts;
        }

        if (soffset[0] >= sbuf.length){
            sts = EUEXPEOD;
            return sts;
        }
        int c3	= (int)sbuf[soffset[0]++] & 0xff;
        // c2 is only known to be present here, so all three bytes are checked together; an invalid
        // lead byte falls through to the 4-byte read.
        if (((c & 0xf0) == 0xe0) && ((c2 & 0xc0) == 0x80) && ((c3 & 0xc0) == 0x80)){
            int ch	= (c & 0x0f) << 12 | ((c2 & 0x3f) << 6) | (c3 & 0x3f);
            dbuf[doffset]	= (byte)(ch >> 8);
            dbuf[doffset + 1]	= (byte)ch;
            sts = SUCCESS;
            return sts;
        }

        if (soffset[0] >= sbuf.length){
            sts = EUEXPEOD;
            return sts;
        }
        int c4	= (int)sbuf[soffset[0]++] & 0xff;
        if (((c & 0xf8) == 0xf0) && ((c2 & 0xc0) == 0x80) && ((c3 & 0xc0) == 0x80) && ((c4 & 0xc0) == 0x80)){
            // Four-byte form becomes a surrogate pair, filling four bytes of dbuf. Example: F0 9F
            // 98 80 is 0x1F600, minus 0x10000 is 0xF600, giving D83D DE00.
            long lch	= (c & 0x07) << 18 | ((c2 & 0x3f) << 12) | ((c3 & 0x3f) << 6) | (c4 & 0x3f);
            lch	-= 0x10000;
            int ch	= (int)((0xd800L | (lch >> 10)) & 0x7fffffff);
            dbuf[doffset]	= (byte)(ch >> 8);
            dbuf[doffset + 1]	= (byte)ch;
            ch	= (int)((0xdc00L | (lch & 0x3ff)) & 0x7fffffff);
            dbuf[doffset + 2]	= (byte)(ch >> 8);
            dbuf[doffset + 3]	= (byte)ch;
            sts = SUCCESS;
            return sts;
        }
        sts = ECHAR;
        return sts;
    }

    /**
     * Surrogate bits are removed by masking, so hcd and lcd must be real high and low surrogates.
     * Example: D83D, DE00 gives F0 9F 98 80.
     */
    public void unibeSurrogateToUtf8(byte[] dbuf, int hcd, int lcd){
        long	_lcd_	= 0x10000 + (((hcd & ~0xd800) << 10) | (lcd & ~0xdc00));
        dbuf[0]	= (byte)(0xf0 | (_lcd_ >> 18));
        dbuf[1]	= (byte)(0x80 | ((_lcd_ >> 12) & 0x3f));
        dbuf[2]	= (byte)(0x80 | ((_lcd_ >> 6) & 0x3f));
        dbuf[3]	= (byte)(0x80 | (_lcd_ & 0x3f));
    }
    public void unibeSurrogateToCd(int[] dcd, int hcd, int lcd){
        dcd[0]	= 0x10000 + (((hcd & ~0xd800) << 10) | (lcd & ~0xdc00));
    }

    /**
     * Half-width kana converters: JIS 0x21..0x5F, SJIS 0xA1..0xDF and UTF-16 0xFF61..0xFF9F differ
     * by fixed offsets. Example: JIS 0x21 is SJIS 0xA1 and U+FF61.
     */
    public	static	int	jisKanaToSjis(int c){return c | 0x80;}
    public	static	int	jisKanaToUnibe(int c){return 0xff00 | (c + 0x40) & 0xff;}
    public	static	int	sjisKanaToJis(int c){return c & ~0x80;}
    public	static	int	sjisKanaToUnibe(int c){return 0xff00 | ((c | 0x80) - 0x40);}
    public	static	int	unibeKanaToJis(int c){return (c - 0x40) & 0x7f;}
    public	static	int	unibeKanaToSjis(int c){return ((c - 0x40) | 0x80) & 0xff;}

    public	native	int	judgesBuffer(int[] atype, int[] lnType, byte[] buffer, int offset, int length);
    public	native	int	judgesStream(int[] atype, int[] lnType, InputStream stream, int stype);
    /**
     * path.getBytes() uses the platform default charset, so the native side gets the path in that
     * encoding.
     */
    public	int	judgesFile(int[] atype, int[] lnType, String path, int stype){
            return judgesFile(atype, lnType, path.getBytes(), stype);
    }
    public	native	int	judgesFile(int[] atype, int[] lnType, byte[] path, int stype);

    public static native int cmpBom(int srcType, int dstType);
    public	native	int	convertBuffer(byte[] buffer, int type, int length, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo);
    public	native	int	convertStream(InputStream stream, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo);
    public	int	convertFile(String sourcePath, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo){
        return convertFile(sourcePath.getBytes(), type, dstType, detectType, observer, writer, userInfo);
    }
    public	native	int	convertFile(byte[] sourcePath, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo);

    public	native	int	getNoCharCount();
    public	native	long	getFirstNoChar();
    public	native	long	getLastNoChar();
    public	native	int	getFirstNoCharIndex();
    public	native	int	getLastNoCharIndex();

    public native int getLtype();
    public native void setLtype(int ltype);

    public native boolean isHankanaTo();
    public native void setHankanaTo(boolean hankanaTo);

    public native boolean isUtfmacTo();
    public native void setUtfmacTo(boolean utfmacTo);
    public native boolean utfmacExists();

    public native boolean isSuppress();
    public native void setSuppress(boolean suppress);
}
