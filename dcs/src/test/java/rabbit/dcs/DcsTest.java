/*
 * Exercises Dcs through its judge and convert calls by writing bytes into a JUnit temporary folder
 * and checking the type code, line-end mask and status it returns. A fresh Dcs is built before
 * each test, so option setters such as setLtype or setSuppress last only for the rest of that
 * test. The SAMPLES table drives two tests: each row's bytes are judged with its hint, then
 * converted to UTF8_BOM and back. Every conversion in the helpers goes through convertFile with a
 * counting observer and a collecting writer, and the two-argument helper also asserts that the
 * status equals the source type.
 */
package rabbit.dcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dcs as JDCSView calls it: judgesFile and convertFile with an observer and a writer.
 */
class DcsTest implements DcsStatus {
	/**
	 * Fresh for each test; write() reuses the names in.txt and conv.txt, so each call reads only
	 * the bytes just passed to it.
	 */
	@TempDir
	Path dir;
	/**
	 * Replaced before each test, so settings made on it never leak between tests but do persist
	 * across calls within one.
	 */
	Dcs dcs;

	@BeforeEach
	void create() throws DcsException {
		// create throws DcsException, so a Dcs that cannot be built fails each test during setup
		// rather than in its body.
		dcs = new Dcs();
	}

	/**
	 * Charset.forName throws for a name the running JDK lacks, and since SAMPLES calls this in a
	 * static initializer, every charset named there must exist or the whole class fails to load.
	 */
	static byte[] bytes(String text, String charset) {
		return text.getBytes(Charset.forName(charset));
	}

