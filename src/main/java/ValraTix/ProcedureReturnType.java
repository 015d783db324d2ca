package ValraTix;

public enum ProcedureReturnType
{
	// SubQuery case
	RESULTDATASET,
	// DML Statement 
	ROWCOUNT, 
	// case Function 
	VALUE;
}
