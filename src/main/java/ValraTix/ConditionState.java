package ValraTix;

public enum ConditionState
{
	// Where 조건절의 column Value 가 고정 값인 경우 
	FIXED,
	// Where 조건절의 Column Value 가 변수인 경우 
	VARIABLE,
	/**
	 * Used when the condition has no value at all.
	 */
	NONE;
}
