package ValraTix;

public enum ColumnMode
{
	// column 자체를 반환하고 있는 경우 
	FUNCTION,
	// column 이 prepareed 되기 위해 사용된 column 인경우 
	PREPAREDINDEX,
	// column 이 select 절의 subQuery 여부를 확인하기 위한 mode
	NESTED,
	// 일반적인 column
	COLUMN,
	// subQuery 에서 target column 을 찾기위한 mode 
	COMBINED,
	/**
	 * Has no comment of its own; it is selected elsewhere.
	 */
	COLUMNCOMPARE,
	// procedure Mode 판단과 적당한 tag 값을 전달하기 위함 
	PROCEDUREINDEX,
	// LIKE 문을 사용한 경우 
	LIKE,
	// BETWEEN 문을 사용한 경우 
	BETWEEN,
	// case When 문을 사용한 경우 
	CASESEARCH,
	ETC,
	VALUE;
}
