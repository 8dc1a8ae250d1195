/*
 * Judges which Japanese or Unicode encoding a byte buffer, stream or file uses, and converts text
 * from one such encoding to another, mostly through JDK charsets. Judging first looks for a BOM.
 * It then scans for escape, high and zero bytes to pick candidate types and keeps those that
 * decode strictly, through decode and addCandidate. It settles among them by a hint, by there
 * being only one, or by counting kana. Converting judges when asked, decodes, applies the NFC,
 * half-width kana and line-break settings held in the instance, encodes through encodes with
 * replacement of unwritable characters, and hands the bytes to a ConvertWriter. JIS2, JIS3, EUC2
 * and EUC4 are translated to and from the Shift_JIS bytes of a JDK charset by JIS row and cell
 * arithmetic, and each converts call reads the instance settings and overwrites its no-char
 * figures.
 */
package rabbit.dcs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Judges and converts the Japanese character sets; each instance holds its settings and the
 * figures of its last call, and should be closed so it is released.
 */
public class Dcs implements DcsStatus, AutoCloseable{
    public	final static	float	CVERSION	= (float)3.0;
    public static	float	nversion;
    /**
     * True only for 1 through 63, that is ASCII up to NORMAL; EMPTY, UNKNOWN, negative statuses
     * and every ND_ mask (64 and up) give false, which is how converts tells a settled type from a
     * tie or a failure.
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
     * Any os.name that starts with "windows", in any case, selects _WINDOWS; every other system
     * counts as _LINUX.
     */
    static	int	_os_value = 
        (System.getProperty("os.name").toLowerCase().startsWith("windows")) ? _WINDOWS :_LINUX;
    static {
        // Runs once at class load and copies CVERSION through getVersion, so nversion starts at
        // 3.0.
        nversion	= getVersion();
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
    /**
     * _32BITS is a false constant, so this returns 64.
     */
    public	static	int	getBits(){
        return (_32BITS) ? 32 : 64;
    }

    public	int	sts;
    /**
     * Open flag of the instance: _createDcs sets it to 1, _releaseDcs to 0, and the constructor
     * and close test it against zero.
     */
    long	_hdcsInfo;

    /**
     * _createDcs fills _hdcsInfo; a zero handle after the call means creation failed.
     */
    public	Dcs() throws DcsException {
        _createDcs();
        if (_hdcsInfo == 0){
            throw new DcsException("Dcs を生成できません");
        }
    }
    /**
     * Synchronized with a zero check so repeated or concurrent close calls release the object at
     * most once, as _releaseDcs clears the handle.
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
            // Any exception is printed instead of thrown, so close never fails its caller.
            e.printStackTrace();
        }
    }

    /**
     * Resets the settings and the figures of the last call, and sets the handle.
     */
    public	int	_createDcs(){
        // LTYPE_NON makes converts leave line breaks as they are, and with the flags off no NFC or
        // half-width kana change takes place until a setter turns one on.
        _ltype	= LTYPE_NON;
        _hankanaTo	= _utfmacTo = _suppress = _utfmac = false;
        _noCharCount	= _firstNoCharIndex = _lastNoCharIndex = 0;
        _firstNoChar	= _lastNoChar = 0;
        // Any nonzero value marks the instance as open.
        _hdcsInfo	= 1;
        return	SUCCESS;
    }
    public	void	_releaseDcs(){
        _hdcsInfo	= 0;
    }
    public	static	float	getVersion(){
        return	CVERSION;
    }

    /**
     * Each single-byte kana test checks a closed range of 63 codes (0x21..0x5f, 0xa1..0xdf,
     * 0xff61..0xff9f), and the conversions further down map these three ranges onto one another.
     */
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
    /**
     * The two ranges are JIS_HKANA_B..JIS_HKANA_E and JIS_KKANA_B..JIS_KKANA_E; the SJIS, EUC and
     * UNIBE tests use their own pairs of bounds in the same way.
     */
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
    /**
     * True for every value below UTF16BE, UTF8 and UTF8_BOM included, and false from UTF16BE up.
     */
    public	static	boolean	remainsAscii(int dtype){
        if ((dtype >= UTF16BE) && (dtype != UTF8)){
            return	false;
        }
        return	true;
    }

    /**
     * Writes a value up to 0xffff as one to three UTF-8 bytes at dbuf[0] and returns the count, so
     * dbuf needs room for three; higher bits are masked off. Example: 0x3042 gives 0xe0|3,
     * 0x80|((0x3042>>6)&0x3f) = 0x81 and 0x80|0x02, that is E3 81 82.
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
     * Reads one UTF-8 sequence at sbuf[soffset[0]], advancing soffset[0] past every byte read even
     * on failure, and writes its UTF-16BE form at dbuf[doffset]: two bytes for sequences of one to
     * three bytes, four (a surrogate pair) for four. The lead byte's form is tested only after the
     * bytes it would need are read, so a bad lead near the end can give EUEXPEOD rather than
     * ECHAR.
     */
    public static int utf8ToUnibeBytes(byte[] dbuf, int doffset, byte[] sbuf, int[] soffset){
        if (soffset[0] >= sbuf.length){
            return EUEXPEOD;
        }
        int c	= sbuf[soffset[0]++] & 0xff;
        if ((c & 0x80) == 0){
            dbuf[doffset]	= (byte)0;
            dbuf[doffset + 1]	= (byte)c;
            return SUCCESS;
        }

        if (soffset[0] >= sbuf.length){
            return EUEXPEOD;
        }
        int c2	= sbuf[soffset[0]++] & 0xff;
        if ((c & 0xe0) == 0xc0){
            if ((c2 & 0xc0) == 0x80){
                int ch	= (c & 0x1f) << 6 | (c2 & 0x3f);
                dbuf[doffset]	= (byte)(ch >> 8);
                dbuf[doffset + 1]	= (byte)ch;
                return SUCCESS;
            }
            return ECHAR;
        }

        if (soffset[0] >= sbuf.length){
            return EUEXPEOD;
        }
        int c3	= sbuf[soffset[0]++] & 0xff;
        if (((c & 0xf0) == 0xe0) && ((c2 & 0xc0) == 0x80) && ((c3 & 0xc0) == 0x80)){
            int ch	= (c & 0x0f) << 12 | ((c2 & 0x3f) << 6) | (c3 & 0x3f);
            dbuf[doffset]	= (byte)(ch >> 8);
            dbuf[doffset + 1]	= (byte)ch;
            return SUCCESS;
        }

        if (soffset[0] >= sbuf.length){
            return EUEXPEOD;
        }
        int c4	= sbuf[soffset[0]++] & 0xff;
        // Example: F0 9F 98 80 gives 0x1F600; minus 0x10000 is 0xF600, so the high unit is
        // 0xd800|0x3d = D83D and the low one 0xdc00|0x200 = DE00.
        if (((c & 0xf8) == 0xf0) && ((c2 & 0xc0) == 0x80) && ((c3 & 0xc0) == 0x80) && ((c4 & 0xc0) == 0x80)){
            long lch	= (c & 0x07) << 18 | ((c2 & 0x3f) << 12) | ((c3 & 0x3f) << 6) | (c4 & 0x3f);
            lch	-= 0x10000;
            int ch	= (int)((0xd800L | (lch >> 10)) & 0x7fffffff);
            dbuf[doffset]	= (byte)(ch >> 8);
            dbuf[doffset + 1]	= (byte)ch;
            ch	= (int)((0xdc00L | (lch & 0x3ff)) & 0x7fffffff);
            dbuf[doffset + 2]	= (byte)(ch >> 8);
            dbuf[doffset + 3]	= (byte)ch;
            return SUCCESS;
        }
        return ECHAR;
    }

    /**
     * Expects hcd in D800..DBFF and lcd in DC00..DFFF; masking off the marker bits and adding
     * 0x10000 rebuilds the code point, written as four bytes at dbuf[0]. Example: D83D and DE00
     * give 0x3d<<10 | 0x200 = 0xF600, plus 0x10000 is 0x1F600, written F0 9F 98 80.
     */
    public void unibeSurrogateToUtf8(byte[] dbuf, int hcd, int lcd){
        long	cd	= 0x10000 + (((hcd & ~0xd800) << 10) | (lcd & ~0xdc00));
        dbuf[0]	= (byte)(0xf0 | (cd >> 18));
        dbuf[1]	= (byte)(0x80 | ((cd >> 12) & 0x3f));
        dbuf[2]	= (byte)(0x80 | ((cd >> 6) & 0x3f));
        dbuf[3]	= (byte)(0x80 | (cd & 0x3f));
    }
    /**
     * Same combination as unibeSurrogateToUtf8, leaving the code point in dcd[0].
     */
    public void unibeSurrogateToCd(int[] dcd, int hcd, int lcd){
        dcd[0]	= 0x10000 + (((hcd & ~0xd800) << 10) | (lcd & ~0xdc00));
    }

    /**
     * The six half-width kana conversions move between the three ranges by bit and offset
     * arithmetic with no range check: JIS 0x21, Shift_JIS 0xa1 and 0xff61 correspond, as do 0x5f,
     * 0xdf and 0xff9f. For instance jisKanaToUnibe(0x21) is 0xff00|0x61, and
     * unibeKanaToSjis(0xff61) is (0xff21|0x80)&0xff = 0xa1.
     */
    public	static	int	jisKanaToSjis(int c){return c | 0x80;}
    public	static	int	jisKanaToUnibe(int c){return 0xff00 | (c + 0x40) & 0xff;}
    public	static	int	sjisKanaToJis(int c){return c & ~0x80;}
    public	static	int	sjisKanaToUnibe(int c){return 0xff00 | ((c | 0x80) - 0x40);}
    public	static	int	unibeKanaToJis(int c){return (c - 0x40) & 0x7f;}
    public	static	int	unibeKanaToSjis(int c){return ((c - 0x40) | 0x80) & 0xff;}

    /**
     * Judges buffer[offset..offset+length) with no hint.
     */
    public	int	judgesBuffer(int[] atype, int[] lnType, byte[] buffer, int offset, int length){
        return judges(atype, lnType, buffer, offset, length, UNKNOWN);
    }
    /**
     * Reads the stream to its end and judges it; the stream is not closed.
     */
    public	int	judgesStream(int[] atype, int[] lnType, InputStream stream, int stype){
        byte[]	buf;
        try{
            buf	= stream.readAllBytes();
        } catch (IOException e){
            // A read failure gives EREAD, drops the bytes already read and leaves atype and lnType
            // untouched.
            return EREAD;
        }
        return judges(atype, lnType, buf, 0, buf.length, stype);
    }
    /**
     * path.getBytes() uses the platform default charset, and judging reads the path back in that
     * encoding.
     */
    public	int	judgesFile(int[] atype, int[] lnType, String path, int stype){
            return judgesFile(atype, lnType, path.getBytes(), stype);
    }
    /**
     * Errors from readFile (ENOTEXISTS, ENOTFILE, EROPEN, EREAD) come back as they are, with atype
     * and lnType untouched.
     */
    public	int	judgesFile(int[] atype, int[] lnType, byte[] path, int stype){
        byte[][]	buf	= new byte[1][];
        int	sts	= readFile(path, buf);
        if (sts != SUCCESS){
            return sts;
        }
        return judges(atype, lnType, buf[0], 0, buf[0].length, stype);
    }

    /**
     * CBOM_ADD from a UTF type to its BOM form, CBOM_DELETE for the reverse, else CBOM_NON.
     */
    public static int cmpBom(int srcType, int dstType){
        // Relies on each _BOM type being its plain type plus one. Example: (UTF16BE, UTF16BE_BOM)
        // gives CBOM_ADD, the reverse gives CBOM_DELETE, and (UTF16BE, UTF16LE_BOM) gives
        // CBOM_NON.
        if (bom(srcType) == null && bom(dstType) != null && dstType == srcType + 1 && srcType >= UTF8){
            return	CBOM_ADD;
        }
        if (bom(srcType) != null && bom(dstType) == null && dstType == srcType - 1){
            return	CBOM_DELETE;
        }
        return	CBOM_NON;
    }
    /**
     * Converts buffer[0..length); type comes before length here, while converts takes length
     * first.
     */
    public	int	convertBuffer(byte[] buffer, int type, int length, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo){
        return converts(buffer, length, type, dstType, detectType, observer, writer, userInfo);
    }
    /**
     * Reads the stream to its end before converting and does not close it; a read failure gives
     * EREAD.
     */
    public	int	convertStream(InputStream stream, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo){
        byte[]	buf;
        try{
            buf	= stream.readAllBytes();
        } catch (IOException e){
            return EREAD;
        }
        return converts(buf, buf.length, type, dstType, detectType, observer, writer, userInfo);
    }
    /**
     * The path becomes bytes in the platform default charset, which readFile decodes back the same
     * way.
     */
    public	int	convertFile(String sourcePath, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo){
        return convertFile(sourcePath.getBytes(), type, dstType, detectType, observer, writer, userInfo);
    }
    public	int	convertFile(byte[] sourcePath, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo){
        byte[][]	buf	= new byte[1][];
        int	sts	= readFile(sourcePath, buf);
        if (sts != SUCCESS){
            return sts;
        }
        return converts(buf[0], buf[0].length, type, dstType, detectType, observer, writer, userInfo);
    }

    /**
     * These figures come from encodes during the last converts call, which zeroes them first; the
     * indexes count characters of the converted text, a base and the mark joined to it counting as
     * one.
     */
    public	int	getNoCharCount(){return _noCharCount;}
    public	long	getFirstNoChar(){return _firstNoChar;}
    public	long	getLastNoChar(){return _lastNoChar;}
    public	int	getFirstNoCharIndex(){return _firstNoCharIndex;}
    public	int	getLastNoCharIndex(){return _lastNoCharIndex;}

    /**
     * LTYPE_NON leaves line breaks alone; LTYPE_CRLF and LTYPE_CR make converts write those
     * breaks, and any other value makes it write LF.
     */
    public int getLtype(){return _ltype;}
    public void setLtype(int ltype){_ltype = ltype;}

    /**
     * When set, converts turns each run of U+FF61..U+FF9F into its NFKC form before encoding.
     */
    public boolean isHankanaTo(){return _hankanaTo;}
    public void setHankanaTo(boolean hankanaTo){_hankanaTo = hankanaTo;}

    /**
     * When set, converts NFC-normalizes the text; utfmacExists reports whether the last converted
     * text was not in NFC before that step.
     */
    public boolean isUtfmacTo(){return _utfmacTo;}
    public void setUtfmacTo(boolean utfmacTo){_utfmacTo = utfmacTo;}
    public boolean utfmacExists(){return _utfmac;}

    /**
     * When set, judges returns its best candidate on a kana-score tie instead of that candidate's
     * ND_ bit.
     */
    public boolean isSuppress(){return _suppress;}
    public void setSuppress(boolean suppress){_suppress = suppress;}

    // settings and the figures of the last call
    int	_ltype;
    boolean	_hankanaTo;
    boolean	_utfmacTo;
    boolean	_suppress;
    boolean	_utfmac;
    /**
     * Filled by encodes: the first and last unwritable code points and their character indexes.
     */
    int	_noCharCount;
    long	_firstNoChar;
    long	_lastNoChar;
    int	_firstNoCharIndex;
    int	_lastNoCharIndex;

    /**
     * Reads the whole file named by path, in the platform default charset, into buf[0].
     */
    int	readFile(byte[] path, byte[][] buf){
        File	file	= new File(new String(path));
        // A missing path gives ENOTEXISTS and a directory or other non-file gives ENOTFILE; buf[0]
        // is set only on SUCCESS.
        if (!file.exists()){
            return ENOTEXISTS;
        }
        if (!file.isFile()){
            return ENOTFILE;
        }
        FileInputStream	fis;
        try{
            fis	= new FileInputStream(file);
        } catch (IOException e){
            return EROPEN;
        }
        // The try-with-resources on the already opened stream closes it whether the read succeeds
        // or fails.
        try (fis){
            buf[0]	= fis.readAllBytes();
        } catch (IOException e){
            return EREAD;
        }
        return SUCCESS;
    }

    /**
     * The JDK charset that holds each type's characters; JIS2, JIS3, EUC2 and EUC4 are made from
     * it by byte arithmetic (see toSjis and fromSjis).
     */
    static	Charset	charset(int type){
        // Types with no charset here (EMPTY, UNKNOWN, NORMAL, ND_ masks) give null, which converts
        // uses to refuse a dstType; Charset.forName throws if the runtime lacks a named charset.
        switch (type){
        case ASCII:
            return	StandardCharsets.US_ASCII;
        case JIS:
            return	Charset.forName("ISO-2022-JP");
        case JIS1:
            return	Charset.forName("x-windows-50221");
        case JIS2:
        case JIS3:
        case SJIS2:
        case EUC4:
            return	Charset.forName("x-SJIS_0213");
        case SJIS:
            return	Charset.forName("Shift_JIS");
        case SJIS1:
        case EUC2:
            return	Charset.forName("windows-31j");
        case EUC:
        case EUC1:
            return	Charset.forName("EUC-JP");
        case EUC3:
            return	Charset.forName("x-eucJP-Open");
        case UTF8:
        case UTF8_BOM:
            return	StandardCharsets.UTF_8;
        case UTF16BE:
        case UTF16BE_BOM:
            return	StandardCharsets.UTF_16BE;
        case UTF16LE:
        case UTF16LE_BOM:
            return	StandardCharsets.UTF_16LE;
        case UTF32BE:
        case UTF32BE_BOM:
            return	Charset.forName("UTF-32BE");
        case UTF32LE:
        case UTF32LE_BOM:
            return	Charset.forName("UTF-32LE");
        default:
            return	null;
        }
    }
    /**
     * These four are the types toSjis and fromSjis translate.
     */
    static	boolean	isMade(int type){
        return (type == JIS2) || (type == JIS3) || (type == EUC2) || (type == EUC4);
    }
    /**
     * Builds a new array on each call; the UTF32LE BOM begins with the same two bytes as the
     * UTF16LE one, which is why judges tries the UTF-32 BOMs first.
     */
    static	byte[]	bom(int type){
        switch (type){
        case UTF8_BOM:
            return	new byte[]{(byte)UTF8_B0, (byte)UTF8_B1, (byte)UTF8_B2};
        case UTF16BE_BOM:
            return	new byte[]{(byte)UTF16_B0, (byte)UTF16_B1};
        case UTF16LE_BOM:
            return	new byte[]{(byte)UTF16_B1, (byte)UTF16_B0};
        case UTF32BE_BOM:
            return	new byte[]{0, 0, (byte)UTF16_B0, (byte)UTF16_B1};
        case UTF32LE_BOM:
            return	new byte[]{(byte)UTF16_B1, (byte)UTF16_B0, 0, 0};
        default:
            return	null;
        }
    }
    /**
     * Maps a type to the head of its family so judges can match a hint to a candidate: JIS..JIS3
     * to JIS, SJIS..SJIS2 to SJIS, EUC..EUC4 to EUC, UTF16LE to UTF16BE and UTF32LE to UTF32BE;
     * every other value, the _BOM types among them, is its own family.
     */
    static	int	family(int type){
        return (type >= JIS && type <= JIS3) ? JIS
            : (type >= SJIS && type <= SJIS2) ? SJIS
            : (type >= EUC && type <= EUC4) ? EUC
            : (type == UTF16LE) ? UTF16BE
            : (type == UTF32LE) ? UTF32BE
            : type;
    }

    /**
     * Decodes data[offset..offset+length) as type into text[0]: SUCCESS, ECHAR for a malformed or
     * unmappable byte, EUEXPEOD for data ending inside a character, EBOM for a _BOM type without
     * its BOM.
     */
    int	decode(byte[] data, int offset, int length, int type, String[] text){
        byte[]	b	= bom(type);
        if (b != null){
            // After this check offset and length skip the BOM, so the decoded text starts after
            // it.
            if (!startsWith(data, offset, length, b)){
                return EBOM;
            }
            offset	+= b.length;
            length	-= b.length;
        }
        // Errors from toSjis (ECHAR, EUEXPEOD) end the call before any charset decoding.
        if (isMade(type)){
            ByteArrayOutputStream	bos	= new ByteArrayOutputStream(length);
            int	sts	= toSjis(data, offset, length, type, bos);
            if (sts != SUCCESS){
                return sts;
            }
            data	= bos.toByteArray();
            offset	= 0;
            length	= data.length;
        }
        // REPORT makes bad bytes fail rather than turn into U+FFFD, which is what lets judges
        // reject a candidate.
        CharsetDecoder	decoder	= charset(type).newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer	in	= ByteBuffer.wrap(data, offset, length);
        CharBuffer	out	= CharBuffer.allocate(length + 16);
        // The first pass runs with endOfInput false, so a decoder stops before an incomplete
        // sequence at the end and leaves it in the buffer instead of reporting it.
        if (decoder.decode(in, out, false).isError()){
            return ECHAR;
        }
        if (in.hasRemaining()){
            // Leftover bytes that some continuation would complete mean the data was cut short
            // (EUEXPEOD); otherwise they are bad bytes (ECHAR).
            return completes(type, in) ? EUEXPEOD : ECHAR;
        }
        // The final pass and flush finish the decoder, which a shifting charset such as
        // ISO-2022-JP may need.
        if (decoder.decode(in, out, true).isError() || decoder.flush(out).isError()){
            return ECHAR;
        }
        text[0]	= out.flip().toString();
        return SUCCESS;
    }
    /**
     * Whether the bytes left at the end begin a character of type, that is, whether up to three
     * more bytes would complete it.
     */
    static	boolean	completes(int type, ByteBuffer rest){
        // Appends three spare bytes and tries one, two, then three extra bytes, each filled with
        // one repeated value from 0 to 255, so it runs at most 768 whole decodes. Example: UTF-8
        // ending in E3 81 first tries E3 81 x, and x = 0x80 decodes, so the answer is true.
        byte[]	b	= new byte[rest.remaining() + 3];
        rest.get(b, 0, rest.remaining());
        for (int n = b.length - 3; n < b.length; n++){
            for (int x = 0; x < 0x100; x++){
                Arrays.fill(b, n, b.length, (byte)x);
                try{
                    charset(type).newDecoder().decode(ByteBuffer.wrap(b, 0, n + 1));
                    return	true;
                } catch (CharacterCodingException e){
                }
            }
        }
        return	false;
    }
    static	boolean	startsWith(byte[] data, int offset, int length, byte[] head){
        // A data range shorter than head never matches.
        if (length < head.length){
            return	false;
        }
        for (int i = 0; i < head.length; i++){
            if (data[offset + i] != head[i]){
                return	false;
            }
        }
        return	true;
    }

    /**
     * JIS X 0213 plane 2 rows of the Shift_JIS-2004 leads F0..FC, two rows a lead.
     */
    static	final	int[]	PLANE2_ROWS	= {1, 8, 3, 4, 5, 12, 13, 14, 15, 78,
        79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94};

    /**
     * Shift_JIS double-byte code of a JIS row/cell (plane 1 or 2), or -1 where it has none.
     */
    static	int	jisToSjis(int plane, int row, int cell){
        int	k;
        if (plane == 2){
            // In plane 2 the row's position in PLANE2_ROWS, not the row itself, picks the lead and
            // the odd or even trail: row 1 (position 0) goes to lead 0xf0 with an odd-row trail,
            // row 8 (position 1) to lead 0xf0 with an even-row trail, and rows not in the table
            // give -1.
            k	= -1;
            for (int i = 0; i < PLANE2_ROWS.length; i++){
                if (PLANE2_ROWS[i] == row){
                    k	= i;
                }
            }
            if (k < 0){
                return	-1;
            }
            row	= k + 1;
            k	= 0xf0 + k / 2;
        }
        else{
            // Example: plane 1, row 4, cell 1 gives lead 0x81 + 3/2 = 0x82 and, row 4 being even,
            // trail 1 + 0x9e = 0x9f, so 0x829f, the SJIS_HKANA_B that pairs with JIS_HKANA_B
            // 0x2421. Odd rows take cell + 0x3f, skipping 0x7f from cell 64 on, so row 1 cell 1 is
            // 0x8140.
            k	= (row - 1) / 2;
            k	= (k < 31) ? 0x81 + k : 0xe0 + k - 31;
        }
        int	trail	= ((row - 1) % 2 == 0) ? cell + 0x3f + ((cell >= 64) ? 1 : 0) : cell + 0x9e;
        return (k << 8) | trail;
    }
    /**
     * JIS plane, row and cell of a Shift_JIS double-byte code; leads F0..FC are plane 2 only with
     * plane2, else rows past 94 (outside JIS).
     */
    static	int[]	sjisToJis(int s1, int s2, boolean plane2){
        // Trails below 0x9f are odd rows, the rest even. Example: 0x829f is slot 1, cell 1, k 1,
        // row 1*2+1+1 = 4, so (1, 4, 1), the reverse of jisToSjis. Without plane2, leads F0..FC
        // give k 47..59 and rows 95 and up, which fromSjis refuses.
        int	slot	= (s2 < 0x9f) ? 0 : 1;
        int	cell	= (slot == 0) ? s2 - 0x3f - ((s2 >= 0x80) ? 1 : 0) : s2 - 0x9e;
        if (s1 >= 0xf0 && plane2){
            return	new int[]{2, PLANE2_ROWS[(s1 - 0xf0) * 2 + slot], cell};
        }
        int	k	= (s1 <= 0x9f) ? s1 - 0x81 : s1 - 0xe0 + 31;
        return	new int[]{1, k * 2 + 1 + slot, cell};
    }

    /**
     * The bytes of a made type (JIS2, JIS3, EUC2, EUC4) as the Shift_JIS bytes of its charset.
     */
    static	int	toSjis(byte[] data, int offset, int length, int type, ByteArrayOutputStream bos){
        int	end	= offset + length;
        boolean	jis	= (type == JIS2) || (type == JIS3);
        int	plane	= 0;		// JIS: 0 ASCII, 1 or 2 the plane
        for (int i = offset; i < end; ){
            int	c	= data[i++] & 0xff;
            int	row, cell, p;
            if (jis && c == 0x1b){
                int	n	= (i + 1 < end && data[i] == '$' && data[i + 1] == '(') ? 3 : 2;
                if (i + n > end){
                    return	EUEXPEOD;
                }
                String	esc	= new String(data, i, n, StandardCharsets.ISO_8859_1);
                i	+= n;
                if (esc.equals("(B") || esc.equals("(J")){
                    plane	= 0;
                }
                else if (esc.equals("$B") || esc.equals("$(Q") || esc.equals("$(O")){
                    plane	= 1;
                }
                else if (esc.equals("$(P")){
                    plane	= 2;
                }
                else{
                    return	ECHAR;
                }
                continue;
            }
            if (jis){
                // Outside a plane, and for bytes outside 0x21..0x7e inside one, single bytes pass
                // through and 8-bit bytes give ECHAR; inside a plane the pair 0x24 0x21 becomes
                // row 4 cell 1 and so Shift_JIS 0x829f.
                if (plane == 0 || c < 0x21 || c > 0x7e){
                    if (c >= 0x80){
                        return	ECHAR;
                    }
                    bos.write(c);
                    continue;
                }
                if (i >= end){
                    return	EUEXPEOD;
                }
                int	c2	= data[i++] & 0xff;
                if (c2 < 0x21 || c2 > 0x7e){
                    return	ECHAR;
                }
                p	= plane;
                row	= c - 0x20;
                cell	= c2 - 0x20;
            }
            else{
                // EUC: bytes below 0x80 pass through, 0x8e plus a kana byte becomes that byte
                // alone (8E A1 gives A1), and 0x8f opens a plane-2 pair only for EUC4, failing the
                // 0xa1..0xfe test for EUC2. Example: A4 A1 gives row 4 cell 1 and so 0x829f, and
                // EUC4 8F A1 A1 gives plane 2 row 1 cell 1 and so 0xf040.
                if (c < 0x80){
                    bos.write(c);
                    continue;
                }
                int	need	= (c == 0x8f && type == EUC4) ? 2 : 1;
                if (c != 0x8e && need == 1 && (c < 0xa1 || c > 0xfe)){
                    return	ECHAR;
                }
                // need counts the bytes still required after c, so a pair or kana cut off by the
                // end gives EUEXPEOD before any read.
                if (i + need > end){
                    return	EUEXPEOD;
                }
                if (c == 0x8e){
                    int	k	= data[i++] & 0xff;
                    if (!isSjisKana(k)){
                        return	ECHAR;
                    }
                    bos.write(k);
                    continue;
                }
                if (need == 2){
                    p	= 2;
                    c	= data[i++] & 0xff;
                }
                else{
                    p	= 1;
                }
                row	= c - 0xa0;
                cell	= (data[i++] & 0xff) - 0xa0;
                if (row < 1 || row > 94 || cell < 1 || cell > 94){
                    return	ECHAR;
                }
            }
            // A row and cell with no Shift_JIS code, such as a plane-2 row missing from
            // PLANE2_ROWS, gives ECHAR.
            int	code	= jisToSjis(p, row, cell);
            if (code < 0){
                return	ECHAR;
            }
            bos.write(code >> 8);
            bos.write(code & 0xff);
        }
        return	SUCCESS;
    }

    /**
     * Encodes text in a made type from the Shift_JIS bytes of its charset; a character it cannot
     * write makes the result null (text is then one character, as canWrite hands it).
     */
    static	byte[]	fromSjis(String text, int type){
        CharsetEncoder	encoder	= charset(type).newEncoder();
        ByteArrayOutputStream	bos	= new ByteArrayOutputStream(text.length() * 2);
        boolean	jis	= (type == JIS2) || (type == JIS3);
        int	plane	= 0;
        int	len	= text.length();
        for (int i = 0; i < len; ){
            int	cp	= text.codePointAt(i);
            int	n	= Character.charCount(cp);
            // ASCII is written as is, after closing any open JIS plane with ESC ( B.
            if (cp < 0x80){
                if (plane != 0){
                    bos.writeBytes(new byte[]{0x1b, '(', 'B'});
                    plane	= 0;
                }
                bos.write(cp);
                i	+= n;
                continue;
            }
            byte[]	b	= null;
            // a following combining mark may make one character with it
            if (i + n < len && "\u309a\u0300\u0301\u02e5\u02e9".indexOf(text.charAt(i + n)) >= 0){
                b	= encode(encoder, text.substring(i, i + n + 1));
                // The joined form is kept only when it encodes to exactly one double-byte code;
                // otherwise the base is encoded alone and the mark is handled on the next turn.
                if (b != null && b.length == 2){
                    n++;
                }
                else{
                    b	= null;
                }
            }
            if (b == null){
                b	= encode(encoder, text.substring(i, i + n));
            }
            i	+= n;
            if (b == null){
                return	null;
            }
            // A single byte is a half-width kana: JIS2 and JIS3 cannot hold it, while EUC writes
            // it after 0x8e.
            if (b.length == 1){
                if (jis){
                    return	null;
                }
                bos.write(0x8e);
                bos.write(b[0]);
                continue;
            }
            // EUC2 reads every lead as plane 1, so its leads from 0xf0 land past row 94 and are
            // refused.
            int[]	jrc	= sjisToJis(b[0] & 0xff, b[1] & 0xff, type != EUC2);
            if (jrc[1] > 94){
                return	null;
            }
            // A plane change writes its escape, $(P for plane 2 and $(Q or $(O for plane 1 in JIS2
            // or JIS3; row and cell go out plus 0x20, so row 4 cell 1 is 0x24 0x21, while EUC adds
            // 0xa0 instead, after 0x8f for plane 2, giving A4 A1.
            if (jis){
                if (plane != jrc[0]){
                    bos.writeBytes(((jrc[0] == 2) ? "\u001b$(P" : (type == JIS2) ? "\u001b$(Q" : "\u001b$(O")
                        .getBytes(StandardCharsets.ISO_8859_1));
                    plane	= jrc[0];
                }
                bos.write(jrc[1] + 0x20);
                bos.write(jrc[2] + 0x20);
            }
            else{
                if (jrc[0] == 2){
                    bos.write(0x8f);
                }
                bos.write(jrc[1] + 0xa0);
                bos.write(jrc[2] + 0xa0);
            }
        }
        // Closes an open plane so the output ends in ASCII.
        if (plane != 0){
            bos.writeBytes(new byte[]{0x1b, '(', 'B'});
        }
        return	bos.toByteArray();
    }
    /**
     * reset clears what a previous use left, as fromSjis runs one encoder over many pieces; the
     * result holds exactly the bytes written, or is null when the text cannot be encoded.
     */
    static	byte[]	encode(CharsetEncoder encoder, String text){
        try{
            ByteBuffer	bb	= encoder.reset()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(text));
            byte[]	b	= new byte[bb.remaining()];
            bb.get(b);
            return	b;
        } catch (CharacterCodingException e){
            return	null;
        }
    }
    /**
     * Made types go through fromSjis, others straight to their charset's encoder; charset(type)
     * must not be null, which converts ensures for dstType.
     */
    static	byte[]	encode(String text, int type){
        return isMade(type) ? fromSjis(text, type) : encode(charset(type).newEncoder(), text);
    }

