package ValraTix;

public enum ProcIndexType
{
	// 프로시져의 파라메터 중 입력용 파라매터 
	IN,
	// 프로시져의 수행 후 결과를 받기 위한 OUT 파라메터 
	OUT,
	/**
	 * A parameter that carries input and also returns output.
	 */
	INOUT;
}
