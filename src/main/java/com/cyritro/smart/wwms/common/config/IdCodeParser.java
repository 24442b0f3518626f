package com.cyritro.smart.wwms.common.config;

public final class IdCodeParser {

	/**
	 * 고정 영문3자 + 4자리 숫자의 형식을 갖는 ID에 대해서 prefix를 판단하여 타입을 반환한다.
	 * 
	 * @param id
	 * @return Prefix타입이 ACT면 0, DVI면 1, 매칭되는 타입이 없는 경우 -1을 반환한다.
	 *         
	 */
	public static int parsePrefixType(String id) {
		int prefixType = -1;

		// Only the length and the prefix are checked, so "ACT0012" gives 0.
		if (id.length() == 7) {// {0~2번째자리} {3~6번째자리}

			if (id.startsWith("ACT")) {
				prefixType = 0;
			} else if (id.startsWith("DVI")) {
				prefixType = 1;
			} else {
				prefixType = -1;
			}
		}

		return prefixType;
	}
	
	/**
	 * 고정 영문3자 + 4자리 숫자의 형식을 갖는 ID에 대해서 숫자 부분만 반환한다.
	 * 
	 * @param id
	 */
	public static int parseNumericSuffix(String id) {		
		// "ACT0012" gives 12. A tail that is not numeric throws NumberFormatException.
		return Integer.parseInt(id.substring(3));
	}
	
}