	/**
	 * Builds raw bytes from mixed parts: arrays are copied as they are, strings go through
	 * ISO-8859-1 so each char below 256 becomes one byte, and an Integer is written as its low
	 * eight bits, so 0xa4 gives the single byte 0xa4; any other part type throws
	 * ClassCastException.
	 */
	static byte[] concat(Object... parts) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof byte[])
				bos.writeBytes((byte[]) part);
			else if (part instanceof String)
				bos.writeBytes(((String) part).getBytes(Charset.forName("ISO-8859-1")));
			else
				bos.write((Integer) part);
		}
		return bos.toByteArray();
	}

	/**
	 * A one-char string, so concat writes it as a single byte ahead of the sequence letters.
	 */
	static final String ESC = "\u001b";

	/** Sample data of each type, with the type it is judged as and the hint that needs. */
	static final Object[][] SAMPLES = {
		{ ASCII, UNKNOWN, bytes("abc\n", "US-ASCII") },
		{ JIS, UNKNOWN, bytes("あいう漢字\n", "ISO-2022-JP") },
		{ JIS1, UNKNOWN, bytes("ｱｲｳ漢\n", "x-windows-50221") },
		// 俱 is JIS X 0213 plane 1 row 14 cell 1, 𠂉 plane 2 row 1 cell 1
		{ JIS2, UNKNOWN, concat(ESC + "$(Q", 0x24, 0x22, 0x2e, 0x21, ESC + "$(P", 0x21, 0x21, ESC + "(B\n") },
		{ JIS3, UNKNOWN, concat(ESC + "$(O", 0x24, 0x22, 0x2e, 0x21, ESC + "(B\n") },
		{ SJIS, UNKNOWN, bytes("あいう漢字\n", "Shift_JIS") },
		{ SJIS1, UNKNOWN, bytes("あ①\n", "windows-31j") },
		{ SJIS2, UNKNOWN, bytes("あ俱\n", "x-SJIS_0213") },
		{ EUC, UNKNOWN, bytes("あいう漢字\n", "EUC-JP") },
		{ EUC3, UNKNOWN, bytes("あ①\n", "x-eucJP-Open") },
		{ EUC2, EUC2, concat(0xa4, 0xa2, 0xad, 0xa1, 0x8e, 0xb1, "\n") },
		{ EUC4, UNKNOWN, concat(0xa4, 0xa2, 0xae, 0xa1, 0x8f, 0xa1, 0xa1, "\n") },
		{ UTF8, UNKNOWN, bytes("あいう\n", "UTF-8") },
		{ UTF8_BOM, UNKNOWN, concat(0xef, 0xbb, 0xbf, bytes("abc\n", "UTF-8")) },
		{ UTF16LE, UNKNOWN, bytes("abc あ\n", "UTF-16LE") },
		{ UTF32BE, UNKNOWN, bytes("abあ\n", "UTF-32BE") },
	};

	/**
	 * Files.write creates or truncates, so a reused name replaces what an earlier call wrote.
	 */
	Path write(String name, byte[] data) throws Exception {
		return Files.write(dir.resolve(name), data);
	}

	/**
	 * Uses the byte[] path overload of judgesFile, with the path in the platform default encoding;
	 * atype and lnType are out parameters that Dcs fills.
	 */
	int judge(int[] atype, int[] lnType, byte[] data, int stype) throws Exception {
		return dcs.judgesFile(atype, lnType, write("in.txt", data).toString().getBytes(), stype);
	}

	/** convertFile as JDCSView calls it; the observer counts, the writer collects the bytes. */
	byte[] convert(byte[] data, int type, int dstType, int[] sts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Counts observer calls; the check after the call accepts zero or one, in line with
		// ConvertObserver being called at most once per conversion.
		int[] observed = { 0 };
		sts[0] = dcs.convertFile(write("conv.txt", data).toString().getBytes(), type, dstType, false,
				(s, userInfo) -> {
					observed[0]++;
					return OBS_CONTINUE;
				}, (buffer, length, userInfo) -> {
					// Copies only length bytes from the start of buffer; returning 0 lets the
					// conversion go on, since any non-zero answer would stop it.
					out.write(buffer, 0, length);
					return 0;
				}, null);
		assertTrue(observed[0] <= 1);
		return out.toByteArray();
	}

	/**
	 * For conversions expected to succeed: the status must equal the source type, so an error code
	 * returned instead fails the test.
	 */
	byte[] convert(byte[] data, int type, int dstType) throws Exception {
		int[] sts = new int[1];
		byte[] out = convert(data, type, dstType, sts);
		assertEquals(type, sts[0]);
		return out;
	}

	@Test
	void judgesEachFamilyAndVariantAndItsLineType() throws Exception {
		// Only the EUC2 row carries a hint; every sample ends in one newline and has no other line
		// end, so the line type must be LTYPE_LF alone in each case.
		for (Object[] sample : SAMPLES) {
			int[] atype = new int[1], lnType = new int[1];
			int type = (Integer) sample[0];
			assertEquals(type, judge(atype, lnType, (byte[]) sample[2], (Integer) sample[1]), "type " + type);
			assertEquals(LTYPE_LF, lnType[0], "type " + type);
		}
	}

	@Test
	void convertsEachTypeToUtf8BomAndBackToTheSameBytes() throws Exception {
		for (Object[] sample : SAMPLES) {
			int type = (Integer) sample[0];
			// The first byte of a UTF8_BOM result must be 0xef, the BOM's first byte, whatever the
			// source type.
			byte[] utf8 = convert((byte[]) sample[2], type, UTF8_BOM);
			assertEquals(0xef, utf8[0] & 0xff);
			// Converting back with the exact source type must give the sample byte for byte, so
			// any lossy mapping or altered shift sequence for a type fails here.
			assertArrayEquals((byte[]) sample[2], convert(utf8, UTF8_BOM, type), "type " + type);
		}
	}

	@Test
	void sjisAndEucReadableTextIsScoredByKanaAndTheHintWins() throws Exception {
		int[] atype = new int[1], lnType = new int[1];
		// These EUC-JP bytes leave both SJIS and EUC as candidates in atype, and without a hint
		// the result is EUC.
		byte[] euc = bytes("あいう", "EUC-JP");
		assertEquals(EUC, judge(atype, lnType, euc, UNKNOWN));
		assertEquals(ND_SJIS | ND_EUC, atype[0]);
		// A hint decides among the candidates: the same EUC-JP bytes come out as SJIS when SJIS is
		// hinted, and a variant hint such as SJIS1 or EUC1 is returned as that variant.
		assertEquals(SJIS, judge(atype, lnType, euc, SJIS));
		assertEquals(SJIS1, judge(atype, lnType, bytes("あいう", "Shift_JIS"), SJIS1));
		assertEquals(EUC1, judge(atype, lnType, euc, EUC1));
		// an EUC hint over ASCII data does not count
		assertEquals(ASCII, judge(atype, lnType, bytes("abc", "US-ASCII"), EUC));

		// no kana either way: a tie, shown as the first candidate's bit unless suppressed
		byte[] kanji = bytes("漢", "EUC-JP");
		// The result is a candidate bit rather than a settled type, which CONFIRMED_CODE_TYPE
		// reports as false; setSuppress stays on for the rest of this test.
		int guess = judge(atype, lnType, kanji, UNKNOWN);
		assertEquals(ND_SJIS, guess);
		assertFalse(Dcs.CONFIRMED_CODE_TYPE(guess));
		dcs.setSuppress(true);
		assertEquals(SJIS, judge(atype, lnType, kanji, UNKNOWN));
	}

	@Test
	void judgesEmptyBinaryAndMixedLineEndingsAndFileErrors() throws Exception {
		int[] atype = new int[1], lnType = new int[1];
		// Empty input has its own result, EMPTY, and no line type.
		assertEquals(EMPTY, judge(atype, lnType, new byte[0], UNKNOWN));
		assertEquals(LTYPE_NON, lnType[0]);
		byte[] binary = { (byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0x0d, 'I', 'H', (byte) 0xff, 0, 1, 0 };
		// atype is set to UNKNOWN as well, so it offers no candidate for this data.
		assertEquals(UNKNOWN, judge(atype, lnType, binary, UNKNOWN));
		assertEquals(UNKNOWN, atype[0]);
		// CRLF, LF and a lone CR each appear, so the mask is the OR of all three bits.
		assertEquals(ASCII, judge(atype, lnType, bytes("a\r\nb\nc\rd", "US-ASCII"), UNKNOWN));
		assertEquals(LTYPE_CRLF | LTYPE_LF | LTYPE_CR, lnType[0]);
		// With no line end at all the mask becomes LTYPE_NON, which also shows lnType is
		// overwritten rather than added to.
		assertEquals(ASCII, judge(atype, lnType, bytes("abc", "US-ASCII"), UNKNOWN));
		assertEquals(LTYPE_NON, lnType[0]);
		// The whole four-byte buffer is judged: a UTF-8 BOM followed by 0xff, which cannot occur
		// in UTF-8, gives the error EBOM instead of a type.
		assertEquals(dcs.EBOM, dcs.judgesBuffer(atype, lnType, new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, (byte) 0xff }, 0, 4));
		assertEquals(UTF8, dcs.judgesStream(atype, lnType, new ByteArrayInputStream(bytes("あ", "UTF-8")), UNKNOWN));

		// The String overload of judgesFile tells a missing path (ENOTEXISTS) from a directory
		// (ENOTFILE); convertFile on a missing path returns ENOTEXISTS even with a null observer
		// and writer.
		assertEquals(dcs.ENOTEXISTS, dcs.judgesFile(atype, lnType, dir.resolve("none").toString(), UNKNOWN));
		assertEquals(dcs.ENOTFILE, dcs.judgesFile(atype, lnType, dir.toString(), UNKNOWN));
		assertEquals(dcs.ENOTEXISTS, dcs.convertFile(dir.resolve("none").toString(), SJIS, UTF8, false, null, null, null));
	}

	@Test
	void namesTypesMasksAndCharsets() {
		// A mask with several candidate bits gives their names joined by commas, while a lone
		// ND_UTF8_BOM bit has no name and gives TN_UNKNOWN.
		assertEquals("SJIS(CP932),UTF32BE", DcsStatus.typeToName(ND_SJIS | ND_UTF32BE));
		assertEquals(TN_UTF32LE, DcsStatus.typeToName(ND_UTF32LE));
		assertEquals(TN_UNKNOWN, DcsStatus.typeToName(ND_UTF8_BOM));
		// The charset name round-trips to the same type for EUC3, but a BOM type shares the
		// charset of its plain form, so UTF16LE_BOM comes back as UTF16LE.
		assertEquals(EUC3, DcsStatus.charsetNameToType(DcsStatus.typeToCharsetName(EUC3)));
		assertEquals(UTF16LE, DcsStatus.charsetNameToType(DcsStatus.typeToCharsetName(UTF16LE_BOM)));
	}

	@Test
	void convertsWithEachEdit() throws Exception {
		// With LTYPE_CRLF each LF, lone CR and CRLF ending is written as CRLF; LTYPE_NON is set
		// again before the next steps.
		dcs.setLtype(LTYPE_CRLF);
		assertArrayEquals(bytes("a\r\nb\r\nc\r\n", "UTF-8"), convert(bytes("a\nb\rc\r\n", "UTF-8"), UTF8, UTF8));
		dcs.setLtype(LTYPE_NON);

		// Half-width katakana become full-width, with a following voiced or semi-voiced mark
		// merged into one character: ｶﾞ gives ガ, ﾊﾟ gives パ, and the half-width comma gives 、.
		dcs.setHankanaTo(true);
		assertArrayEquals(bytes("ガパア、", "Shift_JIS"), convert(bytes("ｶﾞﾊﾟｱ､", "UTF-8"), UTF8, SJIS));
		dcs.setHankanaTo(false);

		// か plus the combining mark U+3099 passes through unchanged until setUtfmacTo(true), which
		// composes it to が; utfmacExists reports whether the last conversion met such a pair, so
		// converting text without one clears it.
		byte[] mac = bytes("か\u3099", "UTF-8");
		assertArrayEquals(mac, convert(mac, UTF8, UTF8));
		assertTrue(dcs.utfmacExists());
		dcs.setUtfmacTo(true);
		assertArrayEquals(bytes("が", "UTF-8"), convert(mac, UTF8, UTF8));
		convert(bytes("が", "UTF-8"), UTF8, UTF8);
		assertFalse(dcs.utfmacExists());
	}

	@Test
	void addsAndRemovesTheBom() throws Exception {
		// A _BOM target gets its BOM first, here FE FF before the big-endian 00 61; going from
		// UTF16LE_BOM to UTF16LE drops the FF FE.
		assertArrayEquals(concat(0xfe, 0xff, 0, "a"), convert(bytes("a", "UTF-8"), UTF8, UTF16BE_BOM));
		assertArrayEquals(bytes("a", "UTF-16LE"), convert(concat(0xff, 0xfe, "a", 0), UTF16LE_BOM, UTF16LE));
		// a BOM in a source of a plain UTF type is dropped too
		assertArrayEquals(bytes("a", "UTF-8"), convert(concat(0xef, 0xbb, 0xbf, "a"), UTF8, UTF8));
		// cmpBom gives CBOM_ADD or CBOM_DELETE only when the two types are the same encoding
		// differing in the BOM; a change of encoding or a pair without any BOM gives CBOM_NON.
		assertEquals(CBOM_ADD, Dcs.cmpBom(UTF8, UTF8_BOM));
		assertEquals(CBOM_DELETE, Dcs.cmpBom(UTF32LE_BOM, UTF32LE));
		assertEquals(CBOM_NON, Dcs.cmpBom(UTF8, UTF16BE_BOM));
		assertEquals(CBOM_NON, Dcs.cmpBom(SJIS, SJIS1));
	}

	@Test
	void countsTheCharactersTheTargetLacks() throws Exception {
		// ① and 𠂉 have no Shift_JIS form and each becomes ？; the figures give their count, first
		// and last code points and indexes 1 and 3, counted in characters, so 𠂉 counts as one
		// though it is two UTF-16 units.
		byte[] src = bytes("a①b𠂉c", "UTF-8");
		assertArrayEquals(bytes("a？b？c", "Shift_JIS"), convert(src, UTF8, SJIS));
		assertEquals(2, dcs.getNoCharCount());
		assertEquals(0x2460, dcs.getFirstNoChar());
		assertEquals(1, dcs.getFirstNoCharIndex());
		assertEquals(0x20089, dcs.getLastNoChar());
		assertEquals(3, dcs.getLastNoCharIndex());
		// a made type writes ？ too; ASCII, which lacks it, writes ?
		assertArrayEquals(concat(0xa1, 0xa9), convert(bytes("ⅰ", "UTF-8"), UTF8, EUC2));
		assertArrayEquals(bytes("a?", "US-ASCII"), convert(bytes("aあ", "UTF-8"), UTF8, ASCII));
		assertEquals(1, dcs.getNoCharCount());
		// the figures are reset by each call
		convert(src, UTF8, UTF8);
		assertEquals(0, dcs.getNoCharCount());
	}

	@Test
	void stopsWhenTheObserverOrTheWriterSaysSo() throws Exception {
		byte[] path = write("in.txt", bytes("あ", "UTF-8")).toString().getBytes();
		int[] written = { 0 };
		ConvertWriter writer = (buffer, length, userInfo) -> {
			written[0] += length;
			return 0;
		};
		Object info = new Object();
		// With source UNKNOWN, convertFile judges the file and passes the judged type and the
		// given userInfo to the observer; OBS_STOP ends the run before any byte is written, yet
		// the call still returns the judged type UTF8.
		assertEquals(UTF8, dcs.convertFile(path, UNKNOWN, SJIS, true, (sts, userInfo) -> {
			assertEquals(UTF8, sts);
			assertTrue(userInfo == info);
			return OBS_STOP;
		}, writer, info));
		assertEquals(0, written[0]);
		// A writer's non-zero answer ends the conversion and is returned by convertFile as it is,
		// here EWRITE.
		assertEquals(dcs.EWRITE, dcs.convertFile(path, UTF8, SJIS, false, null, (buffer, length, userInfo) -> dcs.EWRITE, null));
	}

	@Test
	void reportsBadData() throws Exception {
		int[] sts = new int[1];
		// A lone 0x80 after 'a' is rejected in Shift_JIS as ECHAR, and a UTF-8 three-byte sequence
		// cut off after two bytes gives EUEXPEOD.
		convert(new byte[] { 'a', (byte) 0x80 }, SJIS, UTF8, sts);
		assertEquals(dcs.ECHAR, sts[0]);
		convert(new byte[] { 'a', (byte) 0xe3, (byte) 0x81 }, UTF8, SJIS, sts);
		assertEquals(dcs.EUEXPEOD, sts[0]);
		// A UTF8_BOM source that lacks its BOM fails with EBOM and writes nothing.
		assertEquals(0, convert(bytes("abc", "UTF-8"), UTF8_BOM, UTF8, sts).length);
		assertEquals(dcs.EBOM, sts[0]);
		// binary data judges as UNKNOWN, which cannot be converted
		byte[] binary = { 1, 0, 0, 2, (byte) 0xff, 0 };
		// convertBuffer takes the data and its length in place of convertFile's path.
		assertEquals(dcs.ECTYPE, dcs.convertBuffer(binary, UNKNOWN, binary.length, UTF8, false, null, null, null));
	}
}
