/*
 * Names the menu commands of a Honeywell engine and gives each its text tag, either copied from a
 * ParameterCode or written out here. valueOf(String, int) turns a tag found in an engine answer
 * back into a constant by scanning the constants in declaration order, and toBytes turns a set of
 * constants into the byte form of their joined tags. UNKNOWN, with an empty tag, is the answer
 * when no tag matches and is never itself matched.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.param;

import com.jaldetor.lib.barcode.settings.ParameterCode;

/*
 * Honeywell menu command names. Each tag is the 6-character menu command that the engine echoes
 * at the start of every answer segment; tags that barcode.settings.ParameterCode already holds are
 * taken from there, the others follow the Honeywell serial programming guides (check them against
 * the engine's guide).
 */
public enum HoneywellParamName {
	// general
	Default(ParameterCode.Default), Revision("REVINF"), Beep(ParameterCode.Beeper),
	/**
	 * BeepVolume's tag comes from ParameterCode.BeeperVolume through the second constructor, while
	 * BeepFreq's literal "BEPFQ1" is used as it stands.
	 */
	BeepVolume(ParameterCode.BeeperVolume), BeepFreq("BEPFQ1"),
	BeepDuration(ParameterCode.BeeperDuration), BeepNumber(ParameterCode.NumberOfBeeps),
	BeepPolarity(ParameterCode.BeepPolarity), Led(ParameterCode.Led),
	LedPolarity(ParameterCode.LedPolarity), LedAfterDecode("PDCLED"), LedPowerLevel("PWRLDC"),
	LedTimeout(ParameterCode.PresentationLedTimeout),
	IlluminationLights(ParameterCode.IlluminationLights),
	GoodReadDelay(ParameterCode.GoodReadDelay), TriggerMode(ParameterCode.TriggerMode),
	ReadTimeout(ParameterCode.TriggerReadTimeout), LowPowerTimeout("TRGLPT"),
	PresentSensitifity("TRGPMS"), HandsFreeTimeout("TRGPTO"),
	RereadDelay(ParameterCode.RereadDealy), ImagerTimeout(ParameterCode.ImagerTimeout),
	AimerDelay(ParameterCode.AimerDelay), AimerMode(ParameterCode.AimerMode),
	CenterWindow(ParameterCode.CenteringWindow), DecodeMode(ParameterCode.DecodeSearchMode),
	RequireSequence(ParameterCode.RequireOutputSequence),
	MultipleSymbols(ParameterCode.Multiplesymbols), NO_READ("SHWNRD"), PrintWeight("PRTWGT"),
	VideoReverse(ParameterCode.VideoReverse), WorkingOrientation(ParameterCode.WorkingOrientation),
	AddPrefix(ParameterCode.AddPrefix), AddSuffix("SUFBK2"), FuncCodeTransmit("RMVFNC"),
	IntercharacterDelay(ParameterCode.IntercharacterDelay), IntercharacterDelayLength("DLYCRX"),
	CharacterTriggerDelay("DLY_XX"), InterfunctionDelay("DLYFNC"), IntermessageDealy("DLYMSG"),
	/**
	 * EnterDataFormat and ClearAllDataFormat differ only in their middle letters, and valueOf
	 * compares the whole tag, so an answer starting with "DFMCA3" never matches EnterDataFormat.
	 */
	EnterDataFormat("DFMBK3"), ClearAllDataFormat("DFMCA3"), DataFormatter("DFM_EN"),
	ALL_SYMBOL(ParameterCode.ALL_SYMBOL),
	// 1D
	CODABAR(ParameterCode.CODABAR), CodabarStartStopChar("CBRSSX"), CodabarCheckChar("CBRCK2"),
	CodabarConcatenation("CBRCCT"), CodabarLengthMin(ParameterCode.CodabarLengthMin),
	CodabarLengthMax(ParameterCode.CodabarLengthMax), CODE39("C39ENA"),
	/**
	 * An answer "C39MIN5" read from offset 0 fails CODE39's "C39ENA" on the fourth character and
	 * matches Code39LengthMin, unless an earlier tag is also a prefix of it.
	 */
	Code39StartStopChar("C39SSX"), Code39CheckChar("C39CK2"), Code39LengthMin("C39MIN"),
	Code39LengthMax("C39MAX"), Code39Append("C39APP"), Code39Pharmaceutical("C39B32"),
	Code39FullAscii("C39ASC"), Code39CodePage("C39DCP"), I2OF5("I25ENA"),
	I2of5CheckDigit("I25CK2"), I2of5LengthMin("I25MIN"), I2of5LengthMax("I25MAX"),
	NEC_2OF5("N25ENA"), NEC2of5CheckDigit("N25CK2"), NEC2of5LengthMin("N25MIN"),
	NEC2of5LengthMax("N25MAX"), CODE93("C93ENA"), Code93LengthMin("C93MIN"),
	Code93LengthMax("C93MAX"), Code93Append("C93APP"), Code93CodePage("C93DCP"), R2OF5("R25ENA"),
	R2of5LengthMin("R25MIN"), R2of5LengthMax("R25MAX"), A2OF5("A25ENA"), A2of5LengthMin("A25MIN"),
	A2of5LengthMax("A25MAX"), X2OF5("X25ENA"), X2of5LengthMin("X25MIN"), X2of5LengthMax("X25MAX"),
	CODE11("C11ENA"), Code11CheckDigit("C11CK2"), Code11LengthMin("C11MIN"),
	Code11LengthMax("C11MAX"), CODE128("128ENA"),
	/**
	 * IsbtConcatenation sits among the Code 128 entries; its place in the list matters only for
	 * search order, since valueOf returns the first constant whose tag the answer starts with.
	 */
	IsbtConcatenation(ParameterCode.IsbtConcatenation), Code128LengthMin("128MIN"),
	Code128LengthMax("128MAX"), Code128Append("128APP"), Code128CodePage("128DCP"),
	GS1128("GS1ENA"), GS1128LengthMin("GS1MIN"), GS1128LengthMax("GS1MAX"),
	TELEPEN(ParameterCode.TELEPEN), TelepenOutput(ParameterCode.TelepenOutput),
	TelepenLengthMin("TELMIN"), TelepenLengthMax("TELMAX"), UPCA(ParameterCode.UpcA),
	UPCACheckDigit("UPACKX"), UPCANumberSystem(ParameterCode.UpcANumberSystem),
	UPCA2DigitAdd(ParameterCode.UpcA2DigitAddenda), UPCA5DigitAdd(ParameterCode.UpcA5DigitAddenda),
	UPCAAddReq("UPAARQ"), UPCAAddSep(ParameterCode.UpcAAddendaSeparator), UPCACouponCode("CPNENA"),
	ConvertUPCAtoEAN13("UPAEAN"), UPCE0(ParameterCode.UpcE0),
	UPCE0Expand(ParameterCode.UpcE0Expand), UPCE0AddReq(ParameterCode.UpcE0AddendaRequired),
	UPCE0AddSep(ParameterCode.UpcE0AddendaSeparator),
	UPCE0CheckDigit(ParameterCode.UpcE0CheckDigit),
	UPCE0NumberSystem(ParameterCode.UpcE0NumberSystem),
	UPCE02DigitAdd(ParameterCode.UpcE02DigitAddenda),
	UPCE05DigitAdd(ParameterCode.UpcE05DigitAddenda), UPCE1(ParameterCode.UpcE1), EAN13("E13ENA"),
	EAN13CheckDigit("E13CKX"), EAN132DigitAdd("E13AD2"), EAN135DigitAdd("E13AD5"),
	EAN13AddReq("E13ARQ"), EAN13AddSep("E13ADS"), IsbnTranslate("E13ISB"), EAN8("EA8ENA"),
	EAN8CheckDigit("EA8CKX"), EAN82DigitAdd("EA8AD2"), EAN85DigitAdd("EA8AD5"),
	EAN8AddReq("EA8ARQ"), EAN8AddSep("EA8ADS"), MSI(ParameterCode.MSI),
	MSICheckChar(ParameterCode.MsiCheckCharacter), MSILengthMin(ParameterCode.MsiLengthMin),
	MSILengthMax(ParameterCode.MsiLengthMax), PLESSEY_CODE(ParameterCode.PLESSEY_CODE),
	PlesseyCodeLengthMin(ParameterCode.PlesseyCodeLengthMin),
	PlesseyCodeLengthMax(ParameterCode.PlesseyCodeLengthMax), RSS14(ParameterCode.Rss14),
	RSS_LIMIT(ParameterCode.RssLimited), RSS_EXPANDED(ParameterCode.RssExpanded),
	RSSExpLengthMin(ParameterCode.RssExpandedLengthMin),
	RSSExpLengthMax(ParameterCode.RssExpandedLengthMax), POSICODE(ParameterCode.POSICODE),
	PosiCodeLimit(ParameterCode.PosiCodeLimited),
	PosiCodeLengthMin(ParameterCode.PosiCodeLengthMin),
	PosiCodeLengthMax(ParameterCode.PosiCodeLengthMax), TRIOPTIC_CODE(ParameterCode.TRIOPTIC_CODE),
	CODA_BLOCK_A("CBAENA"), CodablockALengthMin("CBAMIN"), CodablockALengthMax("CBAMAX"),
	CODABLOCK_F(ParameterCode.CODABLOCK_F), CodablockFLengthMin(ParameterCode.CodablockFLengthMin),
	CodablockFLengthMax("CBFMAX"), CODE_16K("16KENA"), Code16KLengthMin("16KMIN"),
	Code16KLengthMax("16KMAX"), CODE49("C49ENA"), Code49LengthMin("C49MIN"),
	Code49LengthMax("C49MAX"),
	// 2D
	PDF417(ParameterCode.PDF417), PDF417LengthMin(ParameterCode.PDF417LengthMin),
	PDF417LengthMax("PDFMAX"), MACRO_PDF417("PDFMAC"), MICRO_PDF(ParameterCode.MICRO_PDF417),
	MicroPDFLengthMin(ParameterCode.MicroPDF417LengthMin),
	MicroPDFLengthMax(ParameterCode.MicroPDF417LengthMax),
	COM_CODE(ParameterCode.EanUccCompositeCode), ComCodeEmulation("COMUPC"),
	ComCodeLengthMin(ParameterCode.EanUccCompositeCodeLengthMin),
	ComCodeLengthMax(ParameterCode.EanUccCompositeCodeLengthMax),
	/**
	 * GS1Emulation takes its tag from ParameterCode.EanUccEmulation, so changing that
	 * ParameterCode member's code changes what this constant sends and matches.
	 */
	GS1Emulation(ParameterCode.EanUccEmulation), TLC39("T39ENA"), QR_CODE(ParameterCode.QR_CODE),
	QRCodeLengthMin(ParameterCode.QRCodeLengthMin), QRCodeLengthMax(ParameterCode.QRCodeLengthMax),
	QRCodeAppend("QRCAPP"), QRCodePage("QRCDCP"), MATRIX(ParameterCode.DATA_MATRIX),
	MatrixLengthMin(ParameterCode.DataMatrixLengthMin),
	MatrixLengthMax(ParameterCode.DataMatrixLengthMax), MatrixAppend("IDMAPP"),
	MatrixCodePage("IDMDCP"), MAXI_CODE(ParameterCode.MAXI_CODE),
	MaxiCodeLengthMin(ParameterCode.MaxiCodeLengthMin),
	MaxiCodeLengthMax(ParameterCode.MaxiCodeLengthMax), AZTEC_CODE(ParameterCode.AZTEC_CODE),
	AztecCodeLengthMin("AZTMIN"), AztecCodeLengthMax("AZTMAX"), AztecCodeRunes("AZTRUN"),
	/**
	 * "HX_ENA", "HX_MIN" and "HX_MAX" reach six characters with an underscore, as "DLY_XX" and
	 * "DFM_EN" do.
	 */
	AztecAppend("AZTAPP"), AztecCodePage("AZTDCP"), HanXinCode("HX_ENA"),
	HanXinCodeLengthMin("HX_MIN"), HanXinCodeLengthMax("HX_MAX"),
	// postal
	PostalCodes("POSTAL"), POSTNET(ParameterCode.POSTNET),
	PostnetCheckDigit(ParameterCode.PostnetCheckDigit), PLANET(ParameterCode.PLANET_CODE),
	PlanetCheckDigit("PLNCKX"), BRITISH_POST(ParameterCode.BRITISH_POST),
	CANADIAN_POST(ParameterCode.CANADIAN_POST), KIX_POST(ParameterCode.KIX_POST),
	AUSTRALIAN_POST(ParameterCode.AUSTRALIAN_POST), AustralianPostInterpretation("AUSINT"),
	JAPANESE_POST(ParameterCode.JAPANESE_POST), CHINA_POST(ParameterCode.CHINA_POST),
	ChinaPostLengthMin(ParameterCode.ChinaPostLengthMin), ChinaPostLengthMax("CPCMAX"),
	KOREA_POST("KPCENA"), KoreaPostLengthMin("KPCMIN"), KoreaPostLengthMax("KPCMAX"),
	KoreaPostCheckDigit("KPCCHK"),
	// OCR
	OCR("OCRENA"), OCRTemplate("OCRTMP"), OCRVarG("OCRGPG"), OCRVarH("OCRGPH"),
	OCRCheckChar("OCRCHK"),
	// image
	ImageStyle("SNPSTY"), ImageBeep("SNPBEP"), ImageTrigger("SNPTRG"), ImageLed("SNPLED"),
	ImageGain("SNPGAN"), ImageWhite("SNPWHT"), ImageDelta("SNPDEL"), ImageUpdate("SNPUPD"),
	ImagePercentage("SNPPCT"), ImageFrameRate("SNPFRR"), ImageFilter("IMGINF"),
	ImageCompensation("IMGCOR"), ImagePixelDepth("IMGBPP"), ImageSharpenEdges("IMGEDG"),
	ImageFormat("IMGFMT"), ImageHistogram("IMGHIS"), ImageInvertX("IMGNRX"),
	ImageInvertY("IMGNRY"), ImageFlySpec("IMGFSP"), ImageRotate("IMGROT"), ImageQuality("IMGJQF"),
	ImageGamma("IMGGAM"), ImageCropLeft("IMGWNL"), ImageCropBottom("IMGWNB"),
	ImageCropMargin("IMGMAR"), ImageProtocol("IMGXFR"), ImageShipEvery("IMGSUB"),
	ImageDocFilter("IMGUSH"), ImageShipHistogram("IMGHST"), ImageVga("IMGVGA"),
	/**
	 * UNKNOWN's empty tag makes it a fallback only: valueOf skips empty tags, because
	 * startsWith("", offset) is true for every offset from 0 to the answer's length and would
	 * otherwise match anything.
	 */
	UNKNOWN("");

