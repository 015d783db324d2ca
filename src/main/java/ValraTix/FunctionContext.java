package ValraTix;

import java.util.Iterator;
import java.util.Vector;

/**
 * A function is stored as a column, so it can sit in the same lists as ordinary columns; its
 * arguments are themselves ColumnContexts.
 */
public class FunctionContext extends ColumnContext
{
	// 함수의 파라메터 column 정보(ColumnContext) 
	protected Vector _paramList = new Vector();
	// 함수의 반환 타입
	protected FunctionReturnType frt = null;
	// 해당 함수 명 
	protected String fName = "";
	
	public FunctionContext()
	{
		super();
	}
	
	// 파라메터 column 추가  
	public void addInputParameter(ColumnContext field)
	{
		_paramList.add(field);
	}
	
	// 파라메터 column 반환  
	public ColumnContext getInputParameter(int idx)
	{
		// Throws ArrayIndexOutOfBoundsException when idx is outside 0 to size-1, and
		// ClassCastException if a non-ColumnContext was stored.
		return (ColumnContext)_paramList.get(idx);
	}
	
	// 파라메터 개수 반환 
	public int getInputParameterSize()
	{
		return _paramList.size();
	}
	
	// 함수 반환 타입 set
	public void setFunctionReturnType(FunctionReturnType frt)
	{
		this.frt = frt;
	}
	
	// 함수 반환 타입 반환
	public FunctionReturnType getFunctionReturnType()
	{
		return this.frt;
	}
	
	// 함수 명 set 
	public void setFunctionName(String fName)
	{
		this.fName = fName;
	}
	
	// 함수 명 반환
	public String getFunctionName()
	{
		return this.fName;
	}
	
	// 해당 함수에 대한 정보 반환 
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(" *Function Name : " + this.fName);
		sb.append(" *Function Return : " + this.frt);
		
		Iterator iter = _paramList.iterator();
		sb.append("\n");
		sb.append(" *[Parameter column list]");
		sb.append("\n");
		while(iter.hasNext())
		{
			sb.append("  *" + iter.next().toString());
		}

		return sb.toString();
	}
}
