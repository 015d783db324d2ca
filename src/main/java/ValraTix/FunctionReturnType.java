package ValraTix;

public enum FunctionReturnType
{
	// 숫자 변수를 반환 
	NUMBER,
	//문자열을 반환 
	VARCHAR,
	// 날짜를 반환 
	DATE,
	/**
	 * Used when the return type is not one of the listed kinds.
	 */
	NONE;
}