    /**
     * Encodes text as dstType, writing each character it cannot write as JIS_NO_CHAR where the
     * type has it, else NO_CHAR, and counting them; a _BOM type gets its BOM first.
     */
    byte[]	encodes(String text, int dstType){
        // Text that encodes whole takes this single pass; only a failure leads to the walk by
        // character.
        byte[]	b	= encode(text, dstType);
        if (b == null){
            // The replacement is the full-width JIS_NO_CHAR where dstType can write it, else the
            // ASCII NO_CHAR.
            String	rep	= new String(Character.toChars(
                (encode(new String(Character.toChars(JIS_NO_CHAR)), dstType) != null) ? JIS_NO_CHAR : NO_CHAR));
            StringBuilder	sb	= new StringBuilder(text.length());
            int	len	= text.length();
            for (int i = 0, idx = 0; i < len; idx++){
                int	cp	= text.codePointAt(i);
                int	n	= Character.charCount(cp);
                // A following non-spacing mark is joined when the pair encodes, so a base with its
                // mark counts as one character. Example: "a", an unwritable X and "b" give a count
                // of 1, first and last both X's code point at index 1, and "a?b" or its full-width
                // form.
                if (i + n < len && Character.getType(text.charAt(i + n)) == Character.NON_SPACING_MARK
                    && encode(text.substring(i, i + n + 1), dstType) != null){
                    n++;
                }
                String	ch	= text.substring(i, i + n);
                if (encode(ch, dstType) == null){
                    // The counts build on the values converts zeroed, and the first figures are
                    // set only while the count is still zero.
                    if (_noCharCount++ == 0){
                        _firstNoChar	= cp;
                        _firstNoCharIndex	= idx;
                    }
                    _lastNoChar	= cp;
                    _lastNoCharIndex	= idx;
                    ch	= rep;
                }
                sb.append(ch);
                i	+= n;
            }
            b	= encode(sb.toString(), dstType);
        }
        // The BOM goes first whether or not characters were replaced.
        byte[]	head	= bom(dstType);
        if (head == null){
            return	b;
        }
        byte[]	out	= new byte[head.length + b.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(b, 0, out, head.length, b.length);
        return	out;
    }

    /**
     * LTYPE_ bits of the line breaks in text.
     */
    static	int	lineTypes(CharSequence text){
        int	lt	= LTYPE_NON;
        int	len	= text.length();
        for (int i = 0; i < len; i++){
            char	c	= text.charAt(i);
            if (c == '\r'){
                // A CR followed by LF counts once as CRLF and skips the LF: "a\r\nb\n" gives
                // LTYPE_CRLF|LTYPE_LF = 5, and "\r\r\n" gives LTYPE_CR|LTYPE_CRLF = 6.
                if (i + 1 < len && text.charAt(i + 1) == '\n'){
                    lt	|= LTYPE_CRLF;
                    i++;
                }
                else{
                    lt	|= LTYPE_CR;
                }
            }
            else if (c == '\n'){
                lt	|= LTYPE_LF;
            }
        }
        return	lt;
    }

    /**
     * Judging (see judgesFile): the return value is the type, atype[0] the type or the OR of the
     * candidates' ND_ bits, lnType[0] the line types.
     */
    int	judges(int[] atype, int[] lnType, byte[] data, int offset, int length, int stype){
        lnType[0]	= LTYPE_NON;
        // Empty data is EMPTY at once, with no line types.
        if (length == 0){
            atype[0]	= EMPTY;
            return	EMPTY;
        }
        String[]	text	= new String[1];
        // The UTF-32 BOMs come first because FF FE 00 00 also starts with the UTF-16LE BOM; a BOM
        // whose type fails to decode still lets a later, shorter one try. A BOM that decodes ends
        // judging whatever stype is, and a BOM that matched without decoding gives EBOM.
        int[]	boms	= {UTF32BE_BOM, UTF32LE_BOM, UTF8_BOM, UTF16BE_BOM, UTF16LE_BOM};
        boolean	hasBom	= false;
        for (int t : boms){
            if (startsWith(data, offset, length, bom(t))){
                hasBom	= true;
                if (decode(data, offset, length, t, text) == SUCCESS){
                    lnType[0]	= lineTypes(text[0]);
                    atype[0]	= t;
                    return	t;
                }
            }
        }
        if (hasBom){
            atype[0]	= EBOM;
            return	EBOM;
        }

        // One pass records whether any byte has its high bit set, is ESC, or is zero; the branches
        // below pick candidate types from these three facts.
        boolean	high	= false, esc = false, nul = false;
        for (int i = offset; i < offset + length; i++){
            high	|= (data[i] & 0x80) != 0;
            esc	|= data[i] == 0x1b;
            nul	|= data[i] == 0;
        }
        List<Integer>	cands	= new ArrayList<>();
        Map<Integer, String>	texts	= new HashMap<>();
        if (esc && !high){
            String	s	= new String(data, offset, length, StandardCharsets.ISO_8859_1);
            int	t	= (s.contains("\u001b$(Q") || s.contains("\u001b$(P")) ? JIS2
                : s.contains("\u001b$(O") ? JIS3
                : (s.contains("\u001b(I") || decode(data, offset, length, JIS, text) != SUCCESS) ? JIS1
                : JIS;
            addCandidate(cands, texts, data, offset, length, t);
        }
        else if (!high && !nul){
            addCandidate(cands, texts, data, offset, length, ASCII);
        }
        else if (nul){
            // UTF-32 is tested per 4-byte unit when the length is a multiple of four: BE needs a
            // zero first byte and a second byte of at most 0x10, LE the mirror, which keeps each
            // unit within 0x10FFFF. Example: 00 00 00 41 passes as UTF32BE.
            boolean	be32	= length % 4 == 0, le32 = be32;
            boolean	even	= false, odd = false;
            for (int i = 0; i < length; i++){
                if (data[offset + i] == 0){
                    even	|= i % 2 == 0;
                    odd	|= i % 2 != 0;
                }
                if (i % 4 == 0 && length % 4 == 0){
                    be32	&= data[offset + i] == 0 && (data[offset + i + 1] & 0xff) <= 0x10;
                    le32	&= data[offset + i + 3] == 0 && (data[offset + i + 2] & 0xff) <= 0x10;
                }
            }
            // Failing UTF-32, zero bytes only at even offsets mean UTF16BE and only at odd offsets
            // UTF16LE; 00 41 has its zero at offset 0, so UTF16BE, and zeros at both give no
            // candidate.
            if (!(be32 && addCandidate(cands, texts, data, offset, length, UTF32BE))
                && !(le32 && addCandidate(cands, texts, data, offset, length, UTF32LE))
                && even != odd){
                addCandidate(cands, texts, data, offset, length, even ? UTF16BE : UTF16LE);
            }
        }
        else if (!addCandidate(cands, texts, data, offset, length, UTF8)){
            for (int t : new int[]{SJIS, SJIS1, SJIS2}){
                if (addCandidate(cands, texts, data, offset, length, t)){
                    break;
                }
            }
            for (int t : new int[]{EUC, EUC3, EUC2, EUC4}){
                if (addCandidate(cands, texts, data, offset, length, t)){
                    break;
                }
            }
        }

        int	rstype;
        // With no candidate the line types come from the raw bytes, each read as one char.
        if (cands.isEmpty()){
            atype[0]	= UNKNOWN;
            lnType[0]	= lineTypes(new String(data, offset, length, StandardCharsets.ISO_8859_1));
            return	UNKNOWN;
        }
        boolean	hinted	= false;
        for (int t : cands){
            // A hint counts when it shares a family with a candidate and the data decodes as the
            // hint; it then wins, so hint SJIS2 beats a SJIS candidate, and hint UTF16LE with a
            // UTF16BE candidate is tried as UTF16LE.
            hinted	|= stype != UNKNOWN && family(t) == family(stype);
        }
        if (hinted && decode(data, offset, length, stype, text) == SUCCESS){
            atype[0]	= rstype = stype;
            texts.put(stype, text[0]);
        }
        else if (cands.size() == 1){
            atype[0]	= rstype = cands.get(0);
        }
        else{
            // With two candidates the score is the number of code points in the isUnibeZenkana
            // ranges; the first highest wins, Shift_JIS before EUC, and atype gets the OR of their
            // ND_ bits.
            int	best	= UNKNOWN, bestScore = -1, bits = 0;
            boolean	tie	= false;
            for (int t : cands){
                bits	|= 1 << (t + 5);
                int	score	= 0;
                for (int cp : texts.get(t).codePoints().toArray()){
                    if (isUnibeZenkana(cp)){
                        score++;
                    }
                }
                if (score > bestScore){
                    best	= t;
                    bestScore	= score;
                    tie	= false;
                }
                else if (score == bestScore){
                    tie	= true;
                }
            }
            atype[0]	= bits;
            lnType[0]	= lineTypes(texts.get(best));
            // On a tie, unless _suppress is set, the result is the ND_ bit of the best, above
            // NORMAL, so converts refuses it with ECTYPE. Example: scores 5 and 0 give SJIS, while
            // 0 and 0 give ND_SJIS, 2048.
            return (tie && !_suppress) ? 1 << (best + 5) : best;
        }
        lnType[0]	= lineTypes(texts.get(rstype));
        return	rstype;
    }
    /**
     * Adds type and its decoded text only when the data decodes strictly as type, and returns
     * whether it did.
     */
    boolean	addCandidate(List<Integer> cands, Map<Integer, String> texts, byte[] data, int offset, int length, int type){
        String[]	text	= new String[1];
        if (decode(data, offset, length, type, text) != SUCCESS){
            return	false;
        }
        if (type == UTF8 && text[0].length() == length){
            return	false;		// no multi-byte sequence
        }
        cands.add(type);
        texts.put(type, text[0]);
        return	true;
    }

    /**
     * Converting (see convertFile): returns the source type used, or the error.
     */
    int	converts(byte[] data, int length, int type, int dstType, boolean detectType, ConvertObserver observer, ConvertWriter writer, Object userInfo){
        // Only the no-char figures are zeroed here; _utfmac is set afresh further down.
        _noCharCount	= _firstNoCharIndex = _lastNoCharIndex = 0;
        _firstNoChar	= _lastNoChar = 0;
        int	sts	= type;
        // Judging runs when the type is unknown or detectType is set, with type as the hint;
        // judging errors such as EBOM return at once, while UNKNOWN and tie masks go on to the
        // observer and then fail the type check.
        if (type == UNKNOWN || detectType){
            sts	= judges(new int[1], new int[1], data, 0, length, type);
            if (sts < UNKNOWN){
                return	sts;
            }
        }
        // The observer sees the type before any decoding; any answer other than OBS_CONTINUE ends
        // the call with that type and nothing written.
        if (observer != null && observer.observe(sts, userInfo) != OBS_CONTINUE){
            return	sts;
        }
        // EMPTY passes and yields empty text (just the BOM for a _BOM dstType); a dstType with no
        // charset gives ECTYPE.
        if ((sts != EMPTY && !CONFIRMED_CODE_TYPE(sts)) || charset(dstType) == null){
            return	ECTYPE;
        }
        String[]	text	= {""};
        // The data is decoded again, as judges keeps its decoded texts to itself.
        if (sts != EMPTY){
            int	r	= decode(data, 0, length, sts, text);
            if (r != SUCCESS){
                return	r;
            }
        }
        String	s	= text[0];
        // A leading U+FEFF left by decoding is dropped for the UTF types; _BOM types lost it in
        // decode already, so this catches data such as UTF-8 with a BOM passed as plain UTF8
        // without detection.
        if (sts >= UTF8 && s.startsWith("\ufeff")){
            s	= s.substring(1);
        }
        // Measured before any setting changes the text.
        _utfmac	= !Normalizer.isNormalized(s, Normalizer.Form.NFC);
        if (_utfmacTo){
            s	= Normalizer.normalize(s, Normalizer.Form.NFC);
        }
        if (_hankanaTo){
            // Example: U+FF76 U+FF9E form one run and become the single U+30AC under NFKC.
            Matcher	m	= Pattern.compile("[\uff61-\uff9f]+").matcher(s);
            StringBuilder	sb	= new StringBuilder();
            while (m.find()){
                m.appendReplacement(sb, Normalizer.normalize(m.group(), Normalizer.Form.NFKC));
            }
            s	= m.appendTail(sb).toString();
        }
        if (_ltype != LTYPE_NON){
            // The alternation tries \r\n first, so "a\r\nb" becomes "a\nb" under LF rather than
            // gaining two breaks.
            s	= s.replaceAll("\r\n|\r|\n", (_ltype == LTYPE_CRLF) ? "\r\n" : (_ltype == LTYPE_CR) ? "\r" : "\n");
        }
        byte[]	out	= encodes(s, dstType);
        if (writer != null){
            // The writer gets the whole output in one call, and a nonzero answer becomes the
            // return value.
            int	w	= writer.write(out, out.length, userInfo);
            if (w != 0){
                return	w;
            }
        }
        // On success the return value is the source type used, which may be EMPTY.
        return	sts;
    }
}
