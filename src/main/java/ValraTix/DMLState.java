package ValraTix;

public enum DMLState
{
	// 현제 쿼리문이 어떤 쿼리인지 확인하기 위해 set 함 
	SELECT,UPDATE,INSERT,DELETE,PROCEDURE;
}