	/**
	 * Every string literal given as a tag above is this long, so offset plus COMMAND_LENGTH is
	 * where text after a matched literal tag begins.
	 */
	public static final int COMMAND_LENGTH = 6;

	private final String tag;

	private HoneywellParamName(String tag) {
		this.tag = tag;
	}

	/**
	 * Delegates to the string constructor, so a constant built from a ParameterCode stores that
	 * code's getCode() string, fixed when the enum class initializes.
	 */
	private HoneywellParamName(ParameterCode code) {
		this(code.getCode());
	}

	/**
	 * Finds the name whose tag starts answer at offset, UNKNOWN if none does.
	 */
	public static HoneywellParamName valueOf(String answer, int offset) {
		// values() returns a fresh copy of the constant array on each call, so each lookup
		// allocates one; the scan stops at the first hit, which makes declaration order the
		// tie-break when one tag is a prefix of another.
		for (HoneywellParamName name : HoneywellParamName.values()) {
			// An offset that is negative or leaves too few characters makes startsWith return
			// false rather than throw, so such calls end at UNKNOWN; a null answer throws
			// NullPointerException on the first non-empty tag.
			if (!name.tag.isEmpty() && answer.startsWith(name.tag, offset)) {
				return name;
			}
		}

		return UNKNOWN;
	}

	/**
	 * The tags joined with ";" as ASCII bytes, null for no names.
	 */
	public static byte[] toBytes(HoneywellParamName[] names) {
		// Both null and an empty array give null instead of an empty byte array, so a caller has
		// to allow for null.
		if ((names == null) || (names.length == 0)) {
			return null;
		}

		// getBytes() without a charset uses the platform default; for the letters, digits and
		// underscores of the literal tags that is one byte per character, so "C39ENA" becomes six
		// bytes.
		return HoneywellParamTags.joinTags(names).getBytes();
	}

	public String getTag() {
		return tag;
	}
}
