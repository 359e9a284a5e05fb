/*
 * Builds Honeywell parameter command strings from HoneywellParamName constants through their
 * `getTag` values. Tags are joined with ";" and, for the engine-aware joins, each tag gets one
 * suffix: "^", "?" or "*". When the engine is N3600, a fixed set of parameters is left out. The
 * helpers are static and keep no state.
 */
package com.jaldetor.lib.barcode.vendor.honeywell.param;

public class HoneywellParamTags {
	private static final String CARET = "^";
	private static final String QUESTION_MARK = "?";
	private static final String ASTERISK = "*";
	
	/**
	 * Single tag with "?" appended.
	 */
	public static String queryTag(HoneywellParamName param) {
		return param.getTag() + QUESTION_MARK;
	}

	/**
	 * Adds no suffix and applies no engine filtering. A separator goes only before entries after
	 * the first, so an empty array gives "" and tags A and B give "A;B".
	 */
	public static String joinTags(HoneywellParamName[] params) {
		StringBuilder builder = new StringBuilder();
		
		for (HoneywellParamName param : params) {
			if (builder.length() > 0) {
				builder.append(";");
			}
			builder.append(param.getTag());
		}
		
		return builder.toString();
	}
	
	public static String joinCaretTags(HoneywellParamName[] params, HoneywellEngineType engineType) {
		return joinTagsForEngine(params, CARET, engineType);
	}
	
	public static String joinQueryTags(HoneywellParamName[] params, HoneywellEngineType engineType) {
		return joinTagsForEngine(params, QUESTION_MARK, engineType);
	}
	
	public static String joinWildcardTags(HoneywellParamName[] params, HoneywellEngineType engineType) {
		return joinTagsForEngine(params, ASTERISK, engineType);
	}
	
	/**
	 * Shared by the three public join methods, which differ only in the postfix. Filtering happens
	 * only for N3600; any other engine type, or null, keeps every parameter.
	 */
	private static String joinTagsForEngine(HoneywellParamName[] params, String postfix, HoneywellEngineType engineType) {
		StringBuilder builder = new StringBuilder();

		for (HoneywellParamName param : params) {
			if (engineType == HoneywellEngineType.N3600) {
				// 엔진 종류에 따라 지원되지 않는 항목 처리를 위해 사용되는 부분으로
				// 처리를 위해 엔진 타입 별 필터 처리를 추가 함
				switch (param) {
				
				// N3600에서 지원되지 않는 옵션값
				case AztecCodeRunes:
				case OCR:
				case OCRTemplate:
				case OCRVarG:
				case OCRVarH:
				case OCRCheckChar:
				case CODE_16K:
				case CODE49:
				case PLANET:
				case PLESSEY_CODE:
				case POSTNET:
				case POSICODE:
				case TELEPEN:
				case Code16KLengthMin:
				case Code16KLengthMax:
				case Code49LengthMin:
				case Code49LengthMax:
				case PlesseyCodeLengthMin:
				case PlesseyCodeLengthMax:
				case PosiCodeLengthMin:
				case PosiCodeLengthMax:
				case TelepenLengthMin:
				case TelepenLengthMax:
				case TelepenOutput:
				case PosiCodeLimit:
					// This `continue` applies to the enclosing for loop and skips both the
					// separator and the tag, while `break` in default only leaves the switch. A
					// new unsupported parameter needs its own case label here.
					continue;
					
				default:
					break;
				}
			}

			// Because the test uses the builder's length, skipped parameters never leave a leading
			// or doubled ";". For example, [AztecCodeRunes, X] with N3600 and "?" gives X's tag
			// followed by "?".
			if (builder.length() > 0) {
				builder.append(";");
			}

			builder.append(param.getTag()).append(postfix);
		}
		
		return builder.toString();
	}
}
